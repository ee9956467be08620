/*
 * Tests the Databricks connection check behind the settings page, run against a StubConnection.
 * form builds the settings customizer for some connection data, and reading its component makes
 * the UI. test then builds DatabricksConnectionTesting over that form and checks the test data
 * made from it. The cases cover a working connection, a wrong token and name validation. tearDown
 * disposes the form UI before closing the stub.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.settings.DatabricksConnectionTesting
import com.intellij.bigdatatools.databricks.settings.DatabricksSettingsCustomizer
import com.intellij.bigdatatools.databricks.toolwindow.StubConnection
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ConnectionTestingTest {
  private val stub = StubConnection()
  private val uiDisposable = Disposer.newDisposable()

  @AfterEach
  fun tearDown() {
    Disposer.dispose(uiDisposable)
    stub.close()
  }

  /** The form of [data], as the settings page makes it. */
  private fun form(data: DatabricksConnectionData = stub.connection): DatabricksSettingsCustomizer =
    data.createSettingsCustomizer(stub.project, uiDisposable, CoroutineScope(SupervisorJob())).also { it.component }

  private fun test(form: DatabricksSettingsCustomizer): ReadyConnectionStatus {
    val testing = DatabricksConnectionTesting(stub.project, form)
    // The check runs on data built from the current form values, not on the saved connection.
    return testing.check(testing.createTestData())
  }

  @Test
  fun connectsWithTheFormValues() {
    val form = form()
    val status = test(form)
    assertNull(status.error)
    assertEquals("Connected", RfsConnectionTestingBase.statusText(status))
    // The test ran on a copy: nothing is kept.
    assertFalse(form.isModified())
    // The check adds no driver of its own: the project still holds only the stub's driver.
    assertEquals(listOf(stub.driver), DriverManager.getDrivers(stub.project))
  }

  @Test
  fun wrongTokenFails() {
    // The same form built with the token argument "wrong" must report not connected and carry an
    // error.
    val status = test(form(stub.connectionData("wrong")))
    assertFalse(status.isConnected)
    assertNotNull(status.error)
  }

  @Test
  fun emptyNameIsRefused() {
    val form = form()
    assertNull(form.validate())
    // A name made only of a space is refused as empty, so whitespace does not count as a name.
    form.nameField.component.text = " "
    assertEquals("Name must not be empty", form.validate())
  }
}
