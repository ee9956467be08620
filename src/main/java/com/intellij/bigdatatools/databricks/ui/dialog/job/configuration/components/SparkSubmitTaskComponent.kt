/*
 * Edits a Spark submit task, which holds only raw parameters taken from a RawParamsComponent on
 * the shared panel. Its own block gets no rows. It serves only as the visibility flag that
 * getValue checks, returning a task just while shown.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.SparkSubmitTask
import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel

class SparkSubmitTaskComponent(panel: MigPanel, defaultValue: SparkSubmitTask?) : UiComponent {

  private val paramsComponent = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), defaultValue?.parameters
                                                                                                     ?: listOf())

  private val block = MigBlock(panel)

  override fun getComponent(): MigBlock {
    paramsComponent.getComponent()

    return block
  }

  override fun getValue(): SparkSubmitTask? {
    // While hidden, no task is returned, even if parameters were entered.
    return if (block.isVisible) {
      SparkSubmitTask(paramsComponent.getValue())
    }
    else null
  }

  override fun setIsVisible(isVisible: Boolean) {
    // Both must change, since the parameters live in a separate block from the flag block.
    paramsComponent.setIsVisible(isVisible)
    block.isVisible = isVisible
  }

}
