/*
 * Edits a Databricks cluster description, either through a Swing form or through the JSON editor
 * inherited from JsonEditDialog. setData loads the initial ClusterInfo into the widgets.
 * getFormValue rebuilds a ClusterInfo by copying that initial value and overwriting the fields the
 * form covers; both the value property and the JSON tab read through it. The selected cluster mode
 * decides which widget blocks are visible and adds a profile Spark setting and a ResourceClass
 * tag; getClusterMode reads that tag back when loading. The companion object fills in defaults for
 * a new cluster, shows the dialog and returns the edited value, or null on cancel.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.data.ObjectComboBoxModel
import com.intellij.bigdatatools.databricks.model.AutoScale
import com.intellij.bigdatatools.databricks.model.AwsAttributes
import com.intellij.bigdatatools.databricks.model.AwsAvailability
import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterLogConf
import com.intellij.bigdatatools.databricks.model.ClusterNodeType
import com.intellij.bigdatatools.databricks.model.DatabricksHost
import com.intellij.bigdatatools.databricks.model.DbfsStorageInfo
import com.intellij.bigdatatools.databricks.model.PoolsInfoPresentable
import com.intellij.bigdatatools.databricks.model.SparkVersion
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.components.TagsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.serializer.BdtJson
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import javax.swing.DefaultCellEditor
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel
import net.miginfocom.layout.CC

/**
 * default is both the initial content of the form and the base that getFormValue copies, so fields
 * the form does not touch keep their value from it.
 */
