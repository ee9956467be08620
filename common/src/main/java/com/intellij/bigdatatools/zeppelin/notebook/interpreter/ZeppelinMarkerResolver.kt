package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import java.util.concurrent.ConcurrentHashMap

/**
 * Maps a cell's interpreter marker (`%sql` gives "sql", no marker gives "") to a language id, one
 * map per interpreter configuration and optional scope.
 */
object ZeppelinMarkerResolver {
  private val maps = ConcurrentHashMap<Pair<String, String?>, Map<String, String>>()

  /** Sets the map of configId and scope; true when it differs from the one it replaces. */
  fun addExistedInterpreters(interpreterToLanguage: Map<String, String>, configId: String, scope: String?): Boolean =
    maps.put(configId to scope, interpreterToLanguage) != interpreterToLanguage

  fun clearInterpreters(configId: String, scope: String?) {
    maps.remove(configId to scope)
  }

  fun resolve(marker: String, configId: String): String? = maps[configId to null]?.get(marker)
}
