/*
 * Binds a connection's tunnel switch and address to the form. The checkbox turns the address field
 * on and off. Apply writes the switch and the trimmed address. The address is required only while
 * the switch is on.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JTextField

/** The SSH tunnel of a connection: a switch and the "user@host:port" to go through. */
class TunnelField : WrappedComponent<ConnectionData>(MessagesBundle.message("settings.tunnel.label")) {
  private val enabled = JCheckBox(MessagesBundle.message("settings.tunnel.label"))
  private val address = JTextField(30)

  override val component = JPanel(BorderLayout(8, 0)).apply {
    add(enabled, BorderLayout.WEST)
    add(address, BorderLayout.CENTER)
  }

  init {
    // The listener keeps the address enabled only while the box is checked.
    enabled.addItemListener { address.isEnabled = enabled.isSelected }
  }

  override fun reset(conn: ConnectionData) {
    enabled.isSelected = conn.isTunnelEnabled
    address.text = conn.tunnel
    // Set directly because setting isSelected to the value it already has fires no item event,
    // which would leave the address in the wrong state.
    address.isEnabled = conn.isTunnelEnabled
  }

  override fun apply(conn: ConnectionData) {
    conn.isTunnelEnabled = enabled.isSelected
    conn.tunnel = address.text.trim()
  }

  /**
   * The address is compared after trimming, so trailing spaces do not count as a change.
   */
  override fun isModified(conn: ConnectionData) = conn.isTunnelEnabled != enabled.isSelected || conn.tunnel != address.text.trim()

  override fun validate(): String? =
    if (enabled.isSelected && address.text.isBlank()) MessagesBundle.message("settings.field.empty", label) else null
}
