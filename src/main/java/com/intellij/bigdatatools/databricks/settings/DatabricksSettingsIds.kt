/*
 * Declares an empty settings object with no members.
 */
package com.intellij.bigdatatools.databricks.settings

object DatabricksSettingsIds
