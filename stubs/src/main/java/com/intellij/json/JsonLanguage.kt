// Stand-in for the IDE host's JSON language.
package com.intellij.json

import com.intellij.lang.Language

class JsonLanguage private constructor() : Language("JSON") {
  companion object {
    @JvmField
    val INSTANCE = JsonLanguage()
  }
}
