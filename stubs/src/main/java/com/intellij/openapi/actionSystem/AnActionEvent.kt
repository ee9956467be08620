// Stand-in for the IDE host's action event and data context: data looked up by key name.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

fun interface DataContext {
  fun getData(dataId: String): Any?

  fun <T> getData(key: DataKey<T>): T? = key.getData(this)
}

/** Answers data for a component (see DataManager.registerDataProvider). */
fun interface DataProvider {
  fun getData(dataId: String): Any?
}

class DataKey<T> private constructor(val name: String) {
  fun `is`(dataId: String): Boolean = name == dataId

  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

object CommonDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")
}

class AnActionEvent(private val dataContext: DataContext, val presentation: Presentation) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)

  companion object {
    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext): AnActionEvent =
      AnActionEvent(dataContext, presentation ?: Presentation())

    /** Creates the event for [action] with a copy of its template presentation, updated. */
    internal fun updated(action: AnAction, dataContext: DataContext): AnActionEvent =
      AnActionEvent(dataContext, action.templatePresentation.clone()).also { action.update(it) }
  }
}
