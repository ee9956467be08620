/*
 * Edits a job's cron schedule with a type combo box (manual or scheduled), a cron expression field
 * and a time-zone picker. The cron field and time-zone picker sit in a sub-panel that is shown
 * only for the scheduled type. The constructor seeds all three from the given schedule, and
 * getComponent lays them out into the block. getValue turns the current selection back into a
 * schedule, or null when the job is manual.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.CronSchedule
import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import java.util.TimeZone
import javax.swing.JLabel
import javax.swing.JTextField
import kotlin.math.abs

class SchedulerComponent(panel: MigPanel, schedule: CronSchedule?) : UiComponent {
  private val typeField: ComboBox<Type>
  private val cronField: JTextField
  private val timeZoneField: ComboBox<TimeZoneItem>
  private val timeZones: List<TimeZoneItem>
  private val block: MigBlock = MigBlock(panel)
  // Created before the type listener is attached, since selecting an item notifies it
  private val cronPanel: MigPanel = MigPanel()

  init {
    typeField = ComboBox(Type.values()).apply {
      renderer = CustomListCellRenderer { it.value }
      // Swing also fires this for the deselected item, carrying the old type, but the selection
      // event comes last, so the panel ends up matching the new choice.
      addItemListener { event ->
        val scheduleType = event.item as Type
        updateVisibilityOfSchedule(scheduleType)
      }
      // Only an unpaused schedule opens as scheduled; no schedule, or a paused one, opens as
      // manual.
      item = if (schedule?.pauseStatus == UNPAUSED_STATUS) Type.SCHEDULED else Type.MANUAL
    }

    cronField = JTextField(schedule?.quartzCronExpression ?: "")

    // Display names look like "(GMT+5:30) Asia/Kolkata"
    timeZones = TimeZone.getAvailableIDs().map { timeZoneId ->
      val tz = TimeZone.getTimeZone(timeZoneId)
      // The raw offset leaves out daylight saving. Example: 19800000 ms gives 5 hours and 30
      // minutes, so "+5:30"; -12600000 ms gives -3 hours (integer division truncates toward zero)
      // and abs(-30) = 30, so "-3:30".
      val offsetInMillis = tz.rawOffset
      val offsetInHours = offsetInMillis / 1000 / 3600
      val offsetInMinutes = abs((offsetInMillis / 1000 % 3600 / 60))
      val name = String.format("(GMT%+d:%02d) %s", offsetInHours, offsetInMinutes, timeZoneId)
      TimeZoneItem(timeZoneId, name)
    }

    timeZoneField = ComboBox<TimeZoneItem>(timeZones.toTypedArray()).apply {
      renderer = CustomListCellRenderer { timeZoneItem -> timeZoneItem.name }
      // Without a matching id, the box keeps its default first entry.
      timeZones.firstOrNull { it.id == schedule?.timezoneId }?.let { item = it }
    }
  }


  override fun getComponent(): MigBlock {
    block.title(DbMessagesBundle.message("dialog.job.configuration.scheduler.title"))
    block.shortRow(DbMessagesBundle.message("dialog.job.configuration.scheduler.field.type"), typeField)
    cronPanel.add(JLabel(DbMessagesBundle.message("job.dialog.cron.label")), UiUtil.gapLeft)
    cronPanel.add(cronField, UiUtil.pushXGrowX)
    cronPanel.add(timeZoneField, UiUtil.wrap)
    block.block(cronPanel)
    // Applies the visibility for the initial type once the cron panel holds its fields.
    updateVisibilityOfSchedule(typeField.item)
    return block
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  override fun getValue(): CronSchedule? = when (typeField.item) {
    // Always writes the unpaused status, since a paused schedule is represented by choosing
    // manual, which yields no schedule at all.
    Type.SCHEDULED -> CronSchedule(cronField.text, (timeZoneField.selectedItem as? TimeZoneItem)?.id ?: "", UNPAUSED_STATUS)
    else -> null
  }

  private fun updateVisibilityOfSchedule(scheduleType: Type) {
    cronPanel.isVisible = scheduleType == Type.SCHEDULED
  }

  companion object {
    private const val UNPAUSED_STATUS = "UNPAUSED"
    private const val PAUSED_STATUS = "PAUSED"
  }
}
