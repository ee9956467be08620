/*
 * Tests the notebook executor against a StubConnection. Each test opens a note through the open
 * helper, which writes the source to a temporary .inote file, records a remote origin for it and
 * builds a ZeppelinEditor tied to the project. Tests then set the file's cluster id with
 * DbFileUtils, run cells through noteExecutor and check output and error flags, or drive the
 * cluster combo's popup actions with canned dialog answers. Context re-creation, error messages,
 * default languages and the MAGIC line round trip of the source text are covered too.
 */
package com.intellij.bigdatatools.databricks.note

import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.note.executor.DbFileUtils
import com.intellij.bigdatatools.databricks.note.executor.DbNoteMapper
import com.intellij.bigdatatools.databricks.note.executor.actions.DatabricksClusterChooseAction
import com.intellij.bigdatatools.databricks.toolwindow.StubConnection
import com.intellij.bigdatatools.databricks.toolwindow.waitFor
import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.NotebookFileUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import javax.swing.JPanel

class DatabricksNoteExecutorTest {
  private fun StubConnection.open(source: String): ZeppelinEditor {
    val file = File.createTempFile("note", ".inote").apply { writeText(source); deleteOnExit() }
    // The origin is recorded before the editor is built, keyed by the local path, with the
    // connection driver's externalId and a workspace note path.
    NotebookVirtualFile.setOrigin(file.path, driver.externalId, "/Users/user@example.com/note")
    // Disposer.register ties the editor's lifetime to the project's, so no test has to dispose it
    // by hand.
    return ZeppelinEditor(project, LocalFileSystem.getInstance().findFileByIoFile(file)!!).also { Disposer.register(project, it) }
  }

  /**
   * The cast throws if the editor's executor is of another kind, which fails the test at once.
   */
  private val ZeppelinEditor.noteExecutor get() = executor as DatabricksNoteExecutor

  @Test
  fun `a cell runs on the file's cluster and its output goes under it`() = StubConnection().use { c ->
    val editor = c.open("# Databricks notebook source\nprint(\"Hello\")\n\n# COMMAND ----------\n\nraise ValueError()\n")
    // The stand-in's "Demo cluster" is running from the start.
    DbFileUtils.setClusterId(editor.file, "demo-cluster")
    // The COMMAND separator splits the source into two cells; destructuring throws if fewer come
    // out.
    val (hello, failing) = editor.note.cells

    editor.noteExecutor.runCell(hello)
    assertEquals("Hello" to false, hello.output to hello.isError)
    editor.noteExecutor.runCell(failing)
    // A failed command still leaves output, with isError true; the expected text is the error
    // summary followed by the failing line.
    assertEquals("Error: the command failed\nCommand failed: raise ValueError()" to true, failing.output to failing.isError)
  }

  @Test
  fun `a context destroyed by choosing the cluster again, or lost on the service, is made anew at the next run`() = StubConnection().use { c ->
    val editor = c.open("# Databricks notebook source\nprint(\"Hello\")\n")
    DbFileUtils.setClusterId(editor.file, "demo-cluster")
    val cell = editor.note.cells.single()
    // The service is read once and reused, so the ids read from it later must show the context
    // made by the rerun.
    val service = editor.noteExecutor.executionService
    editor.noteExecutor.runCell(cell)
    // As the cluster chooser does when the same cluster is chosen again.
    service.destroyExecutionContext(service.executionClusterId, service.executionContextId)
    // After destroyExecutionContext the run must make a fresh context rather than use the dropped
    // one.
    editor.noteExecutor.runCell(cell)
    assertEquals("Hello" to false, cell.output to cell.isError)

    // Here the context is ended through the client directly, so the executor still holds its ids;
    // both must be set by the previous run or !! throws.
    c.manager.client.destroyContext(service.executionClusterId!!, service.executionContextId!!)
    // Restarting a context the service no longer has comes back as PresentableException.
    assertThrows(PresentableException::class.java) { editor.noteExecutor.restartInterpreter(cell) }
    // Even after that failure the next run succeeds by making a new context.
    editor.noteExecutor.runCell(cell)
    assertEquals("Hello" to false, cell.output to cell.isError)
  }

