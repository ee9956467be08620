// Stand-in for the IDE host's Disposable: something that frees its resources once, through Disposer.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
