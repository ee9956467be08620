/*
 * Presents a data model's entries as combo box items. A listener registered on construction
 * rebuilds the list on each change, optionally with a leading null item, and dispose unregisters
 * it.
 */
package com.intellij.bigdatatools.databricks.data

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import javax.swing.AbstractListModel
import javax.swing.ComboBoxModel

/** The entries of a data model as combo box items, following its changes; with null allowed, a null item comes first. */
class ObjectComboBoxModel<T : Any>(private val model: ObjectDataModel<T>) : AbstractListModel<T?>(), ComboBoxModel<T?>, Disposable {
  private var allowNull = false
  /**
   * The null item appears only after setAllowNullValue(true) runs the listener.
   */
  private var items: List<T?> = model.entries
  /**
   * Never checked against items, so a selection is kept even when a rebuild drops that entry.
   */
  private var selected: Any? = null
  private val listener: () -> Unit = {
    items = (if (allowNull) listOf(null) else emptyList<T?>()) + model.entries
    fireContentsChanged(this, -1, -1)
  }

  init {
    model.addListener(listener)
  }

  fun setAllowNullValue(allow: Boolean) {
    allowNull = allow
    listener()
  }

  override fun getSize() = items.size
  override fun getElementAt(index: Int) = items[index]
  override fun getSelectedItem() = selected

  override fun setSelectedItem(item: Any?) {
    selected = item
    fireContentsChanged(this, -1, -1)
  }

  override fun dispose() {
    model.removeListener(listener)
  }
}
