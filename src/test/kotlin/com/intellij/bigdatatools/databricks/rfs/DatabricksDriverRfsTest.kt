/*
 * Exercises the remote file system driver of one StubConnection, made per test instance and closed
 * after each test. Paths live under two roots, /Workspace and /DBFS; the helpers parse paths, list
 * child names, fetch statuses and read contents by making a local copy as opening a file does.
 * Tests cover listing, chunked DBFS writes and reads, moves, folder creation, notebook import,
 * uploads and the open in browser action.
 */
package com.intellij.bigdatatools.databricks.rfs

import com.intellij.bigdatatools.databricks.rfs.action.DatabricksOpenNoteInBrowserAction
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsInputStream
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.intellij.bigdatatools.databricks.toolwindow.StubConnection
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.localcache.FullTextContentDownloader
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPane
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.random.Random

class DatabricksDriverRfsTest {
  /**
   * JUnit 5 makes a new instance for each test method by default, so each test gets a fresh
   * connection.
   */
  private val stub = StubConnection()
  private val driver = stub.driver

  @AfterEach
  fun close() = stub.close()

  private fun path(text: String) = RfsPath.parse(text)

  /**
   * resultOrThrow throws on an error result, and !! fails the test if the listing is null.
   */
  private fun names(folder: String) = driver.listStatus(path(folder), true).resultOrThrow()!!.fileInfos.map { it.name }

  /**
   * A missing path yields null rather than an exception, which the /missing check relies on.
   */
  private fun status(text: String) = driver.getFileStatus(path(text)).resultOrThrow()

  /** The content of a remote file, as opening it downloads it. */
  private fun read(text: String) = FullTextContentDownloader.createLocalCopy(status(text)!!).readBytes()

  @Test
  fun listsAndStatusesThroughBothRoots() {
    // The root lists Workspace before DBFS.
    assertEquals(listOf("Workspace", "DBFS"), names("/"))
    assertEquals(listOf("Example"), names("/Workspace/Shared"))
    val folder = status("/DBFS/FileStore")!!
    assertTrue(folder.isDirectory)
    // The status path keeps the /DBFS prefix it was asked with.
    assertEquals(path("/DBFS/FileStore"), folder.path)
    // The inner DBFS driver takes paths without the /DBFS prefix; a missing file gives null.
    assertNull(driver.dbfsDriver.getFileStatus(path("/missing")).resultOrThrow())
  }

  @Test
  fun writesAndReadsDbfsFileLargerThanOneChunk() {
    // MAX_LEN_READ * 5 / 2 bytes means two full reads and one of half length, so the last partial
    // chunk is checked too; seed 7 keeps the bytes the same on every run.
    val bytes = Random(7).nextBytes((DbfsInputStream.MAX_LEN_READ * 5 / 2).toInt())
    driver.createWriteStream(path("/DBFS/FileStore/big.bin")).use { bytes.inputStream().copyTo(it) }
    assertEquals(bytes.size.toLong(), status("/DBFS/FileStore/big.bin")!!.length)
    assertArrayEquals(bytes, read("/DBFS/FileStore/big.bin"))
  }

  @Test
  fun movesDbfsFile() {
    driver.createWriteStream(path("/DBFS/FileStore/a.txt")).use { it.write("text".toByteArray()) }
    // The move happens only when the returned task is run; the target folder sub does not exist
    // yet.
    val task = status("/DBFS/FileStore/a.txt")!!.renameAsync(path("/DBFS/FileStore/sub/b.txt"), false).resultOrThrow()
    task.run(RfsCopyMoveContext(null))
    // Only sub remains: the source file is gone and the missing folder was made by the move.
    assertEquals(listOf("sub"), names("/DBFS/FileStore"))
    assertEquals("text", String(read("/DBFS/FileStore/sub/b.txt")))
  }

  @Test
  fun makesFoldersButNotOverTheRoots() {
    val refused = MessagesBundle.message("rfs.cant.mkdir.over.root")
    // Both the top root and the /DBFS root refuse mkdir with the same bundle message.
    assertEquals(refused, driver.mkdir(driver.root).exceptionOrNull()?.message)
    assertEquals(refused, driver.mkdir(path("/DBFS")).exceptionOrNull()?.message)
    assertTrue(driver.mkdir(path("/Workspace/Shared/new")).isSuccess)
    assertTrue(driver.mkdir(path("/DBFS/FileStore/new")).isSuccess)
    assertEquals(listOf("Example", "new"), names("/Workspace/Shared"))
    assertTrue(status("/DBFS/FileStore/new")!!.isDirectory)
  }

