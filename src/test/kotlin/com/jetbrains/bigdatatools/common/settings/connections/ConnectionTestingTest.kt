package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.settings.DatabricksConnectionTesting
import com.intellij.bigdatatools.databricks.settings.DatabricksSettingsCustomizer
import com.intellij.bigdatatools.databricks.stub.DatabricksServiceStub
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.fields.CredentialsHolder
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConnectionTestingTest {
  private val service = DatabricksServiceStub(TOKEN, delayMillis = 50).start()
  private val project = Project("test", null)
  private val uiDisposable = Disposer.newDisposable()

  @AfterEach
  fun tearDown() {
    Disposer.dispose(uiDisposable)
    Disposer.dispose(project)
    service.stop()
  }

  /** The form of a connection to [uri] with [token], as the settings page makes it. */
  private fun form(uri: String, token: String): DatabricksSettingsCustomizer {
    val data = DatabricksConnectionData().apply {
      name = "stub"
      this.uri = uri
      CredentialsHolder.setSecret(this, DatabricksConnectionData.TOKEN_ID_KEY, token)
    }
    return data.createSettingsCustomizer(project, uiDisposable, CoroutineScope(SupervisorJob())).also { it.component }
  }

  private fun test(form: DatabricksSettingsCustomizer): ReadyConnectionStatus {
    val testing = DatabricksConnectionTesting(project, form)
    return testing.check(testing.createTestData())
  }

  @Test
  fun connectsWithTheFormValues() {
    val form = form("http://127.0.0.1:${service.port}", TOKEN)
    val status = test(form)
    assertNull(status.error)
    assertEquals("Connected", RfsConnectionTestingBase.statusText(status))
    // The test ran on a copy: nothing is kept.
    assertFalse(form.isModified())
    assertTrue(DriverManager.getDrivers(project).isEmpty())
  }

  @Test
  fun wrongTokenFails() {
    val status = test(form("http://127.0.0.1:${service.port}", "wrong"))
    assertFalse(status.isConnected)
    assertNotNull(status.error)
  }

  @Test
  fun closedPortFails() {
    val port = ServerSocket(0).use { it.localPort }
    val status = test(form("http://127.0.0.1:$port", TOKEN))
    assertFalse(status.isConnected)
    assertTrue(RfsConnectionTestingBase.statusText(status).startsWith("Cannot connect"))
  }

  @Test
  fun emptyNameIsRefused() {
    val form = form("http://127.0.0.1:${service.port}", TOKEN)
    assertNull(form.validate())
    form.nameField.component.text = " "
    assertEquals("Name must not be empty", form.validate())
  }

  companion object {
    const val TOKEN = "test-token"
  }
}
