/*
 * Holds the full plug-in's id and asks the platform's plug-in manager whether that plug-in is
 * installed.
 */
package com.jetbrains.bigdatatools.common.constants

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

object BdtPlugins {
  val FULL_PLUGIN_ID: PluginId = PluginId.getId("com.intellij.bigdatatools")

  fun isFullPluginInstalled(): Boolean = PluginManagerCore.isPluginInstalled(FULL_PLUGIN_ID)
}
