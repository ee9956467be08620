// Stand-in for the IDE host's settings dialog: the pages listed on the left, the chosen page on the right, OK / Cancel / Apply.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.ide.IdeBundle
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.KeyboardFocusManager
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane

class SettingsDialog(groups: List<ConfigurableGroup>, toSelect: Configurable?) {
  private val pages = groups.flatMap { it.configurables }
  private val components = HashMap<Configurable, JComponent>()
  private val dialog = JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow, IdeBundle.message("settings.title"))
  private val list = JList(pages.map { it.getDisplayName() }.toTypedArray())
  private val content = JPanel(BorderLayout())

  init {
    list.addListSelectionListener { if (!it.valueIsAdjusting) select(pages.getOrNull(list.selectedIndex)) }
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton(IdeBundle.message("button.ok")).apply { addActionListener { if (apply()) close() } })
    buttons.add(JButton(IdeBundle.message("button.cancel")).apply { addActionListener { close() } })
    buttons.add(JButton(IdeBundle.message("button.apply")).apply { addActionListener { apply() } })
    dialog.contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(list).apply { preferredSize = Dimension(200, 0) }, content), BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.isModal = true
    dialog.size = Dimension(900, 600)
    list.selectedIndex = maxOf(0, pages.indexOf(toSelect))
  }

  private fun select(page: Configurable?) {
    content.removeAll()
    page?.let { content.add(components.getOrPut(it) { (it.createComponent() ?: JPanel()).also { _ -> it.reset() } }) }
    content.revalidate()
    content.repaint()
  }

  private fun apply(): Boolean = try {
    components.keys.filter { it.isModified() }.forEach { it.apply() }
    true
  }
  catch (e: ConfigurationException) {
    JOptionPane.showMessageDialog(dialog, e.message, IdeBundle.message("settings.title"), JOptionPane.ERROR_MESSAGE)
    false
  }

  private fun close() {
    dialog.dispose()
    components.keys.forEach { it.disposeUIResources() }
  }

  fun show() {
    dialog.setLocationRelativeTo(dialog.owner)
    dialog.isVisible = true
  }
}

class SettingsDialogFactory private constructor() {
  /**
   * The project and the filter are ignored, while the IDE's dialog opens with the filter in its
   * search field.
   */
  fun create(project: Project?, groups: List<ConfigurableGroup>, configurable: Configurable?, filter: String?): SettingsDialog =
    SettingsDialog(groups, configurable)

  companion object {
    private val instance = SettingsDialogFactory()

    @JvmStatic
    fun getInstance(): SettingsDialogFactory = instance
  }
}
