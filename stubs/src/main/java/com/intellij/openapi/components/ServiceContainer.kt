// Stand-in for the IDE host's service container: one instance a class, created on first request.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml

open class ServiceContainer(private vararg val args: Any) {
  private val services = HashMap<Class<*>, Any>()

  /** The services of plugin.xml name their implementation class only, so the requested class is the one created. */
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services.getOrPut(serviceClass) { PluginXml.instantiate(serviceClass.name, *args) })
  }
}

inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)
