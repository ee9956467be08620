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

  /** With a project, the `<projectConfigurable instance id>` entries (plugin.xml has no application ones). */
  @JvmStatic
  fun getConfigurableGroups(project: Project?, withIdeSettings: Boolean): List<ConfigurableGroup> {
    val configurables = project?.let { p ->
      PluginXml.extensions("com.intellij.projectConfigurable").map { PluginXml.instantiate<Configurable>(it["instance"]!!, p).also { c -> ids[c] = it["id"]!! } }
    }
    return listOf(ConfigurableGroup(configurables.orEmpty()))
  }

  fun idOf(configurable: Configurable): String? = ids[configurable]
}
