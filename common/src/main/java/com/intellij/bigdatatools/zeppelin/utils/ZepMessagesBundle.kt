/*
 * Looks up localized UI strings by key in the messages.ZepMessagesBundle resource bundle.
 */
package com.intellij.bigdatatools.zeppelin.utils

import com.intellij.DynamicBundle

object ZepMessagesBundle : DynamicBundle("messages.ZepMessagesBundle") {
  fun message(key: String, vararg params: Any?) = getMessage(key, *params)
}
