// Stand-in for the IDE host's own texts (messages/IdeBundle.properties).
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle("messages.IdeBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
