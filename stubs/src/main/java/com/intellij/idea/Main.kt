// Stand-in for the IDE host's start: reads plugin.xml, opens a project window for a folder and runs the project activities.
@file:JvmName("Main")

package com.intellij.idea

import com.intellij.ide.DataManager
import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginXml
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JSplitPane
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

private val LOG = Logger.getInstance(ProjectFrame::class.java)

/** `main(folder)`: opens the folder as a project. */
fun main(args: Array<String>) {
  ActionManager.getInstance()
  openProject(File(args.firstOrNull() ?: "."))
}

private fun openProject(dir: File) {
  val folder = dir.absoluteFile.also { it.mkdirs() }
  val project = Project(folder.name, folder.path)
  SwingUtilities.invokeAndWait { ProjectFrame(project).isVisible = true }
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  Disposer.register(project) { scope.cancel() }
  ExtensionPointName.create<ProjectActivity>("com.intellij.postStartupActivity").extensionList.forEach { activity ->
    scope.launch {
      try {
        activity.execute(project)
      }
      catch (e: Exception) {
        LOG.error("${activity.javaClass.name} failed", e)
      }
    }
  }
}

private class ProjectFrame(private val project: Project) : JFrame(IdeBundle.message("frame.title", project.name, PluginXml.plugins.firstOrNull()?.name)) {
  private val notifications = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  init {
    DataManager.registerDataProvider(rootPane, DataProvider { if (CommonDataKeys.PROJECT.`is`(it)) project else null })
    jMenuBar = JMenuBar().apply {
      add(JMenu(IdeBundle.message("menu.file")).apply {
        add(JMenuItem(IdeBundle.message("menu.settings")).apply {
          addActionListener {
            SettingsDialogFactory.getInstance().create(project, ShowSettingsUtilImpl.getConfigurableGroups(project, true), null, null).show()
          }
        })
        add(JMenuItem(IdeBundle.message("menu.exit")).apply { addActionListener { dispose() } })
      })
    }
    val side = JTabbedPane()
    val bottom = JTabbedPane()
    PluginXml.extensions("com.intellij.toolWindow").forEach { entry ->
      val factory = PluginXml.instantiate<ToolWindowFactory>(entry["factoryClass"]!!)
      val toolWindow = ToolWindow(entry["id"]!!)
      factory.init(toolWindow)
      factory.createToolWindowContent(project, toolWindow)
      // Tool windows become tabs rather than stripe buttons. A left or right anchor puts the tab
      // in the side pane; any other anchor, or none, puts it in the bottom pane.
      val tabs = if (entry["anchor"] == "left" || entry["anchor"] == "right") side else bottom
      tabs.addTab(toolWindow.stripeTitle, null, toolWindow.component, toolWindow.title)
    }
    val editors = FileEditorManager.getInstance(project).component
    var center: java.awt.Component = JSplitPane(JSplitPane.VERTICAL_SPLIT, editors, bottom).apply { resizeWeight = 0.5 }
    if (side.tabCount > 0) center = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, center).apply { resizeWeight = 0.25 }
    contentPane.add(center, BorderLayout.CENTER)
    contentPane.add(notifications, BorderLayout.SOUTH)
    // Notifications become rows under the editor instead of the platform's balloons. A row appears
    // only when the notification names no project or this project, and it is added on the event
    // thread.
    val listener: (Notification, Project?) -> Unit = { n, p -> if (p == null || p == project) SwingUtilities.invokeLater { show(n) } }
    Notifications.listeners += listener
    defaultCloseOperation = DISPOSE_ON_CLOSE
    addWindowListener(object : WindowAdapter() {
      override fun windowClosed(e: WindowEvent) {
        Notifications.listeners -= listener
        Disposer.dispose(project)
        // Closing the window ends the whole process, whereas the IDE host goes back to its welcome
        // screen.
        exitProcess(0)
      }
    })
    setSize(1280, 820)
    setLocationRelativeTo(null)
  }

  /** A row at the bottom: the text, a button for each action, and a close button; it goes when the notification expires. */
  private fun show(notification: Notification) {
    val row = JPanel(FlowLayout(FlowLayout.LEFT))
    row.add(JLabel("<html><b>${notification.type}</b> ${notification.title} ${notification.content}</html>"))
    notification.actions.forEach { action ->
      row.add(JButton(action.templatePresentation.text).apply {
        addActionListener {
          val e = AnActionEvent.createFromDataContext("Notification", null, DataManager.getDataContext(this))
          if (action is NotificationAction) action.actionPerformed(e, notification) else action.actionPerformed(e)
        }
      })
    }
    row.add(Box.createHorizontalStrut(8))
    row.add(JButton("\u00D7").apply { addActionListener { notification.expire() } })
    notification.whenExpired {
      SwingUtilities.invokeLater {
        notifications.remove(row)
        notifications.revalidate()
        notifications.repaint()
      }
    }
    notifications.add(row)
    notifications.revalidate()
  }
}
