/*
 * Shows a single command-line style text field for job parameters and converts between its text
 * and a list of arguments.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.common.components

import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import org.jetbrains.annotations.Nls

class RawParamsComponent(panel: MigPanel, @Nls private val label: String, defaultValue: List<String>) : UiComponent {
  private val paramsField = RawCommandLineEditor().apply {
    // Joining quotes arguments as needed, so parse in getValue splits the text back into separate
    // arguments.
    text = ParametersListUtil.join(defaultValue)
  }

  private val block: MigBlock = MigBlock(panel)

  override fun getComponent(): MigBlock {
    block.row(label, paramsField)
    return block
  }

  override fun getValue(): List<String> = ParametersListUtil.parse(paramsField.text)

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }
}
