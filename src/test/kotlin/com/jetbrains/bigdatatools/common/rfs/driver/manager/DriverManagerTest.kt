/*
 * Checks how DriverManager ties drivers to connections within one project. Adding two connections
 * gives two drivers, adding the first again disposes its old driver and puts a new one in its
 * place, and removing that connection disposes the new driver and drops the connection. Each
 * driver gets a child disposable that records the driver in the disposed list, so the list shows
 * which drivers were disposed and in what order.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.manager

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class DriverManagerTest {
  private val project = Project("test", null)

  @AfterEach
  fun tearDown() = Disposer.dispose(project)

  @Test
  fun keepsOneDriverPerConnection() {
    // Both connections share one uri, so the two drivers they get show that drivers are kept per
    // connection (looked up by innerId), not per uri.
    val first = DatabricksConnectionData().apply { name = "first"; uri = "http://127.0.0.1:1" }
    val second = DatabricksConnectionData().apply { name = "second"; uri = "http://127.0.0.1:1" }
    DriverManager.addConnection(project, first)
    DriverManager.addConnection(project, second)

    // A driver's parts (its data manager) are its children in the Disposer tree.
    val disposed = mutableListOf<Any>()
    val driver = DriverManager.getDriverById(project, first.innerId) as DatabricksDriver
    Disposer.register(driver) { disposed += driver }
    assertSame(first, driver.connectionData)
    assertEquals(listOf(first, second), DriverManager.getConnections(project))

    // Applying the connection again replaces its driver; the old one is disposed.
    DriverManager.addConnection(project, first)
    // Only the replaced driver was disposed. The driver of the second connection is untouched, so
    // there are still exactly two.
    assertEquals(listOf(driver), disposed)
    assertEquals(2, DriverManager.getDrivers(project).size)

    val replaced = DriverManager.getDriverById(project, first.innerId)!!
    Disposer.register(replaced) { disposed += replaced }
    DriverManager.removeConnection(project, first)
    assertNull(DriverManager.getDriverById(project, first.innerId))
    assertEquals(listOf(driver, replaced), disposed)
    assertEquals(listOf(second), DriverManager.getConnections(project))
  }
}
