/*
 * Runs a Databricks notebook's cells through a DbExecutionService bound to the driver and file,
 * and gives the editor its toolbar actions and execution listeners. Construction stores SCALA as
 * the default language if none is set, builds a dependency manager for the file's cluster, and
 * registers an interpreter resolve contributor. The execution service, the manager and the
 * contributor are all registered as disposable children, so disposing this executor disposes them.
 * When the file's cluster id changes, onClusterSelect must be called again to replace the manager.
 * Run, stop and restart requests pass through withErrorTransform, which turns parseable REST
 * errors into PresentableException.
 */
package com.intellij.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.dependencies.DatabricksClusterDependencyManger
import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.note.controllers.DatabricksInterpreterResolveContributor
import com.intellij.bigdatatools.databricks.note.executor.actions.DatabricksClusterChooseAction
import com.intellij.bigdatatools.databricks.note.executor.actions.DatabricksOpenDependenciesAction
import com.intellij.bigdatatools.databricks.note.executor.actions.DatabricksOpenNoteSettingsAction
import com.intellij.bigdatatools.databricks.note.executor.actions.DatabricksSaveToRemoteAction
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutorBase
import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.NotebookFileUtil
import com.intellij.bigdatatools.zeppelin.inlay.InlaysZeppelinExecutionListener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus

class DatabricksNoteExecutor(val driver: DatabricksDriver,
                             val noteEditor: NotebookEditor) : NoteExecutorBase() {
  private val file = noteEditor.file
  /**
   * Registered as a child so that it is disposed together with this executor.
   */
  internal val executionService = DbExecutionService(driver, file, noteEditor.project).also { Disposer.register(this, it) }
  /**
   * Null while the file has no usable cluster id; only onClusterSelect assigns it.
   */
  var dependencyManager: DatabricksClusterDependencyManger? = null
    private set
  val dataManager: DatabricksDataManager = driver.dataManager
  override val id = driver.externalId

  private val clusterChooseAction = DatabricksClusterChooseAction(noteEditor.project, file, this)
  private val dbOpenNoteSettingsAction = DatabricksOpenNoteSettingsAction(noteEditor)
  private val saveToRemoteAction = DatabricksSaveToRemoteAction(noteEditor, driver)
  private val openDependencies = DatabricksOpenDependenciesAction(this)

  override val connectionStatus: DriverConnectionStatus
    get() = dataManager.client.connectionStatus

  override val presentableName: String
    get() = driver.presentableName

  /**
   * Builds a fresh list, with a new inlay listener, on every access; throws ClassCastException
   * unless the editor is a ZeppelinEditor.
   */
  override val noteExecutionListeners: List<NoteExecutionListener>
    get() = listOf(
      InlaysZeppelinExecutionListener(),
      (noteEditor as ZeppelinEditor).executionProgressController
    )

  init {
    // Runs before the contributor is created, so the contributor's first marker update reads a
    // stored language.
    setDefaultLanguage()
    onClusterSelect()
    Disposer.register(this, DatabricksInterpreterResolveContributor(driver.externalId, noteEditor))
  }

  private fun setDefaultLanguage() {
    val note = noteEditor.note as BasicNotebookImpl
    note.performModification {
      if (DbNoteMapper.getDbDefaultLanguage(note) == null) {
        DbNoteMapper.setDbDefaultLanguage(note, DbNoteLanguage.SCALA)
      }
    }
  }

  fun onClusterSelect() {
    // The old manager is disposed before it is replaced, so it is not left registered under this
    // executor.
    dependencyManager?.let {
      Disposer.dispose(it)
    }
    dependencyManager = null

    // A blank id counts as no cluster; for example, "  " becomes null and the config specification
    // is set to "".
    val clusterId = DbFileUtils.getClusterId(file)?.ifBlank { null }
    if (clusterId != null) {
      NotebookFileUtil.setConfigSpecification(file, clusterId)
      val manger = DatabricksClusterDependencyManger(this, clusterId)
      Disposer.register(this, manger)
      dependencyManager = manger
      // Loads the cluster's dependencies right away instead of waiting for connect().
      manger.updateDependencies()
    }
    else {
      NotebookFileUtil.setConfigSpecification(file, "")
    }
  }

  /**
   * Only refreshes dependencies and does nothing when no cluster is selected; disconnect has
   * nothing to undo.
   */
  override fun connect() {
    dependencyManager?.updateDependencies()
  }

  override fun disconnect() {
  }

  override fun runCell(cell: NotebookCell) = withErrorTransform { executionService.runCell(cell) }
  override fun stopCell(cell: NotebookCell) = withErrorTransform { executionService.stopCell(cell) }
  /**
   * The cell argument is unused, because the whole execution context is restarted.
   */
  override fun restartInterpreter(cell: NotebookCell) = withErrorTransform { executionService.restartContext() }

  override val noteExecutorToolbarActions: List<AnAction>
    get() = listOf(
      clusterChooseAction,
      dbOpenNoteSettingsAction,
      saveToRemoteAction,
      openDependencies
    )

  fun withErrorTransform(request: () -> Unit) {
    try {
      request()
    }
    catch (t: RestResponseException) {
      // When the error body cannot be parsed, the original exception is rethrown unchanged;
      // exceptions of other types are not caught here.
      val errorMessage = DatabricksClient.parseExecutionError(t.contentString) ?: throw t
      throw PresentableException(errorMessage.error, t)
    }
  }
}
