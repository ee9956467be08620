// Stand-in for the IDE host's settings groups: the configurables of plugin.xml, made anew for each dialog.
package com.intellij.ide.actions

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import java.util.Collections
import java.util.WeakHashMap

object ShowSettingsUtilImpl {
  private val ids = Collections.synchronizedMap(WeakHashMap<Configurable, String>())

  /** `<applicationConfigurable>` and (with a project) `<projectConfigurable>` entries: `instance`, `id`, `displayName`. */
  @JvmStatic
  fun getConfigurableGroups(project: Project?, withIdeSettings: Boolean): List<ConfigurableGroup> {
    val entries = PluginXml.extensions("com.intellij.applicationConfigurable").filter { withIdeSettings } +
                  PluginXml.extensions("com.intellij.projectConfigurable").filter { project != null }
    val configurables = entries.mapNotNull { entry ->
      val args = if (project != null) arrayOf<Any>(project) else emptyArray()
      entry["instance"]?.let { PluginXml.instantiate<Configurable>(it, *args) }?.also { ids[it] = entry["id"] ?: it.javaClass.name }
    }
    return listOf(ConfigurableGroup("Settings", configurables))
  }

  fun idOf(configurable: Configurable): String? = ids[configurable]
}
