// Stand-in for the IDE host's settings pages: Configurable, their group, and the error an apply() may throw.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
  fun isModified(): Boolean
  fun apply()
  fun reset() {}
  fun disposeUIResources() {}
}

class ConfigurableGroup(val configurables: List<Configurable>)

class ConfigurationException(message: String?) : Exception(message)
