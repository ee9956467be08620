// Stand-in for the IDE host's Language: a language id for editor fields.
package com.intellij.lang

open class Language(val id: String)
