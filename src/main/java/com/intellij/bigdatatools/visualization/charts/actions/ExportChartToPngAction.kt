/*
 * Lets the user save the chart found in the action's data context as a PNG file they choose. The
 * action is visible and enabled only when the context holds a chart, and performing it also needs
 * a project. A save dialog limited to the png extension asks for the target file. An image the
 * size of the chart's current width and height is created, chart.paint draws into it, and the
 * result is written to that file. Any exception while drawing or writing is shown in an error
 * dialog scheduled with invokeLater.
 */
package com.intellij.bigdatatools.visualization.charts.actions

import com.intellij.bigdatatools.visualization.charts.core.CHART_KEY
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.ImageUtil
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class ExportChartToPngAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.getData(CHART_KEY) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val currentChart = e.getData(CHART_KEY) ?: return
    val project = e.project ?: return
    saveAsImage(currentChart, project)
  }

  private fun saveAsImage(chart: Chart, project: Project) {
    val descriptor = FileSaverDescriptor(ChartMessagesBundle.message("action.Charts.ExportChartToPng.text"), "", "png")
    val dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project)
    // A null result means no file was chosen, so nothing is drawn or written.
    val fileWrapper = dialog.save(null, null) ?: return

    ApplicationManager.getApplication().runWriteAction {
      try {
        // TYPE_3BYTE_BGR has no alpha channel, so the saved PNG carries no transparency.
        val paintImage = ImageUtil.createImage(chart.width, chart.height, BufferedImage.TYPE_3BYTE_BGR)
        val g2d = paintImage.createGraphics()
        chart.paint(g2d)
        // The graphics context is released before writing, once painting into the image has
        // finished.
        g2d.dispose()

        ImageIO.write(paintImage, "PNG", fileWrapper.getFile())
      }
      catch (e: Exception) {
        ApplicationManager.getApplication().invokeLater {
          Messages.showErrorDialog(project, e.message, ChartMessagesBundle.message("chart.exportFailed"))
        }
      }

    }
  }
}
