/*
 * Holds modification keys for Databricks settings fields.
 */
package com.intellij.bigdatatools.databricks.settings

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.jetbrains.bigdatatools.common.settings.ModificationKey

object DatabricksSettingsKeys {
  /**
   * The token key is labelled with the localized "settings.token" message.
   */
  val TOKEN_FIELD = ModificationKey(DbMessagesBundle.message("settings.token"))
}
