/*
 * Keeps one check box in step with the stored axes settings: reset copies the stored title flag
 * into the box, isModified compares the two, and apply stores a new AxesSettings and pushes it
 * into every page in openPages.
 */
package com.intellij.bigdatatools.visualization.charts.settings

import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartApplicationSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.openapi.options.Configurable
import net.miginfocom.swing.MigLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

/** The Charts settings page: whether the axes show their titles; Apply redraws the open chart pages. */
class ChartsConfigurable : Configurable {
  private val showTitles = JCheckBox(ChartMessagesBundle.message("settings.axes.showTitles"))

  override fun getDisplayName(): String = ChartMessagesBundle.message("settings.charts")

  override fun createComponent(): JComponent = JPanel(MigLayout("insets 8")).apply { add(showTitles) }

  /**
   * Only the title flag is compared, so Apply is offered only while the box differs from the
   * stored value.
   */
  override fun isModified(): Boolean = showTitles.isSelected != ChartApplicationSettings.getInstance().axesSettings.showTitles

  override fun apply() {
    val settings = ChartApplicationSettings.getInstance()
    settings.axesSettings = AxesSettings(showTitles.isSelected)
    // copy keeps each page's own series list and replaces only the axes part, so applying the page
    // never loses a user's series choice.
    settings.openPages.forEach { it.applySettings(it.settings.copy(axesSettings = settings.axesSettings)) }
  }

  override fun reset() {
    showTitles.isSelected = ChartApplicationSettings.getInstance().axesSettings.showTitles
  }
}
