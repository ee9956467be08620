package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlinx.coroutines.CoroutineScope

/**
 * The secret [key] of a connection, kept in the host's password store under the connection's
 * innerId. The form's disposable and scope are taken for a store that loads slowly; this one does not.
 */
class CredentialsHolder(val connectionData: ConnectionData,
                        val key: String,
                        @Suppress("unused") uiDisposable: Disposable,
                        @Suppress("unused") coroutineScope: CoroutineScope) {
  companion object {
    private fun attributes(conn: ConnectionData, key: String) = CredentialAttributes("connection:${conn.innerId}", key)

    fun getSecret(conn: ConnectionData, key: String): String? =
      PasswordSafe.instance.get(attributes(conn, key))?.getPasswordAsString()

    /** An empty or null value removes the secret. */
    fun setSecret(conn: ConnectionData, key: String, value: String?) =
      PasswordSafe.instance.set(attributes(conn, key), value?.takeIf { it.isNotEmpty() }?.let { Credentials(key, it) })
  }
}
