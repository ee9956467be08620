// Stand-in for the IDE host's JB* Swing components (JBList, JBScrollPane, JBTabbedPane, JBRadioButton, CheckBox): plain Swing.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JCheckBox
import javax.swing.JList
import javax.swing.JRadioButton
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.ListModel

open class JBList<E>(model: ListModel<E>) : JList<E>(model)

open class JBScrollPane(view: Component) : JScrollPane(view)

open class JBTabbedPane : JTabbedPane()

open class JBRadioButton(text: String) : JRadioButton(text)

open class CheckBox(text: String, selected: Boolean = false) : JCheckBox(text, selected)
