package com.jetbrains.bigdatatools.common.ui

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Renders each list item as the text [textOf] gives; a blank cell (of normal height) for null or empty text. */
class CustomListCellRenderer<T>(private val textOf: (T) -> String?) : ListCellRenderer<T> {
  private val base = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T?, index: Int, isSelected: Boolean,
                                            cellHasFocus: Boolean): Component =
    base.getListCellRendererComponent(list, value?.let(textOf)?.ifEmpty { null } ?: " ", index, isSelected, cellHasFocus)
}
