// Stand-in for the IDE host's lookup of a settings page by id.
package com.intellij.openapi.options.ex

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup

object ConfigurableVisitor {
  @JvmStatic
  fun findById(id: String, groups: List<ConfigurableGroup>): Configurable? =
    groups.flatMap { it.configurables }.firstOrNull { ShowSettingsUtilImpl.idOf(it) == id }
}
