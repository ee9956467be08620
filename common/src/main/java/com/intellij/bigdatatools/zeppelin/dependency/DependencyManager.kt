package com.intellij.bigdatatools.zeppelin.dependency

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/** A library of an interpreter, [status] as the interpreter reports it. */
data class Dependency(val name: String, val status: String, val source: Any?)

/** The libraries of an interpreter; [dependencies] is the last known list, announced to [listeners]. */
abstract class DependencyManager : Disposable {
  val listeners = CopyOnWriteArrayList<() -> Unit>()

  @Volatile
  var dependencies: List<Dependency> = emptyList()
    protected set(value) {
      field = value
      listeners.forEach { it() }
    }

  /** The kinds of library [addDependency] can add, as shown to the user. */
  abstract val dependencyKinds: List<String>

  /** Asks the user for a library of [kind] (on the UI thread), then installs it in the background. */
  abstract fun addDependency(project: Project, kind: String)

  /** Uninstalls in the background. */
  abstract fun removeDependency(dependency: Dependency)

  /** Reloads [dependencies] in the background. */
  abstract fun updateDependencies()

  override fun dispose() {
    listeners.clear()
  }
}
