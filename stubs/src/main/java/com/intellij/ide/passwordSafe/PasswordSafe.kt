// Stand-in for the IDE host's PasswordSafe: secrets kept in memory for the session.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe private constructor() {
  private val store = ConcurrentHashMap<CredentialAttributes, Credentials>()

  fun get(attributes: CredentialAttributes): Credentials? = store[attributes]

  fun set(attributes: CredentialAttributes, credentials: Credentials?) {
    if (credentials == null) store.remove(attributes) else store[attributes] = credentials
  }

  companion object {
    @JvmStatic
    val instance = PasswordSafe()
  }
}