  @Test
  fun `Restart Context drops the note's context alone, Restart Cluster ends every context of the cluster`(): Unit = StubConnection().use { c ->
    waitFor("listed cluster") { c.manager.commonClusters.firstOrNull() }
    val editor = c.open("# Databricks notebook source\nprint(\"Hello\")\n")
    DbFileUtils.setClusterId(editor.file, "demo-cluster")
    editor.noteExecutor.runCell(editor.note.cells.single())
    val service = editor.noteExecutor.executionService
    // A second context on the same cluster, outside the note, shows the difference: Restart
    // Context leaves it usable, Restart Cluster ends it.
    val other = c.manager.client.createContext("demo-cluster", "python")
    val combo = editor.noteExecutor.noteExecutorToolbarActions.filterIsInstance<DatabricksClusterChooseAction>().single()
    // Popup children are keyed by their text, so actions are found by visible label; getValue
    // throws if a label is missing.
    val actions = combo.createPopupActionGroup(JPanel()) { null }.getChildren(null).associateBy { it.templatePresentation.text }
    val event = AnActionEvent.createFromDataContext("test", null) { null }
    // Every confirmation answers YES until the finally block resets it, so both restarts go ahead.
    TestDialogManager.setTestDialog { Messages.YES }
    try {
      actions.getValue("Restart Context").actionPerformed(event)
      // The drop happens asynchronously, so the test polls until the service has no context id.
      waitFor("context dropped") { service.takeIf { it.executionContextId == null } }
      // This call succeeds only if the other context outlived Restart Context; an exception here
      // fails the test.
      c.manager.client.executeCommand("demo-cluster", other, "python", "1")
      actions.getValue("Restart Cluster").actionPerformed(event)
      // waitFor keeps polling until executeCommand throws, meaning the cluster restart ended the
      // other context.
      waitFor("other context ended") { runCatching { c.manager.client.executeCommand("demo-cluster", other, "python", "1") }.exceptionOrNull() }
    }
    finally {
      // Resetting the test dialog keeps the YES answers from reaching other tests.
      TestDialogManager.setTestDialog(null)
    }
  }

  @Test
  fun `service errors of a run become presentable, and a note without a cluster asks for one`() = StubConnection().use { c ->
    val editor = c.open("")
    val cell = NotebookCell("1 + 1")
    val noCluster = assertThrows(PresentableException::class.java) { editor.noteExecutor.runCell(cell) }
    // A note with no cluster id set fails with a message asking for one.
    assertEquals("Please select a cluster first.", noCluster.message)

    DbFileUtils.setClusterId(editor.file, "no-such-cluster")
    val error = assertThrows(PresentableException::class.java) { editor.noteExecutor.runCell(cell) }
    // The service's error code and text are joined as CODE: text in the presentable message.
    assertEquals("INVALID_PARAMETER_VALUE: Cluster no-such-cluster does not exist", error.message)
  }

  @Test
  fun `the cluster chosen in the combo is kept on the file`() = StubConnection().use { c ->
    waitFor("listed cluster") { c.manager.commonClusters.firstOrNull() }
    val editor = c.open("")
    val combo = editor.noteExecutor.noteExecutorToolbarActions.filterIsInstance<DatabricksClusterChooseAction>().single()
    // The entry is found by its display name, Demo cluster, while the file is expected to store
    // the id demo-cluster.
    val choose = combo.createPopupActionGroup(JPanel()) { null }.getChildren(null).single { it.templatePresentation.text == "Demo cluster" }
    choose.actionPerformed(AnActionEvent.createFromDataContext("test", null) { null })
    // Disposing the first editor before reopening shows the id is kept on the file, not only in
    // the editor.
    Disposer.dispose(editor)

    val reopened = ZeppelinEditor(c.project, editor.virtualFile)
    assertEquals("demo-cluster", DbFileUtils.getClusterId(reopened.file))
    // The reopened executor is also expected to have a dependency manager.
    assertTrue(reopened.noteExecutor.dependencyManager != null)
    Disposer.dispose(reopened)
  }

  @Test
  fun `a default language already set is kept, a missing one is Scala, and cells follow a change`() = StubConnection().use { c ->
    val sql = c.open("-- Databricks notebook source\nselect 1\n")
    // A source whose header uses the SQL comment style maps to SQL, and its cell gets the sparksql
    // language.
    assertEquals(DbNoteLanguage.SQL, DbNoteMapper.getDbDefaultLanguage(sql.note))
    assertEquals("sparksql", sql.languageOf(sql.note.cells.single()))

    val empty = c.open("print(1)")
    // A source with no header gets SCALA, and the file is rewritten to start with the // header.
    assertEquals(DbNoteLanguage.SCALA, DbNoteMapper.getDbDefaultLanguage(empty.note))
    assertTrue(String(empty.virtualFile.contentsToByteArray()).startsWith("// Databricks notebook source\n"))

    // Changing the default language relabels the existing cell and rewrites the header in the new
    // comment style.
    DbNoteMapper.setDbDefaultLanguage(sql.note, DbNoteLanguage.PYTHON)
    assertEquals("python", sql.languageOf(sql.note.cells.single()))
    assertTrue(String(sql.virtualFile.contentsToByteArray()).startsWith("# Databricks notebook source\n"))
  }

  @Test
  fun `cells in another language are kept behind MAGIC lines in the source text`() {
    // The second cell is kept with each line behind # MAGIC; a bare # MAGIC line stands for a
    // blank line.
    val source = "# Databricks notebook source\nx = 1\n\n# COMMAND ----------\n\n# MAGIC %sql\n# MAGIC\n# MAGIC select 1\n"
    val note = NotebookFileUtil.parse(source)
    // Parsing drops the MAGIC prefixes, giving the lines %sql, blank and select 1.
    assertEquals(listOf("x = 1", "%sql\n\nselect 1"), note.cells.map { it.text })
    // marker is the first word without its %, and code is everything after the first line, keeping
    // the leading blank line.
    assertEquals("sql" to "\nselect 1", note.cells[1].marker to note.cells[1].code)
    // toSource must restore the text exactly, blank lines around the separator included.
    assertEquals(source, NotebookFileUtil.toSource(note))
  }
}
