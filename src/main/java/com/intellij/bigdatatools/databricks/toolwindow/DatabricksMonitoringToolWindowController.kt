/*
 * Builds the Databricks tool window: a combo box of the project's Databricks connections above a
 * panel that shows the page of the chosen one. setUp must run first; it lays out the panel,
 * subscribes to driver changes and loads the list. Each reload refills the combo box and then
 * shows the selection, which swaps the page only when the chosen connection's driver differs from
 * the one shown. The page is disposed with this controller or when it is replaced.
 */
package com.intellij.bigdatatools.databricks.toolwindow

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.util.invokeLater
import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * The Databricks tool window of a project: a chooser of its Databricks connections and the page of
 * the chosen one. The choice is remembered in [DatabricksToolWindowSettings.selectedConnectionId].
 */
class DatabricksMonitoringToolWindowController(private val project: Project) : Disposable {
  private val connections = DefaultComboBoxModel<DatabricksConnectionData>()
  private val chooser = ComboBox(connections).apply {
    renderer = CustomListCellRenderer<DatabricksConnectionData> { it.name }
    // Refilling the model fires action events; the flag keeps them from swapping the page while
    // the list is half built.
    addActionListener { if (!reloading) showSelected() }
  }
  private val details = JPanel(BorderLayout())
  private var page: ConnectionPageController? = null
  private var shownDriver: Driver? = null
  private var reloading = false

  fun setUp(toolWindow: ToolWindow) {
    val panel = JPanel(BorderLayout()).apply {
      add(chooser, BorderLayout.NORTH)
      add(details, BorderLayout.CENTER)
    }
    toolWindow.component.add(panel, BorderLayout.CENTER)
    // The listener lives as long as this controller; reload is queued with invokeLater, so it
    // touches Swing on the UI thread.
    DriverManager.addListener(project, this) { invokeLater { reload() } }
    reload()
  }

  /** Lists the connections again (they may have been added, changed or removed) and keeps the choice. */
  private fun reload() {
    val selectedId = DatabricksToolWindowSettings.getInstance().selectedConnectionId
    reloading = true
    connections.removeAllElements()
    val list = DriverManager.getConnections(project).filterIsInstance<DatabricksConnectionData>()
    list.forEach { connections.addElement(it) }
    // The remembered connection if it is still listed, else the first; null when there are none.
    connections.selectedItem = list.find { it.innerId == selectedId } ?: list.firstOrNull()
    reloading = false
    showSelected()
  }

  private fun showSelected() {
    val connection = chooser.selectedItem as? DatabricksConnectionData
    val driver = connection?.let { DriverManager.getDriverById(project, it.innerId) }
    // Same driver instance: the page already shows it and is kept, so a reload does not rebuild
    // it.
    if (driver != null && driver === shownDriver) return
    // Only a real choice is remembered; an empty list leaves the stored id as it was.
    connection?.let { DatabricksToolWindowSettings.getInstance().selectedConnectionId = it.innerId }
    page?.let { Disposer.dispose(it) }
    page = null
    shownDriver = driver
    details.removeAll()
    if (connection != null && driver != null) {
      page = ConnectionPageController(project, connection).also { Disposer.register(this, it) }
      details.add(page!!.component, BorderLayout.CENTER)
    }
    else {
      details.add(JLabel(DbMessagesBundle.message("note.cluster.choose.no.connection"), SwingConstants.CENTER), BorderLayout.CENTER)
    }
    details.revalidate()
    details.repaint()
  }

  override fun dispose() {}

  companion object {
    fun getInstance(project: Project): DatabricksMonitoringToolWindowController? =
      project.getService(DatabricksMonitoringToolWindowController::class.java)
  }
}
