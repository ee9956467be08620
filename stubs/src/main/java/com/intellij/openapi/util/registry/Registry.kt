// Stand-in for the IDE host's registry: boolean flags kept in memory, off unless set.
package com.intellij.openapi.util.registry

import java.util.concurrent.ConcurrentHashMap

class RegistryValue internal constructor() {
  @Volatile
  private var value = false

  fun asBoolean(): Boolean = value

  fun setValue(value: Boolean) {
    this.value = value
  }
}

object Registry {
  private val values = ConcurrentHashMap<String, RegistryValue>()

  @JvmStatic
  fun get(key: String): RegistryValue = values.getOrPut(key) { RegistryValue() }

  @JvmStatic
  fun `is`(key: String): Boolean = get(key).asBoolean()
}
