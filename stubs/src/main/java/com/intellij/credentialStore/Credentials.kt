// Stand-in for the IDE host's credential store types: the key of a secret and the secret itself.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String, val userName: String? = null)

class Credentials(userName: String?, private val password: String?) {
  fun getPasswordAsString(): String? = password
}
