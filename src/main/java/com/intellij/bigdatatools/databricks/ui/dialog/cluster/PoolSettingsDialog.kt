/*
 * Builds a modal dialog for creating or editing a Databricks instance pool. The constructor fills
 * the form from a starting PoolInfo, locks the fields that cannot change when editing, and then
 * calls init(), which makes DialogWrapper call createCenterPanel to lay out the widgets. Callers
 * read formValue afterwards. It copies the starting PoolInfo and overwrites only the fields the
 * form shows, so every other pool field is carried through unchanged.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.model.AzureAvailability
import com.intellij.bigdatatools.databricks.model.ClusterNodeType
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.SparkVersion
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.components.TagsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTabbedPane
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.ButtonGroup
import javax.swing.JLabel
import javax.swing.JTextField
import net.miginfocom.layout.CC

/**
 * The dialog is modal to the project, and the starting pool is kept as the base that formValue
 * copies.
 */
class PoolSettingsDialog(project: Project,
                         private val dataManager: DatabricksDataManager,
                         private val default: PoolInfo,
                         type: PoolDialogType) : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val poolName = JTextField()
  private val minIdleInstances = JTextField()
  private val maxCapacity = JTextField()
  /**
   * The choices come from the data manager's runtime list as it stands at construction, and each
   * entry is shown by its name.
   */
  private val runtimeVersion = ComboBox(dataManager.clusterSparkRuntimes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { it.name }
  }
  private val terminateAfter = JLabel(DbMessagesBundle.message("dialog.pool.terminateAfter"))
  private val terminateMinutes = JTextField(5)
  // Spot is the default choice unless the pool is explicitly on-demand
  private val allSpotInstances: JBRadioButton = JBRadioButton(DbMessagesBundle.message("dialog.pool.spotInstances")).also {
    // A null azureAttributes, or any availability other than ON_DEMAND_AZURE, selects spot.
    if (default.azureAttributes?.availability != AzureAvailability.ON_DEMAND_AZURE)
      it.isSelected = true
  }

  private val allOnDemandInstances: JBRadioButton = JBRadioButton(DbMessagesBundle.message("dialog.pool.onDemandInstances")).also {
    // This test is the exact opposite of the spot button's test, so exactly one of the two buttons
    // starts selected.
    if (default.azureAttributes?.let {
        it.availability == AzureAvailability.ON_DEMAND_AZURE
      } == true)
      it.isSelected = true
  }

  private val nodeType = ComboBox(dataManager.clusterNodeTypes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { it.description }
  }

  /**
   * The tags table starts from the pool's existing tags, and formValue reads the edited tags back
   * through tagsComponent.value.
   */
  private val tagsComponent = TagsComponent(default.customTags)
  private val tagsTable = tagsComponent.component

  init {
    val groupEnabledInstances = ButtonGroup()
    groupEnabledInstances.add(allOnDemandInstances)
    groupEnabledInstances.add(allSpotInstances)

    // Any type other than NEW and EDIT leaves the title unset and every field editable.
    when (type) {
      PoolDialogType.NEW -> title = DbMessagesBundle.message("dialog.create.pool.title")
      PoolDialogType.EDIT -> {
        title = DbMessagesBundle.message("dialog.edit.pool.title")
        // When editing, only the name, idle count, capacity and termination minutes stay editable.
        allOnDemandInstances.isEnabled = false
        allSpotInstances.isEnabled = false
        tagsTable.isEnabled = false
        runtimeVersion.isEnabled = false
        nodeType.isEnabled = false
      }
      else -> {
      }
    }

    // Fields are filled before init() builds the panel, so the form opens with the pool's values.
    setData(default)
    init()
  }

  /**
   * The IDE uses this key to remember the dialog's size and position between openings.
   */
  override fun getDimensionServiceKey() = "databricks.pool.settings.dialog.bounds"

  override fun createCenterPanel(): MigPanel {
    val jbPanel = MigPanel()
    jbPanel.row(DbMessagesBundle.message("dialog.pool.name"), poolName)
    jbPanel.row(DbMessagesBundle.message("dialog.pool.min.idle"), minIdleInstances)
    jbPanel.row(DbMessagesBundle.message("dialog.pool.max.capacity"), maxCapacity)
    jbPanel.row(DbMessagesBundle.message("dialog.pool.runtimeVersion"), runtimeVersion)
    jbPanel.row(DbMessagesBundle.message("dialog.pool.node"), nodeType)

    // The label, minutes field and unit label sit on one line, and spanXWrap makes that line cross
    // every column of the outer panel.
    val terminatePanel = MigPanel().apply {
      add(terminateAfter)
      add(terminateMinutes)
      add(JLabel(DbMessagesBundle.message("dialog.terminateMinutes")), UiUtil.wrap)
    }
    jbPanel.add(terminatePanel, UiUtil.spanXWrap)

    val tagsTab = MigPanel().apply {
      add(tagsTable, CC().grow().push().span().wrap())
    }

    val instanceCostType = MigPanel().apply {
      add(allOnDemandInstances)
      add(allSpotInstances, UiUtil.wrap)
    }

    val tabbedPane = JBTabbedPane().apply {
      addTab(DbMessagesBundle.message("dialog.pools.tab.instances"), instanceCostType)
      addTab(DbMessagesBundle.message("dialog.cluster.tab.tags"), tagsTab)
    }
    jbPanel.block(tabbedPane)

    return jbPanel
  }

  val formValue: PoolInfo
    get() {
      val name = poolName.text
      // A blank or non-numeric entry such as "abc" becomes 0 here, whereas capacity and
      // termination minutes become null.
      val idles = minIdleInstances.text.toIntOrNull() ?: 0
      val capacity = maxCapacity.text.toIntOrNull()
      val terminationMinutes = terminateMinutes.text.toIntOrNull()
      // Only the one selected runtime is returned, as a single-element list, even if the pool had
      // several preloaded versions.
      val sparkVersions = listOf((runtimeVersion.item as SparkVersion).key)
      val instanceNode = (nodeType.item as ClusterNodeType).nodeTypeId
      val tags = tagsComponent.value

      // If the starting pool has no azureAttributes, the result stays null and the radio choice is
      // not stored.
      val azureAttributes = default.azureAttributes?.copy(availability = if (
        allOnDemandInstances.isSelected) AzureAvailability.ON_DEMAND_AZURE else AzureAvailability.SPOT_AZURE)
      return default.copy(instancePoolName = name,
                          minIdleInstances = idles,
                          maxCapacity = capacity,
                          azureAttributes = azureAttributes,
                          nodeTypeId = instanceNode,
                          customTags = tags,
                          idleInstanceAutoterminationMinutes = terminationMinutes,
                          preloadedSparkVersions = sparkVersions)
    }

  private fun setData(data: PoolInfo) {
    with(data) {
      poolName.text = instancePoolName
      terminateMinutes.text = idleInstanceAutoterminationMinutes?.toString() ?: ""
      // The property is qualified with this@ because, inside with(data), the bare name resolves to
      // the PoolInfo property.
      this@PoolSettingsDialog.minIdleInstances.text = minIdleInstances.toString()
      this@PoolSettingsDialog.maxCapacity.text = maxCapacity?.toString() ?: ""
      // When no listed node type has a matching id, find returns null and the combo is left with
      // no selection.
      nodeType.selectedItem = dataManager.clusterNodeTypes.find { it.nodeTypeId == nodeTypeId }
      // A pool with no preloaded runtime in the list keeps the combo's first item.
      dataManager.clusterSparkRuntimes.find { it.key in preloadedSparkVersions }?.let { runtimeVersion.selectedItem = it }
    }
  }
}
