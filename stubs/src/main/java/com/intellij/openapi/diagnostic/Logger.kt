// Stand-in for the IDE host's Logger: over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(name: String) {
  private val log = java.util.logging.Logger.getLogger(name)

  fun info(message: String) = log.info(message)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)
  /**
   * Only logs at SEVERE; the IDE also reports it as an internal error.
   */
  fun error(message: String, t: Throwable? = null) = log.log(Level.SEVERE, message, t)

  companion object {
    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = Logger(cls.name)
  }
}
