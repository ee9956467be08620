/*
 * Builds one connection's page: a list on the left with the clusters and jobs sections, and a card
 * panel on the right that shows the chosen section's controller. The driver is found through the
 * connection's `innerId`, and each child controller is built from it. Changing the selection shows
 * the matching card and saves the choice under the connection id. When the page is built, the
 * saved choice is restored. Both child controllers are registered with `Disposer` under this page,
 * so they are disposed when the page is.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.ComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.DefaultListModel
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import org.jetbrains.annotations.Nls

class ConnectionPageController(project: Project, connectionData: DatabricksConnectionData) : ComponentController {
  enum class ControllerType(@Nls val title: String) {
    CLUSTERS("Clusters"),
    JOBS("Jobs")
  }

  /**
   * If no driver exists for the id, or it is not a `DatabricksDriver`, building the page fails
   * with `IllegalStateException`.
   */
  private val driver = DriverManager.getDriverById(project, connectionData.innerId) as? DatabricksDriver
                       ?: throw IllegalStateException("Databricks Driver is not initialized")

  private val dataManager = driver.dataManager

  private val clustersController = ClusterTabbedPanelController(dataManager, project, driver)
  private val jobsController = JobsController(project, driver)

  private val detailsLayout = CardLayout()
  private val details = JPanel(detailsLayout)

  private fun showDetails(selectedValue: ControllerType) {
    // Card names are the enum constant names, the same keys used when the cards are added in
    // `createPanel`.
    detailsLayout.show(details, selectedValue.name)
  }

  /**
   * This field has to stay below the controllers, `detailsLayout` and `details`, because
   * `createPanel` uses them and Kotlin sets fields in the order they are written.
   */
  private val panel = createPanel()

  private fun createPanel(): JPanel {
    val model = DefaultListModel<ControllerType>()
    ControllerType.entries.forEach { model.addElement(it) }

    val list = JBList(model)
    list.cellRenderer = CustomListCellRenderer<ControllerType> { it.title }
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION

    list.addListSelectionListener { e ->
      if (e.valueIsAdjusting) return@addListSelectionListener
      showDetails(list.selectedValue)
      // The chosen section is saved per connection, keyed by the data manager's connection id.
      DatabricksToolWindowSettings.getInstance().setSelectedClusterTab(dataManager.connectionId, list.selectedValue)

    }

    val selectedTab = DatabricksToolWindowSettings.getInstance().getSelectedClusterTab(dataManager.connectionId)
    // Restoring the selection fires the listener before any card is added, so that `showDetails`
    // finds no card yet.
    list.setSelectedValue(selectedTab, true)

    details.add(clustersController.component, ControllerType.CLUSTERS.name)
    details.add(jobsController.component, ControllerType.JOBS.name)
    // Called again after the cards are added, so the restored section is actually shown.
    showDetails(selectedTab)

    val scrollPane = JBScrollPane(list)
    scrollPane.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)

    val panel = JPanel(BorderLayout())
    panel.add(scrollPane, BorderLayout.LINE_START)
    panel.add(details, BorderLayout.CENTER)
    return panel
  }

  init {
    Disposer.register(this, clustersController)
    Disposer.register(this, jobsController)
  }

  override fun getComponent(): JPanel = panel

  /**
   * Nothing to free here; the child controllers are disposed through their `Disposer`
   * registration.
   */
  override fun dispose() {}
}
