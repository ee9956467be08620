// Stand-in for the IDE host's service container: one instance a class, created on first request.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml

open class ServiceContainer(private val serviceTag: String, private vararg val args: Any) {
  private val services = HashMap<Class<*>, Any>()

  /** plugin.xml `<applicationService serviceInterface=... serviceImplementation=...>` picks the class; else the class itself. */
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val implementation = PluginXml.extensions("com.intellij.$serviceTag")
                           .firstOrNull { it["serviceInterface"] == serviceClass.name }?.get("serviceImplementation") ?: serviceClass.name
    val service = serviceClass.cast(PluginXml.instantiate(implementation, *args))
    services[serviceClass] = service
    service
  }
}

inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> com.intellij.openapi.project.Project.service(): T = getService(T::class.java)
