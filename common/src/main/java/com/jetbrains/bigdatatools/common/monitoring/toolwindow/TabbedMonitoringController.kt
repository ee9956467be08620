/*
 * In init, adds one tab per titled table controller, in list order, and registers each controller
 * for disposal with this one, so disposing the tabs also disposes their tables.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTabbedPane
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import javax.swing.JComponent

/** Tabs of tables, one for each of [getTabsControllers]. Subclasses call [init] once their fields are set. */
abstract class TabbedMonitoringController(val project: Project) : ComponentController {
  private val tabs = JBTabbedPane()

  abstract fun getTabsControllers(): List<Pair<String, AbstractTableController<out RemoteInfo>>>

  protected fun init() {
    getTabsControllers().forEach { (title, controller) ->
      Disposer.register(this, controller)
      // Reading component needs the controller's own init to have run already, since its panel is
      // lateinit.
      tabs.addTab(title, controller.component)
    }
  }

  override fun getComponent(): JComponent = tabs

  override fun dispose() {}
}
