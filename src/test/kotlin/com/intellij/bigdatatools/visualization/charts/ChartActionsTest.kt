/*
 * Exercises the chart actions and the charts settings page on a ChartPage built from SALES and
 * sized 400 by 300. Each action gets an event whose project key is answered directly; all other
 * keys come from the chart component's data context. update runs first so that the presentation
 * reflects the chart's state. Mouse gestures are dispatched straight to the chart, and
 * TestDialogManager answers are cleared after every test.
 */
package com.intellij.bigdatatools.visualization.charts

import com.intellij.bigdatatools.visualization.charts.actions.ExportChartToPngAction
import com.intellij.bigdatatools.visualization.charts.actions.FitChartAction
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartApplicationSettings
import com.intellij.ide.DataManager
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.options.ex.ConfigurableVisitor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JCheckBox
import javax.swing.SwingUtilities

class ChartActionsTest {
  private val project = Project("charts", null)
  /**
   * JUnit makes a new instance for each test, so zoom and settings state on this page does not
   * carry over.
   */
  private val page = ChartPage().apply {
    assignDataFrame(csv(SALES))
    chart.setSize(400, 300)
    // Lays the chart out, as showing it would.
    chart.paint(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics())
  }

  private fun event(action: AnAction): AnActionEvent {
    val context = DataManager.getDataContext(page.chart)
    // The presentation is cloned, so update's enabled state lands on the copy and not on the
    // action's template.
    return AnActionEvent.createFromDataContext("test", action.templatePresentation.clone()) {
      if (CommonDataKeys.PROJECT.`is`(it)) project else context.getData(it)
    }.also { action.update(it) }
  }

  /**
   * The default modifiers hold Shift, while drag passes its own modifiers to every step.
   */
  private fun mouse(id: Int, x: Int, y: Int, modifiers: Int = InputEvent.SHIFT_DOWN_MASK) =
    page.chart.dispatchEvent(MouseEvent(page.chart, id, 0L, modifiers, x, y, 1, false))

  private fun drag(modifiers: Int) {
    // The press at (120, 40) and the release at (250, 150) span a rectangle inside the 400 by 300
    // chart.
    mouse(MouseEvent.MOUSE_PRESSED, 120, 40, modifiers)
    mouse(MouseEvent.MOUSE_DRAGGED, 250, 150, modifiers)
    mouse(MouseEvent.MOUSE_RELEASED, 250, 150, modifiers)
  }

  @AfterEach
  fun clearAnswers() {
    TestDialogManager.setTestDialog(null)
    TestDialogManager.setTestInputDialog(null)
  }

  @Test
  fun `shift-drag zooms and fit resets`() {
    val fit = FitChartAction()
    // Fit is disabled while no axis is zoomed.
    assertFalse(event(fit).presentation.isEnabled)
    // Without Shift, the drag leaves every axis at its initial range.
    drag(0)
    assertTrue(page.chart.axes.all { it.range == it.initialRange })

    drag(InputEvent.SHIFT_DOWN_MASK)
    val x = page.chart.axes.first { it.isHorizontal }
    // With Shift held, the horizontal range shrinks from both ends to the dragged span.
    assertTrue(x.range.min > x.initialRange.min && x.range.max < x.initialRange.max)
    assertTrue(page.chart.axes.all { it.range != it.initialRange })

    val e = event(fit)
    assertTrue(e.presentation.isEnabled)
    fit.actionPerformed(e)
    assertTrue(page.chart.axes.all { it.range == it.initialRange })
    // Fit is disabled again once every axis is back at its initial range.
    assertFalse(event(fit).presentation.isEnabled)
  }

  @Test
  fun `export writes the chart to the chosen file`(@TempDir dir: File) {
    val file = File(dir, "chart.png")
    // The input dialog's answer serves as the path the user picked.
    TestDialogManager.setTestInputDialog { file.path }
    val export = ExportChartToPngAction()
    export.actionPerformed(event(export))
    val image = ImageIO.read(file)
    assertEquals(400, image.width)
    assertEquals(300, image.height)
    // The mask drops the alpha byte, so the corner pixel must be plain white, which shows the
    // export paints a background.
    assertEquals(0xFFFFFF, image.getRGB(1, 1) and 0xFFFFFF)
  }

  @Test
  fun `a cancelled export writes nothing and a failed one shows an error`(@TempDir dir: File) {
    val export = ExportChartToPngAction()
    // A null answer from the input dialog counts as a cancelled export.
    TestDialogManager.setTestInputDialog { null }
    export.actionPerformed(event(export))
    assertEquals(0, dir.list()!!.size)

    val errors = mutableListOf<String>()
    TestDialogManager.setTestDialog { errors += it; Messages.OK }
    // The missing directory does not exist, so writing to this path fails.
    TestDialogManager.setTestInputDialog { File(dir, "missing/chart.png").path }
    export.actionPerformed(event(export))
    // Waiting for an empty task on the event dispatch thread lets any error message queued there
    // earlier appear before the errors are counted.
    SwingUtilities.invokeAndWait {}
    assertEquals(1, errors.size)
    assertNotEquals(0, errors.single().length)
  }

  @Test
  fun `the charts settings page hides or shows the axis titles on apply`() {
    // The page Chart Settings opens on.
    val settings = ConfigurableVisitor.findById("Settings.Inlays.Charts", ShowSettingsUtilImpl.getConfigurableGroups(project, true))!!
    // The first child of the page's component is taken to be the show-titles checkbox.
    val showTitles = settings.createComponent()!!.getComponent(0) as JCheckBox
    // reset loads the stored settings into the form, so isModified compares the unticked box
    // against them.
    settings.reset()
    showTitles.isSelected = false
    assertTrue(settings.isModified())
    try {
      settings.apply()
      assertFalse(page.chart.axesSettings.showTitles)
      // A freshly made ChartPage also sees the applied value, so the setting is stored
      // application-wide and not only on open charts.
      assertFalse(ChartPage().settings.axesSettings.showTitles)

      showTitles.isSelected = true
      settings.apply()
      assertTrue(page.chart.axesSettings.showTitles)
    }
    finally {
      // Restoring default axes settings lets later tests and pages start from the defaults.
      ChartApplicationSettings.getInstance().axesSettings = AxesSettings()
    }
  }
}
