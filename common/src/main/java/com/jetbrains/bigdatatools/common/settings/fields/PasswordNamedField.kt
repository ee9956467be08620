/*
 * Edits a secret that is never held in ConnectionData. Every read and write goes straight to the
 * password store. When applied, an empty field removes the stored secret. A missing secret reads
 * as empty, so a missing secret and an empty field count as unchanged.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JPasswordField

/** A password field over the secret [holder] keeps for a connection. */
class PasswordNamedField(key: ModificationKey, private val holder: CredentialsHolder) : WrappedComponent<ConnectionData>(key.label) {
  override val component = JPasswordField(30)

  override fun reset(conn: ConnectionData) {
    component.text = CredentialsHolder.getSecret(conn, holder.key).orEmpty()
  }

  override fun apply(conn: ConnectionData) = CredentialsHolder.setSecret(conn, holder.key, String(component.password))

  override fun isModified(conn: ConnectionData) = CredentialsHolder.getSecret(conn, holder.key).orEmpty() != String(component.password)
}
