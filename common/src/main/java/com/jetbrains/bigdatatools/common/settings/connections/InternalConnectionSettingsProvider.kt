/*
 * Lets plugins add connection kinds through the extension point. The connections page gathers
 * every provider's groups and offers only the factories among them.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.constants.BdtPluginType

/** Contributes connection kinds to the connections page (plugin.xml `connectionSettingsProvider`). */
interface InternalConnectionSettingsProvider {
  val pluginType: BdtPluginType

  /**
   * Called each time the add menu opens, so the groups are built again on every open.
   */
  fun createConnectionGroups(): List<ConnectionGroup>

  companion object {
    val EP_NAME = ExtensionPointName.create<InternalConnectionSettingsProvider>("com.intellij.bigdatatools.connectionSettingsProvider")
  }
}
