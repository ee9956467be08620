/*
 * Binds one text setting through getter and setter lambdas. The typed text is trimmed both when
 * written and when compared, so "  a " saves as "a" and equals a stored "a". A required field
 * refuses text that is empty or only spaces.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JTextField

/** A text field over one string setting; a [required] one refuses an empty value. */
class StringNamedField(key: ModificationKey,
                       private val getter: (ConnectionData) -> String,
                       private val setter: (ConnectionData, String) -> Unit,
                       private val required: Boolean = false) : WrappedComponent<ConnectionData>(key.label) {
  override val component = JTextField(30)

  override fun reset(conn: ConnectionData) {
    component.text = getter(conn)
  }

  override fun apply(conn: ConnectionData) = setter(conn, component.text.trim())

  override fun isModified(conn: ConnectionData) = getter(conn) != component.text.trim()

  /**
   * The isBlank check means a field of only spaces fails, even though trimming would have saved it
   * as empty.
   */
  override fun validate(): String? =
    if (required && component.text.isBlank()) MessagesBundle.message("settings.field.empty", label) else null
}
