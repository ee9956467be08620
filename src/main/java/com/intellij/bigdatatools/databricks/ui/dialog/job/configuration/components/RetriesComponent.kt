/*
 * Shows the job retry policy as editable fields and turns them back into a JobRetryPolicy. The
 * fields are filled from the default policy at construction, getComponent lays them out under a
 * title, and getValue reads their current values.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.JobRetryPolicy
import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JCheckBox

class RetriesComponent(panel: MigPanel, default: JobRetryPolicy) : UiComponent {
  private val maxRetriesField: IntegerField = IntegerField().also {
    it.value = default.maxRetries
  }
  private val minRetryIntervalField: IntegerField = IntegerField().also {
    // The interval is in milliseconds, as the model field and the label key show.
    it.value = default.minRetryIntervalMillis
  }
  private val retryOnTimeout: JCheckBox = CheckBox(DbMessagesBundle.message("dialog.job.configuration.retry.policy.field.checkbox.retries.on.timeout"),
                                                   default.retryOnTimeout)
  private val block: MigBlock

  init {
    // The block is bound to the panel here but stays empty until getComponent adds its rows.
    block = MigBlock(panel)
  }

  override fun getComponent(): MigBlock {
    // The title, the two short numeric rows and then the checkbox spanning the row are added in
    // that order.
    block.title(DbMessagesBundle.message("dialog.job.configuration.retry.policy.title"))

    block.shortRow(DbMessagesBundle.message("dialog.job.configuration.retry.policy.field.max.retries"), maxRetriesField)
    block.shortRow(DbMessagesBundle.message("dialog.job.configuration.retry.policy.field.wait.min.ms"), minRetryIntervalField)
    block.add(retryOnTimeout, UiUtil.spanXWrap)
    return block
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  /**
   * Builds a new policy from the current widget state on each call. Unlike the notebook component,
   * this never returns null, even when the block is hidden.
   */
  override fun getValue(): JobRetryPolicy =
    JobRetryPolicy(maxRetries = maxRetriesField.value, minRetryIntervalMillis = minRetryIntervalField.value,
                           retryOnTimeout = retryOnTimeout.isSelected)


}