class ClusterSettingsDialog(project: Project,
                            private val dataManager: DatabricksDataManager,
                            private val default: ClusterInfo,
                            private var mode: Mode)
  : JsonEditDialog<ClusterInfo>(project, default, ClusterInfo::class.java) {

  /**
   * In CREATION the cluster mode combo is enabled; in EDITING applyMode locks it to the mode read
   * from the tags.
   */
  enum class Mode { CREATION, EDITING }

  private val clusterName = JTextField()

  private val clusterMode = ComboBox(ClusterMode.values()).apply {
    renderer = CustomListCellRenderer { value -> value.title }
  }

  /**
   * Null is allowed so that a cluster with no pool can be shown and saved; the model is tied to
   * the dialog's disposable in init.
   */
  private val poolsModel = ObjectComboBoxModel(dataManager.poolsPresentableModel).apply {
    setAllowNullValue(true)
  }

  private val pool = ComboBox(poolsModel).apply {
    renderer = CustomListCellRenderer { value -> (value as PoolsInfoPresentable).name }
  }

  /**
   * The runtime list is copied at construction; setData selects by key and leaves no selection
   * when the key is not in it, which getFormValue turns into an empty version.
   */
  private val runtimeVersion = ComboBox(dataManager.clusterSparkRuntimes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { value -> value.name }
  }

  internal val autoscaling = CheckBox(
    DbMessagesBundle.message("dialog.cluster.autoscaling"))

  private val terminateAfter = CheckBox(
    DbMessagesBundle.message("dialog.cluster.terminateAfter"))

  private val terminateMinutes = JTextField(5)

  /**
   * The worker, driver and single-node combos share the same node type list; nodeType is used in
   * place of workerType only in single-node mode.
   */
  private val workerType = ComboBox(dataManager.clusterNodeTypes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { value -> value.description }
  }

  private val minWorkers = JTextField(5)

  private val maxWorkers = JTextField(5)

  private val workers = JTextField(5)

  private val spotInstances = ComboBox(AwsAvailability.values()).apply {
    renderer = CustomListCellRenderer { value -> value.title }
  }

  private val driverType = ComboBox(dataManager.clusterNodeTypes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { value -> value.description }
  }

  private val nodeType = ComboBox(dataManager.clusterNodeTypes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { value -> value.description }
  }

  private val sparkConfig = JTextArea()

  private val sparkEnvironmentVariables = JTextArea()

  /**
   * getFormValue adds the mode's ResourceClass tag after this component's tags, so the mode tag
   * replaces a user tag of the same name.
   */
  private val tagsComponent = TagsComponent(default.customTags)

  private val clusterLogPath = JBTextField().apply {
    // The text is only a placeholder; a blank field yields no log configuration.
    emptyText.text = "dbfs:/cluster-logs"
  }

  /**
   * Its model is created in init, before init() builds the form that relies on it.
   */
  private val initScriptsTable = JBTable()

  override fun getDimensionServiceKey(): String = "databricks.cluster.settings.dialog.bounds"

  private fun applyMode() {
    clusterMode.isEnabled = mode == Mode.CREATION
  }

  // One entry per non-blank line: the part before the first separator is the key, the rest is the value.
  private fun splitToMap(data: String, separator: Char): Map<String, String> =
    data.lines()
      .filter { it.isNotBlank() }
      .map { str ->
        str.split(separator).map { it.trim() }.let { parts ->
          when (parts.size) {
            1 -> parts[0] to ""
            // Three or more parts are rejoined with the separator, e.g. "spark.a x y" with ' '
            // becomes "spark.a" to "x y"; a line with no separator gets an empty value, and for a
            // repeated key the later line wins in toMap.
            2 -> parts[0] to parts[1]
            else -> parts[0] to parts.subList(1, parts.size).joinToString(separator.toString())
          }
        }
      }
      .toMap()

  /**
   * Reads every widget and returns a new ClusterInfo; it is called for the dialog's result and
   * whenever the JSON tab is opened.
   */
  private fun getFormValue(): ClusterInfo {
    val initScriptsModel = initScriptsTable.model
    // Column 0 holds the destination type and column 1 the path; rows with a blank path are
    // dropped, and rows with the same type collapse to the last one.
    val initScripts = (0 until initScriptsModel.rowCount)
      .map { row -> initScriptsModel.getValueAt(row, 0).toString() to initScriptsModel.getValueAt(row, 1) as String }
      .filter { it.second.isNotBlank() }
      .toMap()
    // copy keeps every field not listed here exactly as it was in the initial value.
    return default.copy(
      clusterId = default.clusterId,
      clusterName = clusterName.text,
      instancePoolId = (pool.selectedItem as? PoolsInfoPresentable)?.id,
      sparkVersion = (runtimeVersion.selectedItem as? SparkVersion)?.key ?: "",
      autoterminationMinutes = if (terminateAfter.isSelected) terminateMinutes.text.toIntOrNull() ?: 0 else 0,
      autoscale = when (autoscaling.isSelected && clusterMode.selectedItem != ClusterMode.SINGLE_NODE) {
        // Unparsable bounds become 0, e.g. min "2" and max "" give AutoScale(2, 0).
        true -> AutoScale(minWorkers.text.toIntOrNull() ?: 0,
                          maxWorkers.text.toIntOrNull() ?: 0)
        // numWorkers below is null whenever autoscaling is ticked, so outside single-node mode at
        // most one of autoscale and numWorkers is set.
        false -> null
      },
      // A single node is the driver alone: no workers and no autoscale, whatever the hidden fields hold.
      numWorkers = if (clusterMode.selectedItem == ClusterMode.SINGLE_NODE) 0 else workers.text.toIntOrNull().takeIf { !autoscaling.isSelected },
      nodeTypeId = if (clusterMode.selectedItem == ClusterMode.SINGLE_NODE)
        (nodeType.selectedItem as? ClusterNodeType)?.nodeTypeId ?: ""
      else
        (workerType.selectedItem as? ClusterNodeType)?.nodeTypeId ?: "",
      driverNodeTypeId = (driverType.selectedItem as? ClusterNodeType)?.nodeTypeId ?: "",
      sparkConf = splitToMap(sparkConfig.text, ' ') + getAwsSparkConf(),
      sparkEnvVars = splitToMap(sparkEnvironmentVariables.text, '='),
      customTags = tagsComponent.value + getAwsTags(),
      clusterLogConf = when {
        // A non-blank path is stored as typed, untrimmed, as a DBFS destination.
        clusterLogPath.text.isBlank() -> null
        else -> ClusterLogConf(DbfsStorageInfo(clusterLogPath.text), null)
      },
      awsAttributes = when {
        // AWS attributes are written only for an AWS host with an availability chosen; on other
        // hosts they are cleared even if the initial value had them.
        dataManager.hostType == DatabricksHost.AWS && spotInstances.selectedItem != null -> AwsAttributes(
          availability = spotInstances.selectedItem as AwsAvailability)
        else -> null
      },
      initScripts = initScripts.takeIf { it.isNotEmpty() }
    )
  }

  /**
   * Merged after the user's Spark settings, so for High Concurrency or Single Node this profile
   * replaces a user value under the same key.
   */
  private fun getAwsSparkConf(): Map<String, String> = when (clusterMode.selectedItem) {
    ClusterMode.HIGH_CONCURRENCY -> mapOf("spark.databricks.cluster.profile" to "serverless")
    ClusterMode.SINGLE_NODE -> mapOf("spark.databricks.cluster.profile" to "singleNode")
    else -> mapOf()
  }

  private fun getAwsTags(): Map<String, String> = when (clusterMode.selectedItem) {
    ClusterMode.HIGH_CONCURRENCY -> mapOf("ResourceClass" to "Serverless")
    ClusterMode.SINGLE_NODE -> mapOf("ResourceClass" to "SingleNode")
    else -> mapOf()
  }

  // The cluster mode is derived from the "ResourceClass" custom tag.
  private fun getClusterMode(clusterInfo: ClusterInfo): ClusterMode = when {
    // This mirrors getAwsTags, so a mode saved through the form is recognised again when the
    // cluster is loaded.
    clusterInfo.customTags["ResourceClass"] == "Serverless" -> ClusterMode.HIGH_CONCURRENCY
    clusterInfo.customTags["ResourceClass"] == "SingleNode" -> ClusterMode.SINGLE_NODE
    else -> ClusterMode.STANDARD
  }

  /**
   * This runs before the listeners in createForm exist, so createForm calls both visibility
   * handlers once by hand to match the loaded data.
   */
  private fun setData(info: ClusterInfo) {
    clusterMode.selectedItem = getClusterMode(info)
    // With no AWS attributes, no availability is selected and getFormValue then writes none back.
    spotInstances.selectedItem = info.awsAttributes?.availability
    clusterName.text = info.clusterName
    // Zero means no auto-termination: the box is cleared and the field left empty, and an unticked
    // box maps back to 0.
    terminateAfter.isSelected = info.autoterminationMinutes > 0
    terminateMinutes.text = when (info.autoterminationMinutes > 0) {
      true -> info.autoterminationMinutes.toString()
      else -> ""
    }
    // These formats are the inverse of splitToMap: key and value are separated by a space for
    // Spark settings and by '=' for environment variables.
    sparkConfig.text = info.sparkConf.map { (key, value) -> "$key $value" }.joinToString(System.lineSeparator())
    sparkEnvironmentVariables.text =
      info.sparkEnvVars.map { (key, value) -> "$key=$value" }.joinToString(System.lineSeparator())
    autoscaling.isSelected = info.autoscale != null
    // A field is left empty when its value is absent. A new cluster has both autoscale (2, 8) and
    // one worker, so all three fields are filled and the checkbox decides which is saved.
    info.autoscale?.let {
      minWorkers.text = "${it.minWorkers}"
      maxWorkers.text = "${it.maxWorkers}"
    }
    info.numWorkers?.let {
      workers.text = "$it"
    }
    runtimeVersion.selectedItem = dataManager.clusterSparkRuntimes.find { it.key == info.sparkVersion }
    workerType.selectedItem = dataManager.clusterNodeTypes.find { it.nodeTypeId == info.nodeTypeId }
    driverType.selectedItem = dataManager.clusterNodeTypes.find { it.nodeTypeId == info.driverNodeTypeId }
    // A single-node cluster keeps its node type in nodeTypeId, so the single-node combo starts on
    // the same type as the worker combo.
    nodeType.selectedItem = workerType.selectedItem
    // No matching pool leaves a null selection, which poolsModel allows.
    pool.selectedItem = dataManager.poolsPresentableModel.entries.find { it.id == info.instancePoolId }
  }

  private fun createForm(): JComponent {
    setData(default)

    // The min, max and exact worker groups are MigBlocks on this panel so each group can be hidden
    // as a unit.
    val workerPanel = MigPanel().apply {
      add(workerType, CC().growX().pushX())
    }

    val minWorkersBlock = MigBlock(workerPanel).apply {
      add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.min")))
      add(minWorkers)
    }

    val maxWorkersBlock = MigBlock(workerPanel).apply {
      add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.max")))
      add(maxWorkers)
    }

    val exactWorkerBlock = MigBlock(workerPanel).apply {
      add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.exact")))
      add(workers)
    }

    // The spot row is shown on every host, but getFormValue uses it only for AWS.
    workerPanel.shortRow(DbMessagesBundle.message("dialog.cluster.spotInstances"), spotInstances)

    val terminatePanel = MigPanel().apply {
      add(terminateAfter)
      add(terminateMinutes)
      add(JLabel(DbMessagesBundle.message("dialog.terminateMinutes")), UiUtil.wrap)
    }

    val form = MigPanel().apply {
      row(DbMessagesBundle.message("dialog.cluster.name"), clusterName)
      row(DbMessagesBundle.message("dialog.cluster.mode"), clusterMode)
      row(DbMessagesBundle.message("dialog.cluster.pool"), pool)
      row(DbMessagesBundle.message("dialog.cluster.runtimeVersion"), runtimeVersion)
      add(autoscaling, UiUtil.spanXWrap)
      add(terminatePanel, UiUtil.spanXWrap)
    }

    // These three blocks are the ones the cluster mode handler shows and hides.
    val workerTypeBlock = MigBlock(form).apply {
      row(DbMessagesBundle.message("dialog.cluster.worker"), workerPanel)
    }

    val driverTypeBlock = MigBlock(form).apply {
      row(DbMessagesBundle.message("dialog.cluster.driver"), driverType)
    }

    val nodeTypeBlock = MigBlock(form).apply {
      row(DbMessagesBundle.message("dialog.cluster.node"), nodeType)
    }

    val sparkTab = MigPanel().apply {
      add(JLabel(DbMessagesBundle.message("dialog.cluster.spark")), UiUtil.wrap)
      add(JBScrollPane(sparkConfig), CC().push().grow().wrap())
      add(JLabel(DbMessagesBundle.message("dialog.cluster.spark.env")), UiUtil.wrap)
      add(JBScrollPane(sparkEnvironmentVariables), CC().push().grow().wrap())
    }

    val tagsTab = MigPanel().apply {
      add(tagsComponent.component, CC().grow().push().span().wrap())
    }

    val loggingTab = MigPanel().apply {
      row(DbMessagesBundle.message("dialog.cluster.log"), clusterLogPath)
    }

    // New rows start with the DBFS type and empty strings; rows whose path stays blank are dropped
    // by getFormValue.
    val decoratedInitScripts = TableUiUtils.decorateTable(initScriptsTable, initScriptsTable.model as DefaultTableModel) {
      arrayOf(InitScriptDestination.DBFS, "", "")
    }
    val initScriptsTab = MigPanel().apply {
      add(decoratedInitScripts, CC().grow().push().span().wrap())
    }

    val tabbedPane = JBTabbedPane().apply {
      addTab(DbMessagesBundle.message("dialog.cluster.tab.spark"), sparkTab)
      addTab(DbMessagesBundle.message("dialog.cluster.tab.tags"), tagsTab)
      addTab(DbMessagesBundle.message("dialog.cluster.tab.logging"), loggingTab)
      addTab(DbMessagesBundle.message("dialog.cluster.tab.initScripts"), initScriptsTab)
    }
    form.block(tabbedPane)

    // Single node hides autoscaling and the worker and driver blocks and shows the single node
    // type; the other modes do the reverse.
    val onClusterModeChange: (ClusterMode) -> Unit = { mode ->
      when (mode) {
        ClusterMode.STANDARD, ClusterMode.HIGH_CONCURRENCY -> {
          autoscaling.isVisible = true
          workerTypeBlock.isVisible = true
          driverTypeBlock.isVisible = true
          nodeTypeBlock.isVisible = false
        }
        ClusterMode.SINGLE_NODE -> {
          autoscaling.isVisible = false
          workerTypeBlock.isVisible = false
          driverTypeBlock.isVisible = false
          nodeTypeBlock.isVisible = true
        }
      }
    }

    // A combo fires a deselect event for the old item and then a select event for the new one, so
    // the last call applies the new mode.
    clusterMode.addItemListener { event ->
      onClusterModeChange(event.item as ClusterMode)
    }

    // Applies the mode that setData selected, since the listener above was added after it.
    onClusterModeChange(clusterMode.selectedItem as ClusterMode)

    // Autoscaling shows the min and max fields and hides the exact count, matching which of them
    // getFormValue reads.
    val onAutoScaleChange: () -> Unit = {
      minWorkersBlock.isVisible = autoscaling.isSelected
      maxWorkersBlock.isVisible = autoscaling.isSelected
      exactWorkerBlock.isVisible = !autoscaling.isSelected
    }

    autoscaling.addActionListener {
      onAutoScaleChange()
    }
    onAutoScaleChange()

    return form
  }

  /**
   * Tab 0 is the form and tab 1 is the JSON editor from JsonEditDialog.
   */
  override fun createCenterPanel(): JComponent {
    val forms = JBTabbedPane().apply {
      addTab(DbMessagesBundle.message("dialog.cluster.tab.form"), createForm())
      addTab(DbMessagesBundle.message("dialog.cluster.tab.json"), super.createCenterPanel())
    }

    // Refresh the JSON view from the form when switching to the JSON tab.
    forms.addChangeListener {
      // Index 1 is the JSON tab; opening it overwrites the JSON text with the form's current
      // value.
      if (forms.selectedIndex == 1) {
        jsonTextArea.text = BdtJson.toJson(getFormValue(), prettyPrint = true)
      }
    }

    return forms
  }

  /**
   * This block follows all property initialisers, so every widget exists when it runs.
   */
  init {
    title = DbMessagesBundle.message("dialog.edit.cluster.title")
    // Ties the pool model's disposal to the dialog's.
    Disposer.register(disposable, poolsModel)

    initScriptsTable.model = DefaultTableModel().apply {
      // The keys and values of one map iterate in the same order, so each row pairs a destination
      // with its path; the region column starts empty.
      addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.type"), default.initScripts?.keys?.toTypedArray())
      addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.value"), default.initScripts?.values?.toTypedArray())
      addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.region"))
    }
    val typeColumn = initScriptsTable.columnModel.getColumn(0)
    // The type column is edited through a combo of InitScriptDestination values, which
    // getFormValue reads back with toString.
    typeColumn.cellEditor = DefaultCellEditor(ComboBox(InitScriptDestination.values()))

    // The table model and the combo's enabled state must be set before init(), which builds the
    // center panel and so runs createForm.
    applyMode()
    init()
  }

  /**
   * Every read rebuilds the value from the current widgets.
   */
  override val value: ClusterInfo get() = getFormValue()

  companion object {
    fun showCreateClusterDialog(project: Project,
                                dataManager: DatabricksDataManager): ClusterInfo? {
      // Defaults take the first runtime, node type and pool, or empty or null if a list is empty;
      // auto-termination starts at 120 minutes and AWS hosts get spot with fallback.
      val clusterInfo = ClusterInfo(
        numWorkers = 1,
        autoscale = AutoScale(2, 8),
        clusterId = "",
        clusterName = "New Cluster",
        sparkVersion = dataManager.clusterSparkRuntimes.firstOrNull()?.key ?: "",
        awsAttributes = when (dataManager.hostType) {
          DatabricksHost.AWS -> AwsAttributes(availability = AwsAvailability.SPOT_WITH_FALLBACK)
          else -> null
        },
        nodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: "",
        driverNodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: "",
        sparkConf = mapOf(),
        sparkEnvVars = mapOf(),
        customTags = mapOf(),
        autoterminationMinutes = 120,
        instancePoolId = dataManager.poolsPresentableModel.entries.firstOrNull()?.id)

      val dialog = ClusterSettingsDialog(project, dataManager, clusterInfo, Mode.CREATION)
      // showAndGet returns false on cancel; otherwise the value is read from the form after the
      // dialog closes.
      if (!dialog.showAndGet()) return null
      return dialog.value
    }
  }
}
