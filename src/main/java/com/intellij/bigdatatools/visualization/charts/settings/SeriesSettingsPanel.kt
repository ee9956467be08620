/*
 * Lets the user pick the kind and the two columns of the first series of a ChartSettings, and
 * rebuilds the settings on each pick. init lays out the fields, fills them through
 * revalidateFields and only then attaches the listeners. revalidateFields raises the updating flag
 * so its own selections are not taken as edits. fieldsChanged writes the new head series into
 * settings, keeps any later series and then calls onChange, which dispose empties.
 */
package com.intellij.bigdatatools.visualization.charts.settings

import com.intellij.bigdatatools.visualization.charts.core.settings.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.SeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.bigdatatools.visualization.dataframe.NumberColumn
import com.intellij.openapi.Disposable
import net.miginfocom.swing.MigLayout
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel

/** Edits the first series of [settings]: its kind and its x and y columns. Each change calls [onChange]. */
class SeriesSettingsPanel(private val dataFrame: DataFrame, var settings: ChartSettings)
  : JPanel(MigLayout("wrap 2, insets 8", "[][grow, fill]")), Disposable {
  var onChange: () -> Unit = {}

  private val kind = JComboBox(Kind.entries.toTypedArray())
  private val xColumn = JComboBox(dataFrame.columns.map { it.name }.toTypedArray())
  /**
   * Only numeric columns are offered for y, matching SeriesSettings.apply, which adds nothing when
   * the y column is not a NumberColumn.
   */
  private val yColumn = JComboBox(dataFrame.columns.filterIsInstance<NumberColumn>().map { it.name }.toTypedArray())
  private var updating = false

  fun init() {
    add(JLabel(ChartMessagesBundle.message("series.kind")))
    add(kind)
    add(JLabel(ChartMessagesBundle.message("series.x")))
    add(xColumn)
    add(JLabel(ChartMessagesBundle.message("series.y")))
    add(yColumn)
    if (yColumn.itemCount == 0) add(JLabel(ChartMessagesBundle.message("series.noNumericColumns")), "span 2")
    revalidateFields()
    listOf(kind, xColumn, yColumn).forEach { it.addActionListener { fieldsChanged() } }
  }

  /** Shows [settings] in the fields; without a series, the first column against the first other numeric one. */
  fun revalidateFields() {
    updating = true
    val first = settings.seriesSettings.firstOrNull()
    // A null first series selects NONE, a line or bar series selects its own kind.
    kind.selectedItem = Kind.entries.first { it.matches(first) }
    xColumn.selectedItem = first?.x ?: dataFrame.columns.firstOrNull()?.name
    val numeric = (0 until yColumn.itemCount).map { yColumn.getItemAt(it) }
    // Example: with columns month (text), sales and cost and no series, x becomes month and y the
    // first numeric name unlike x, sales; if x is the only numeric column, y falls back to that
    // same name.
    yColumn.selectedItem = first?.y ?: numeric.firstOrNull { it != xColumn.selectedItem } ?: numeric.firstOrNull()
    updateEnabled()
    updating = false
  }

  private fun updateEnabled() {
    // With NONE there is no series, so both column choices are disabled.
    xColumn.isEnabled = kind.selectedItem != Kind.NONE
    yColumn.isEnabled = kind.selectedItem != Kind.NONE
  }

  private fun fieldsChanged() {
    if (updating) return
    updateEnabled()
    val x = xColumn.selectedItem as? String
    val y = yColumn.selectedItem as? String
    // With NONE, or with no y item when the frame has no numeric column, series is null.
    val series = if (x != null && y != null) (kind.selectedItem as Kind).create(x, y) else null
    // Only index 0 changes: series list [A, B] with a new C becomes [C, B], and with NONE becomes
    // [B].
    settings = settings.copy(seriesSettings = listOfNotNull(series) + settings.seriesSettings.drop(1))
    onChange()
  }

  override fun dispose() {
    // After dispose, field events still update settings but notify no one.
    onChange = {}
  }

  /**
   * The combo box shows each entry through toString, so its label is the bundle text of key.
   */
  private enum class Kind(private val key: String) {
    NONE("series.kind.none"), LINE("series.kind.line"), BAR("series.kind.bar");

    fun create(x: String, y: String): SeriesSettings? = when (this) {
      NONE -> null
      LINE -> LineSeriesSettings(x, y)
      BAR -> BarSeriesSettings(x, y)
    }

    fun matches(series: SeriesSettings?): Boolean = when (this) {
      NONE -> series == null
      LINE -> series is LineSeriesSettings
      BAR -> series is BarSeriesSettings
    }

    override fun toString(): String = ChartMessagesBundle.message(key)
  }
}
