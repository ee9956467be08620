package com.intellij.bigdatatools.databricks.toolwindow

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.stub.DatabricksServiceStub
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.fields.CredentialsHolder
import org.junit.jupiter.api.Assertions.fail

/** A project with one Databricks connection to the service stand-in on a free port, refreshed every second. */
class StubConnection : AutoCloseable {
  val service = DatabricksServiceStub(TOKEN, delayMillis = 200).start()
  val project = Project("test", null)
  val connection = connectionData(TOKEN)
  val driver: DatabricksDriver
  val manager get() = driver.dataManager

  init {
    DatabricksToolWindowSettings.getInstance().dataUpdateIntervalMillis = 1000
    DriverManager.addConnection(project, connection)
    driver = DriverManager.getDriverById(project, connection.innerId) as DatabricksDriver
    manager.connect()
  }

  /** A new connection to the stand-in with [token], as the settings page makes it. */
  fun connectionData(token: String) = DatabricksConnectionData().apply {
    name = "stub"
    uri = "http://127.0.0.1:${service.port}"
    CredentialsHolder.setSecret(this, DatabricksConnectionData.TOKEN_ID_KEY, token)
  }

  override fun close() {
    Disposer.dispose(project)
    service.stop()
  }

  companion object {
    const val TOKEN = "test-token"
  }
}

/** Polls [get] until it gives a value, for at most ten seconds. */
fun <T : Any> waitFor(what: String, get: () -> T?): T {
  val end = System.currentTimeMillis() + 10_000
  while (System.currentTimeMillis() < end) {
    runCatching(get).getOrNull()?.let { return it }
    Thread.sleep(50)
  }
  fail<Unit>("Timed out waiting for $what")
  error("unreachable")
}
