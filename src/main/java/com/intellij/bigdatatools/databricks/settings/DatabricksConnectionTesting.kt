/*
 * Gives Databricks connections the shared remote-file-system connection test, typed to Databricks
 * data.
 */
package com.intellij.bigdatatools.databricks.settings

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase

/**
 * Adds no members; all testing comes from the base, driven by the given settings customizer.
 */
class DatabricksConnectionTesting(project: Project,
                                  settingsCustomizer: DatabricksSettingsCustomizer) : RfsConnectionTestingBase<DatabricksConnectionData>(project, settingsCustomizer)
