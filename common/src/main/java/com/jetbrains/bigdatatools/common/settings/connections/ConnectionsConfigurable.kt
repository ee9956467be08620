/*
 * Edits the project's connections as a list of entries. Each entry wraps its ConnectionData, and
 * its form is created lazily and kept on the entry. Apply works in two passes. First every open
 * form is validated, and any failure throws before anything changes. Then removed connections are
 * dropped, and new or modified ones are applied and re-added to DriverManager. Reset reloads the
 * list from DriverManager. Dispose cancels the coroutine scope and disposes the forms' disposable,
 * which both were handed to every form.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.TunnelableSettingsCustomizer
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.ListSelectionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The connections page: the project's connections on the left, the form of the chosen one on the
 * right. Apply keeps new and changed connections (each with a new driver) and drops removed ones.
 */
class ConnectionsConfigurable(private val project: Project) : Configurable {
  /**
   * isNew stays true until the first apply adds the entry to DriverManager, so an entry dropped
   * before that needs no removal.
   */
  private class Entry(val data: ConnectionData, var isNew: Boolean) {
    /**
     * Created on the first showEditor for this entry and kept afterwards, so unsaved edits survive
     * switching to another entry.
     */
    var customizer: TunnelableSettingsCustomizer<*>? = null
    override fun toString() = data.name
  }

  private val model = DefaultListModel<Entry>()
  /**
   * A snapshot in list order, so the loops below can read it while the model changes.
   */
  private val entries get() = model.elements().toList()
  private val removed = mutableListOf<ConnectionData>()
  private val list = JList(model).apply { selectionMode = ListSelectionModel.SINGLE_SELECTION }
  private val editor = JPanel(BorderLayout())
  private val uiDisposable = Disposer.newDisposable("connections page")
  /**
   * Every form runs its coroutines here on the UI thread, and a supervisor job keeps one failed
   * job from cancelling the others.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.EDT)

  override fun getDisplayName(): String = MessagesBundle.message("settings.connections.title")

  override fun createComponent(): JComponent {
    val add = JButton("+")
    add.toolTipText = MessagesBundle.message("settings.connections.add")
    add.addActionListener {
      val menu = JPopupMenu()
      // Only groups that are factories get a menu item; plain ConnectionGroup entries add nothing
      // here.
      InternalConnectionSettingsProvider.EP_NAME.extensionList.flatMap { it.createConnectionGroups() }
        .filterIsInstance<ConnectionFactory<*>>().forEach { factory ->
          menu.add(JMenuItem(factory.name, factory.icon).apply { addActionListener { addEntry(Entry(factory.newData(), true)) } })
        }
      menu.show(add, 0, add.height)
    }
    val remove = JButton("\u2212")
    remove.toolTipText = MessagesBundle.message("settings.connections.remove")
    remove.addActionListener {
      val entry = list.selectedValue ?: return@addActionListener
      // A connection still marked new was never added to DriverManager, so it is only taken out of
      // the list.
      if (!entry.isNew) removed += entry.data
      model.removeElement(entry)
      list.selectedIndex = model.size() - 1
    }
    // Waiting for the adjusting events to end keeps the form from being rebuilt at every step of a
    // mouse drag.
    list.addListSelectionListener { if (!it.valueIsAdjusting) showEditor(list.selectedValue) }

    val left = JPanel(BorderLayout())
    left.add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(add); add(remove) }, BorderLayout.NORTH)
    left.add(JScrollPane(list), BorderLayout.CENTER)
    return JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, editor).apply { dividerLocation = 200 }
  }

  private fun addEntry(entry: Entry) {
    model.addElement(entry)
    // Selecting the new entry fires the selection listener, which shows its form.
    list.setSelectedValue(entry, true)
  }

  private fun showEditor(entry: Entry?) {
    // The form is rebuilt on every selection, and Swing needs the revalidate and repaint below to
    // show the change.
    editor.removeAll()
    if (entry != null) {
      val customizer = entry.customizer ?: entry.data.createSettingsCustomizer(project, uiDisposable, scope).also { entry.customizer = it }
      val result = JLabel()
      val test = JButton(MessagesBundle.message("settings.test.connection"))
      // Each click builds a fresh connection test from the entry's current form, and that test
      // reports into the label beside the button.
      test.addActionListener { entry.data.createConnectionTesting(project, customizer).runTest(result) }
      editor.add(customizer.component, BorderLayout.NORTH)
      editor.add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(test); add(result) }, BorderLayout.CENTER)
    }
    editor.revalidate()
    editor.repaint()
  }

  /**
   * Entries never shown have no form and count as unchanged unless they are new.
   */
  override fun isModified(): Boolean = removed.isNotEmpty() || entries.any { it.isNew || it.customizer?.isModified() == true }

  override fun apply() {
    entries.forEach { entry ->
      entry.customizer?.validate()?.let { throw ConfigurationException(MessagesBundle.message("settings.connections.invalid", entry.data.name, it)) }
    }
    // This runs only after every form has passed validation above, so an invalid form changes
    // nothing.
    removed.forEach { DriverManager.removeConnection(project, it) }
    removed.clear()
    entries.filter { it.isNew || it.customizer?.isModified() == true }.forEach { entry ->
      entry.customizer?.apply()
      // A new entry and a changed existing one both go through addConnection.
      DriverManager.addConnection(project, entry.data)
      entry.isNew = false
    }
    // The cells read data.name when painted, so a repaint shows names that apply may have changed.
    list.repaint()
  }

  override fun reset() {
    removed.clear()
    model.clear()
    // Loaded connections start as not new, so isModified is false until something is edited.
    DriverManager.getConnections(project).forEach { model.addElement(Entry(it, false)) }
    list.selectedIndex = 0
    showEditor(list.selectedValue)
  }

  override fun disposeUIResources() {
    // The scope is cancelled before the forms' disposable goes, so no coroutine is still running
    // in a disposed form.
    scope.cancel()
    Disposer.dispose(uiDisposable)
  }
}
