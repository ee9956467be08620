// Stand-in for the IDE host's update checker of a plug-in: records each use; there is no plug-in repository to ask for updates.
package com.intellij.ide.plugins

import com.intellij.notification.NotificationGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import javax.swing.Icon

open class StandalonePluginUpdateChecker(val pluginId: PluginId,
                                         private val updateTimestampProperty: String,
                                         val notificationGroup: NotificationGroup,
                                         val notificationIcon: Icon) {
  /** Uses recorded so far, and the time of the last one (the host keeps it under [updateTimestampProperty]). */
  var useCount = 0
    private set
  var lastUse: Long? = null
    private set

  open fun pluginUsed() {
    useCount++
    lastUse = System.currentTimeMillis()
    Logger.getInstance(javaClass).info("${pluginId.idString} used; $updateTimestampProperty=$lastUse")
  }
}