  @Test
  fun pathOutsideBothRootsIsAnError() {
    // A path under neither root gives ErrorResult for status and listing and a failed Result for
    // mkdir.
    assertTrue(driver.getFileStatus(path("/Other/a")) is ErrorResult)
    assertTrue(driver.listStatus(path("/Other")) is ErrorResult)
    assertTrue(driver.mkdir(path("/Other/a")).isFailure)
  }

  @Test
  fun importsNotebookSourceIntoWorkspaceAndOpensLocalCopy() {
    val source = "# Databricks notebook source\nprint(1)\n"
    // A .inote file written under Workspace is imported as a notebook whose remote name has no
    // extension.
    driver.createWriteStream(path("/Workspace/Shared/up.inote")).use { it.write(source.toByteArray()) }
    val note = status("/Workspace/Shared/up")!!
    assertFalse(note.isDirectory)
    // The local copy gets the extension back and the same source text.
    val copy = FullTextContentDownloader.createLocalCopy(note)
    assertEquals("up.inote", copy.name)
    assertEquals(source, copy.readText())
    // Wrapping the copy as a NotebookVirtualFile exposes the driver id and remote path it came
    // from.
    val file = NotebookVirtualFile(LocalFileSystem.getInstance().findFileByIoFile(copy)!!)
    assertEquals(driver.externalId, file.driverId)
    assertEquals("/Workspace/Shared/up", file.remotePath)
    // A plain file cannot be written into the workspace; runCatching catches the failure whether
    // it comes from write or from close in use.
    assertTrue(driver.createWriteStream(path("/Workspace/Shared/plain.txt")).runCatching { use { it.write(1) } }.isFailure)
  }

  @Test
  fun uploadsLocalFileToDbfs(@TempDir dir: File) {
    val local = LocalDriverManager.getInstance().createFileInfo(File(dir, "up.txt").apply { writeText("local") })
    var done = false
    // done is checked right after the call, so the copy must finish before copyMoveWithDialog
    // returns.
    RfsCopyPasteManager.copyMoveWithDialog(stub.project, driver, path("/DBFS/FileStore"), listOf(local), false, null, { done = true }, false)
    assertTrue(done)
    assertEquals("local", String(read("/DBFS/FileStore/up.txt")))
  }

  @Test
  fun uploadsJarForJobLibrariesInBlocks(@TempDir dir: File) {
    val bytes = Random(1).nextBytes(500 * 1024)
    // The target path omits the /DBFS prefix, yet the file is read back through it.
    driver.dataManager.dbfsUploadFile(File(dir, "app.jar").apply { writeBytes(bytes) }, "/FileStore/jars/app.jar", null)
    assertArrayEquals(bytes, read("/DBFS/FileStore/jars/app.jar"))
  }

  @Test
  fun opensOnlyNotebooksInBrowser() {
    val action = DatabricksOpenNoteInBrowserAction()
    // The data context answers only PROJECT and RFS_PANE by key name; the pane reports the given
    // file as selected.
    fun event(selected: FileInfo) = AnActionEvent.createFromDataContext("test", null) { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> stub.project
        RfsProjectPaneActionBase.RFS_PANE.name -> object : RfsPane {
          override val project = stub.project
          override val selectedFileInfo = selected
        }
        else -> null
      }
    }
    val folderEvent = event(status("/Workspace/Shared")!!).also { action.update(it) }
    // update hides the action for a folder.
    assertFalse(folderEvent.presentation.isVisible)
    val note = status("/Workspace/Shared/Example")!!
    val noteEvent = event(note).also { action.update(it) }
    assertTrue(noteEvent.presentation.isVisible)
    action.actionPerformed(noteEvent)
    // The expected link uses the notebook's workspace objectId, fetched through the inner driver
    // with a root-free path.
    val id = (driver.workspaceDriver.getFileStatus(path("/Shared/Example")).resultOrThrow() as DatabricksWorkspaceFileInfo).info.objectId
    // The last opened link must be the connection URI followed by #notebook/ and that id.
    assertEquals("${stub.connection.uri}/#notebook/$id", BrowserUtil.opened.last())
  }
}
