/*
 * A dialog that shows a dependency manager's libraries and forwards add, remove and refresh
 * requests to it. It redraws itself whenever the manager announces a new list. showDialog is the
 * entry point: it first asks for a reload, then shows the dialog, and afterwards unregisters the
 * dialog's listener.
 */
package com.intellij.bigdatatools.zeppelin.dependency.ui

import com.intellij.bigdatatools.zeppelin.dependency.Dependency
import com.intellij.bigdatatools.zeppelin.dependency.DependencyManager
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/** Lists the manager's libraries with their status; adds and removes them. */
class DependencySettingsDialog(private val manager: DependencyManager, private val project: Project) : DialogWrapper(project, true) {
  private val model = DefaultListModel<Dependency>()
  private val list = JList(model)
  /**
   * Kept as a single instance so showDialog can remove exactly this lambda. The manager reloads in
   * the background, so the redraw is moved to the event thread.
   */
  private val listener: () -> Unit = { SwingUtilities.invokeLater { fill() } }

  init {
    title = ZepMessagesBundle.message("dependency.settings.title")
    val base = DefaultListCellRenderer()
    // Each row reads as the name, two spaces, then the status in parentheses, e.g. "spark-csv
    // (READY)".
    list.cellRenderer = ListCellRenderer<Dependency> { l, value, index, selected, focus ->
      base.getListCellRendererComponent(l, "${value.name}  (${value.status})", index, selected, focus)
    }
    manager.listeners += listener
    fill()
    // DialogWrapper.init builds the content through createCenterPanel, so it comes after the title
    // and the list are set up.
    init()
  }

  private fun fill() {
    // Rebuilds the model from the whole current list, so libraries that were removed disappear as
    // well.
    model.clear()
    manager.dependencies.forEach { model.addElement(it) }
  }

  override fun createCenterPanel(): JComponent {
    val add = JButton(ZepMessagesBundle.message("dependency.add"))
    add.addActionListener {
      val menu = JPopupMenu()
      // The menu is built on each click, from the kinds the manager lists at that moment.
      manager.dependencyKinds.forEach { kind ->
        menu.add(JMenuItem(kind).apply { addActionListener { manager.addDependency(project, kind) } })
      }
      menu.show(add, 0, add.height)
    }
    val remove = JButton(ZepMessagesBundle.message("dependency.remove"))
    // Removes every selected library, not just the first one.
    remove.addActionListener { list.selectedValuesList.forEach { manager.removeDependency(it) } }
    val refresh = JButton(ZepMessagesBundle.message("dependency.refresh"))
    refresh.addActionListener { manager.updateDependencies() }
    return JPanel(BorderLayout()).apply {
      add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(add); add(remove); add(refresh) }, BorderLayout.NORTH)
      add(JScrollPane(list).apply { preferredSize = Dimension(500, 300) }, BorderLayout.CENTER)
    }
  }

  companion object {
    fun showDialog(manager: DependencyManager, project: Project) {
      // The reload's result arrives later through the listener, after the dialog has filled itself
      // with the last known list.
      manager.updateDependencies()
      val dialog = DependencySettingsDialog(manager, project)
      try {
        dialog.show()
      }
      finally {
        // Runs even if show throws, so a closed dialog is never left registered with the manager.
        manager.listeners -= dialog.listener
      }
    }
  }
}
