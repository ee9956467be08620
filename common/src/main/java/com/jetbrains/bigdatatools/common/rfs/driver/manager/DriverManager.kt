package com.jetbrains.bigdatatools.common.rfs.driver.manager

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The connections a project keeps, each with its driver (found by the connection's innerId).
 * A driver is made when its connection is added, checks its connection at once on a pooled thread,
 * and is disposed when the connection is replaced or removed, or with the project.
 */
object DriverManager {
  fun getDriverById(project: Project, id: String): Driver? = state(project).locked { drivers[id] }

  fun getDrivers(project: Project): List<Driver> = state(project).locked { drivers.values.toList() }

  fun getConnections(project: Project): List<ConnectionData> = state(project).locked { connections.values.toList() }

  /** Keeps [connectionData] (replacing the one with its innerId) with a new driver. */
  fun addConnection(project: Project, connectionData: ConnectionData) {
    val state = state(project)
    val driver = connectionData.createDriver(project, false)
    Disposer.register(state, driver)
    val old = state.locked {
      connections[connectionData.innerId] = connectionData
      drivers.put(connectionData.innerId, driver)
    }
    old?.let { Disposer.dispose(it) }
    executeOnPooledThread { driver.refreshConnection(false) }
    state.listeners.forEach { it() }
  }

  fun removeConnection(project: Project, connectionData: ConnectionData) {
    val state = state(project)
    val driver = state.locked {
      connections.remove(connectionData.innerId)
      drivers.remove(connectionData.innerId)
    }
    driver?.let { Disposer.dispose(it) }
    state.listeners.forEach { it() }
  }

  /** [listener] runs on the caller's thread after each add or remove, until [parent] is disposed. */
  fun addListener(project: Project, parent: Disposable, listener: () -> Unit) {
    val listeners = state(project).listeners
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }

  private fun state(project: Project) = project.getService(ProjectDrivers::class.java)
}

internal class ProjectDrivers(project: Project) : Disposable {
  val connections = LinkedHashMap<String, ConnectionData>()
  val drivers = LinkedHashMap<String, Driver>()
  val listeners = CopyOnWriteArrayList<() -> Unit>()

  init {
    Disposer.register(project, this)
  }

  fun <T> locked(block: ProjectDrivers.() -> T): T = synchronized(this) { block() }

  override fun dispose() {}
}
