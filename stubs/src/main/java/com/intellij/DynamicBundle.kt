// Stand-in for the IDE host's message bundle base: texts from a properties bundle, formatted by MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, javaClass.classLoader) }

  fun getMessage(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
