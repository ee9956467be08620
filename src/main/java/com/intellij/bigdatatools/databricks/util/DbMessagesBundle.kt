/*
 * Resolves UI texts by key from the messages.DbMessagesBundle resource bundle and fills in the
 * given parameters.
 */
package com.intellij.bigdatatools.databricks.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.DbMessagesBundle"

object DbMessagesBundle : DynamicBundle(BUNDLE) {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
