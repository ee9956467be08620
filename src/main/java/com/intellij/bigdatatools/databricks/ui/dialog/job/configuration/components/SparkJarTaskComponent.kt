/*
 * Edits a Spark JAR task with a main class field plus a raw parameter list handled by a separate
 * RawParamsComponent built on the same panel. Visibility doubles as selection: getValue returns a
 * task only while the block is shown. setIsVisible toggles both parts together so they never
 * disagree.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.SparkJarTask
import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JTextField

class SparkJarTaskComponent(panel: MigPanel, defaultValue: SparkJarTask?) : UiComponent {

  private val mainClassNameField = JTextField(defaultValue?.mainClassName)
  private val paramsComponent = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), defaultValue?.parameters
                                                                                                     ?: listOf())

  private val block = MigBlock(panel)

  override fun getComponent(): MigBlock {
    block.row(DbMessagesBundle.message("job.configuration.jar.main_class"), mainClassNameField)
    // Its returned block is discarded; only the panel passed to both constructors links the two.
    paramsComponent.getComponent()

    return block
  }

  override fun getValue(): SparkJarTask? {
    // A hidden block means this task type is not in use, so null is returned and the entered
    // fields are ignored.
    return if (block.isVisible) {
      SparkJarTask(mainClassName = mainClassNameField.text, parameters = paramsComponent.getValue())
    }
    else null
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
    paramsComponent.setIsVisible(isVisible)
  }


}
