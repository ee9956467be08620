/*
 * Schedule types offered by the scheduler combo box; value holds the localized label that its
 * renderer displays.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle

enum class Type(val value: String) {
  MANUAL(DbMessagesBundle.message("dialog.job.configuration.scheduler.type.manual")),
  SCHEDULED(DbMessagesBundle.message("dialog.job.configuration.scheduler.type.scheduled"))

}
