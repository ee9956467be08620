// Stand-in for the IDE host's Project: a name, a folder, project services; disposed when its window closes.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceContainer

open class Project(val name: String, val basePath: String?) : Disposable {
  private val services = ServiceContainer(this)

  fun <T : Any> getService(serviceClass: Class<T>): T = services.getService(serviceClass)

  override fun dispose() {}

  override fun toString() = "Project($name)"
}

interface DumbAware
