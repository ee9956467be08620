/*
 * Resolves localized message keys from the messages.MessagesBundle resource bundle.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.DynamicBundle

object MessagesBundle : DynamicBundle("messages.MessagesBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
