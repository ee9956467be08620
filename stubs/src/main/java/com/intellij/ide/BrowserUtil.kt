// Stand-in for the IDE host's BrowserUtil: no network here, so the address is recorded and printed.
package com.intellij.ide

object BrowserUtil {
  val opened = java.util.concurrent.CopyOnWriteArrayList<String>()

  @JvmStatic
  fun browse(url: String) {
    opened += url
    println("Open in browser: $url")
  }

  @JvmStatic
  fun open(url: String) = browse(url)
}
