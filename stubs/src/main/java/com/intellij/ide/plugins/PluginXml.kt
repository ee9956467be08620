// Stand-in for the IDE host's plug-in descriptor loading: reads every META-INF/plugin.xml on the class path once.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class PluginDescriptor(val pluginId: PluginId, val name: String?, val version: String?, val changeNotes: String?)

/** The loaded plug-ins. */
object PluginManagerCore {
  @JvmStatic
  fun getPlugin(id: PluginId): PluginDescriptor? = PluginXml.plugins.firstOrNull { it.pluginId == id }

  @JvmStatic
  fun isPluginInstalled(id: PluginId): Boolean = getPlugin(id) != null
}

object PluginXml {
  private val roots: List<Element> by lazy {
    val factory = DocumentBuilderFactory.newInstance()
    PluginXml::class.java.classLoader.getResources("META-INF/plugin.xml").toList().map { url ->
      url.openStream().use { factory.newDocumentBuilder().parse(it).documentElement }
    }
  }

  val plugins: List<PluginDescriptor> by lazy {
    roots.map { PluginDescriptor(PluginId.getId(text(it, "id") ?: ""), text(it, "name"), text(it, "version"), text(it, "change-notes")) }
  }

  /** The attributes of each `<extensions>` entry, by extension point (`ns.name`). */
  private val extensions: Map<String, List<Map<String, String>>> by lazy {
    roots.flatMap { children(it, "extensions") }.flatMap { section ->
      children(section, null).map { e ->
        "${section.getAttribute("defaultExtensionNs")}.${e.tagName}" to
          (0 until e.attributes.length).associate { e.attributes.item(it).nodeName to e.attributes.item(it).nodeValue }
      }
    }.groupBy({ it.first }, { it.second })
  }

  /** The `<actions>` children of every descriptor, in document order. */
  val actions: List<Element> by lazy { roots.flatMap { children(it, "actions") }.flatMap { children(it, null) } }

  /** The entries of the extension point `ns.name`, e.g. `com.intellij.postStartupActivity`. */
  fun extensions(qualifiedName: String): List<Map<String, String>> = extensions[qualifiedName].orEmpty()

  /** Creates a class the descriptor names, through its no-argument constructor or one taking [args]. */
  fun <T> instantiate(className: String, vararg args: Any): T {
    val cls = Class.forName(className, true, PluginXml::class.java.classLoader)
    val ctor = cls.declaredConstructors.firstOrNull { it.parameterCount == args.size && args.indices.all { i -> it.parameterTypes[i].isInstance(args[i]) } }
               ?: cls.getDeclaredConstructor()
    ctor.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return (if (ctor.parameterCount == 0) ctor.newInstance() else ctor.newInstance(*args)) as T
  }

  fun children(parent: Element, tag: String?): List<Element> {
    val nodes = parent.childNodes
    return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
  }

  private fun text(root: Element, tag: String): String? = children(root, tag).firstOrNull()?.textContent?.trim()
}
