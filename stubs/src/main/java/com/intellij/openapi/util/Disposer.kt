// Stand-in for the IDE host's Disposer: a tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) = synchronized(this) {
    // Registering a disposable to itself is silently ignored in this stub, unlike the IDE host's
    // Disposer, which throws.
    if (parent === child) return@synchronized
    children.values.forEach { it.remove(child) }
    children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  @JvmStatic
  fun newDisposable(name: String = ""): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = "Disposable($name)"
  }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.values.forEach { it.remove(disposable) }
      children.remove(disposable).orEmpty().reversed()
    }
    kids.forEach { dispose(it) }
    disposable.dispose()
  }
}
