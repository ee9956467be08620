package com.intellij.bigdatatools.visualization.charts.example

import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import java.io.File
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** Shows a CSV file (the first argument, by default examples/sales.csv) as a chart page with its toolbar. */
fun main(args: Array<String>) {
  val file = File(args.firstOrNull() ?: "examples/sales.csv")
  val dataFrame = file.reader().use { DataFrame.readCsv(it) }
  SwingUtilities.invokeLater {
    val page = ChartPage()
    page.addToolbar()
    page.assignDataFrame(dataFrame)
    val project = Project("charts", file.absoluteFile.parent)
    val frame = JFrame(ChartMessagesBundle.message("example.title", file.name))
    // The actions that save or open settings take the project from the window.
    DataManager.registerDataProvider(frame.rootPane) { if (CommonDataKeys.PROJECT.`is`(it)) project else null }
    frame.contentPane.add(page.component)
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    frame.pack()
    frame.setLocationRelativeTo(null)
    frame.isVisible = true
  }
}
