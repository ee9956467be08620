// Stand-in for the IDE host's update checker of a plug-in: records each use; there is no plug-in repository to ask for updates.
package com.intellij.ide.plugins

import com.intellij.notification.NotificationGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import javax.swing.Icon

open class StandalonePluginUpdateChecker(private val pluginId: PluginId,
                                         private val updateTimestampProperty: String,
                                         notificationGroup: NotificationGroup,
                                         notificationIcon: Icon) {
  /** Uses recorded so far; the host keeps the time of the last one under [updateTimestampProperty]. */
  var useCount = 0
    private set

  open fun pluginUsed() {
    useCount++
    Logger.getInstance(javaClass).info("${pluginId.idString} used; $updateTimestampProperty=${System.currentTimeMillis()}")
  }
}
