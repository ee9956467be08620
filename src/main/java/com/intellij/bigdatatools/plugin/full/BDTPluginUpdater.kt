/*
 * Sets up the plugin's update checker as an application-level service, passing the platform's
 * standalone checker the plugin id, a key string, the "BDT Updates" notification group and an
 * icon.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.ide.plugins.StandalonePluginUpdateChecker
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.bigdatatools.common.BigdatatoolsCoreIcons

@Service
class BDTPluginUpdater : StandalonePluginUpdateChecker(PluginId.getId("com.intellij.bigdatatools"),
                                                       "bdt.full.lastUpdateCheck",
                                                       NotificationGroupManager.getInstance().getNotificationGroup("BDT Updates"),
                                                       BigdatatoolsCoreIcons.BigData) {
  companion object {
    /**
     * Returns the one shared instance from the service container, so callers never construct the
     * checker themselves.
     */
    fun getInstance(): BDTPluginUpdater {
      return service()
    }
  }
}
