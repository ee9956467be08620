// Stand-in for the IDE host's service and state annotations and PersistentStateComponent (state stays in memory).
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class Service

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [])

annotation class Storage(val value: String = "")

interface PersistentStateComponent<T> {
  fun getState(): T?
  fun loadState(state: T)
}
