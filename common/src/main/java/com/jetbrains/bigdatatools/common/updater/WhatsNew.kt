/*
 * Shows the installed plug-in's change notes in a dialog at most once per plug-in version. The
 * version last shown is kept in the updater settings.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.constants.BdtPlugins
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JScrollPane

object WhatsNew {
  /** Shows the change notes of the plug-in once for each plug-in version; true when they were shown now. */
  fun showIfNecessary(project: Project): Boolean {
    val plugin = PluginManagerCore.getPlugin(BdtPlugins.FULL_PLUGIN_ID) ?: return false
    val notes = plugin.changeNotes ?: return false
    val settings = BdtUpdaterSettings.getInstance()
    // Plain equality, so any change of version shows the notes again, including a downgrade.
    if (settings.whatsNewShownVersion == plugin.version) return false
    // The version is stored before show(), so the notes count as shown even if the dialog is
    // closed at once.
    settings.whatsNewShownVersion = plugin.version
    WhatsNewDialog(project, MessagesBundle.message("whats.new.title", plugin.name, plugin.version), notes).show()
    return true
  }

  private class WhatsNewDialog(project: Project, title: String, private val notes: String) : DialogWrapper(project) {
    init {
      this.title = title
      // Runs after notes is assigned, so createCenterPanel can read it.
      init()
    }

    override fun createCenterPanel(): JComponent =
      JScrollPane(JEditorPane("text/html", notes).apply { isEditable = false }).apply { preferredSize = Dimension(520, 320) }
  }
}
