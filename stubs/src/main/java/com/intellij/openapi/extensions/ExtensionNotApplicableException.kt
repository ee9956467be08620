// Stand-in for the IDE host's signal, thrown from an extension's constructor, that the extension is to be skipped.
package com.intellij.openapi.extensions

class ExtensionNotApplicableException private constructor() : RuntimeException(null, null, false, false) {
  companion object {
    private val INSTANCE = ExtensionNotApplicableException()

    @JvmStatic
    fun create(): ExtensionNotApplicableException = INSTANCE
  }
}
