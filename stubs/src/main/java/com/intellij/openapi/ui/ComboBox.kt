// Stand-in for the IDE host's ComboBox: a JComboBox with an `item` property for the selected item.
package com.intellij.openapi.ui

import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

open class ComboBox<E>(model: ComboBoxModel<E>) : JComboBox<E>(model) {
  constructor(items: Array<E>) : this(DefaultComboBoxModel(items))

  @Suppress("UNCHECKED_CAST")
  var item: E
    get() = selectedItem as E
    set(value) {
      selectedItem = value
    }
}
