// Stand-in for the IDE host's extension points: the `implementation` classes registered in plugin.xml, created once.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXml
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = cache.getOrPut(name) {
      PluginXml.extensions(name).mapNotNull { it["implementation"] }.mapNotNull { createExtension<T>(it) }
    } as List<T>

  companion object {
    private val cache = ConcurrentHashMap<String, List<Any>>()

    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)

    /** Creates one extension, or null when it declares itself not applicable. */
    private fun <T : Any> createExtension(className: String): T? =
      try {
        PluginXml.instantiate<T>(className)
      }
      catch (e: java.lang.reflect.InvocationTargetException) {
        if (e.targetException is ExtensionNotApplicableException) null else throw e.targetException
      }
  }
}
