// Stand-in for the IDE host's minimap service: the editors here draw no minimap, so refreshing them has nothing to do.
package com.intellij.ide.minimap

class MinimapService private constructor() {
  fun updateAllEditors() {}

  companion object {
    private val instance = MinimapService()

    @JvmStatic
    fun getInstance(): MinimapService = instance
  }
}
