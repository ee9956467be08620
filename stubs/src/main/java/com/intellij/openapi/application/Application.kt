// Stand-in for the IDE host's Application: threads (EDT through Swing, a pool) and application services.
package com.intellij.openapi.application

import com.intellij.openapi.components.ServiceContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.swing.Swing
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities

class Application internal constructor() : ServiceContainer() {
  private val pool = Executors.newCachedThreadPool { r -> Thread(r, "Pooled thread").apply { isDaemon = true } }

  var isHeadlessEnvironment: Boolean = GraphicsEnvironment.isHeadless()
  var isUnitTestMode: Boolean = System.getProperty("idea.is.unit.test") == "true"
  val isCommandLine: Boolean = false

  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  /**
   * Runs the action at once on the calling thread, with no write lock and no thread check, unlike
   * the IDE, which takes the write lock.
   */
  fun <T> runWriteAction(action: () -> T): T = action()
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}

/** The coroutine dispatcher of the Swing event thread. */
@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: MainCoroutineDispatcher get() = Dispatchers.Swing
