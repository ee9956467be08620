/*
 * Presents one remote file tree whose root holds a workspace branch and a DBFS branch, each served
 * by its own sub-driver. Every path-based call compares against the root first, then routes by
 * branch prefix to the matching sub-driver after dropping the first path element. Children and
 * file info coming back are wrapped in DatabricksWrapFileInfo bound to this driver. Listeners
 * follow the reverse direction: sub-driver events get their branch prefix restored before reaching
 * the outer listener, and a map keeps those wrappers so removal can undo exactly what was added.
 */
package com.intellij.bigdatatools.databricks.rfs

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.icons.BigdatatoolsDatabricksIcons
import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsDriver
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.node.DatabricksFileRfsTreeNode
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceDriver
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.intellij.bigdatatools.databricks.toolwindow.DatabricksMonitoringToolWindowController
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.InternalFeature
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.FileInputStream
import java.io.OutputStream
import javax.swing.Icon

/**
 * Combines a workspace driver and a DBFS driver under one connection; project may be null, and
 * testConnection is passed straight to the monitoring base class.
 */
class DatabricksDriver(override val connectionData: DatabricksConnectionData,
                       project: Project?,
                       testConnection: Boolean) : MonitoringDriver(project, testConnection), NoteExecutable, InternalFeature {
  override val isFileStorage = true

  override val isAvailableCopyThroughIoStreams = true

  /**
   * The empty path is the root; every routing method below tests for it before checking branch
   * prefixes.
   */
  override val root = RfsPath(listOf(), true)

  override val dataManager = DatabricksDataManager(project, connectionData, DatabricksToolWindowSettings.getInstance())

  override val presentableName = connectionData.name

  override val icon: Icon = BigdatatoolsDatabricksIcons.Databricks

  /**
   * Both sub-drivers receive this driver as their parent, so they share its connection data and
   * lifetime.
   */
  val workspaceDriver = DatabricksWorkspaceDriver(project, this)

  val dbfsDriver = DbfsDriver(project, this)

  /**
   * The builder ignores the driver argument it is given and always binds new nodes to this outer
   * driver, so tree actions come back through the routing here.
   */
  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    override fun createNode(project: Project, path: RfsPath, driver: Driver): DatabricksFileRfsTreeNode =
      DatabricksFileRfsTreeNode(project, path, this@DatabricksDriver)
  }

  /**
   * Registering the data manager as a child disposable means it is disposed together with this
   * driver, which is why dispose below needs no body.
   */
  init {
    Disposer.register(this, dataManager)
  }

  override fun dispose() {

  }

  override fun getController(project: Project) = DatabricksMonitoringToolWindowController.getInstance(project)

  /**
   * Both sub-drivers' file info managers are told a refresh started before the base refresh runs,
   * and then receive the same resulting status once it finishes.
   */
  override fun innerRefreshConnection(calledByUser: Boolean): ReadyConnectionStatus {
    workspaceDriver.fileInfoManager.driverRefreshStarted()
    dbfsDriver.fileInfoManager.driverRefreshStarted()
    val status = super.innerRefreshConnection(calledByUser)
    workspaceDriver.fileInfoManager.driverRefreshFinished(status)
    dbfsDriver.fileInfoManager.driverRefreshFinished(status)
    return status
  }

  override fun createExecutor(noteEditor: NotebookEditor): DatabricksNoteExecutor {
    return DatabricksNoteExecutor(this, noteEditor)
  }

  override fun getHomeUri(): String {
    return ""
  }

  /**
   * Home info is the status of the root path.
   */
  override fun getHomeInfo(): SafeResult<FileInfo?> {
    return getFileStatus(root)
  }

  /**
   * The force flag is not used here; any Throwable from loading becomes an ErrorResult, so callers
   * get failures as values instead of exceptions.
   */
  override fun getFileStatus(path: RfsPath, force: Boolean): SafeResult<FileInfo?> {
    return try {
      OkResult(doLoadFileInfo(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
  }

  /**
   * For the root, each sub-driver is asked for its own root; resultOrThrow rethrows a failure,
   * while a result of an unexpected type is dropped by the safe cast and listOfNotNull. The root
   * therefore lists at most two entries.
   */
  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> {
    val list = when {
      rfsPath == root -> {
        listOfNotNull(
          workspaceDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() as? DatabricksWorkspaceFileInfo,
          dbfsDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() as? DbfsFileInfo)
      }

      // A branch path drops its first element, e.g. [workspace root, "a", "b"] becomes ["a", "b"]
      // for the workspace driver; a null listing becomes an empty list.
      rfsPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> workspaceDriver.doListStatus(rfsPath.dropPrefix(1)) ?: listOf()
      rfsPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> dbfsDriver.doListStatus(rfsPath.dropPrefix(1)) ?: listOf()
      else -> error("Wrong path $rfsPath")
    }

    // Every child is wrapped so it reports this driver rather than the sub-driver that loaded it.
    return list.map { DatabricksWrapFileInfo(this, it) }
  }

  /**
   * The root comes from the base class; a branch path asks its sub-driver without forcing and
   * raises an error if that sub-driver finds nothing.
   */
  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? {
    return when {
      rfsPath == root -> super.doLoadFileInfo(rfsPath)
      rfsPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> {
        DatabricksWrapFileInfo(this, workspaceDriver.getFileStatus(rfsPath.dropPrefix(1), false).resultOrThrow() ?: error("Workspace Root is not found"))
      }
      rfsPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> DatabricksWrapFileInfo(this, dbfsDriver.getFileStatus(rfsPath.dropPrefix(1), false).resultOrThrow() ?: error("DBFS Root is not found"))
      else -> error("Wrong path $rfsPath")
    }
  }

  /**
   * A null result means the path is valid, so the root always passes and an unknown prefix returns
   * a message instead of throwing.
   */
  override fun validatePath(path: RfsPath): String? {
    return when {
      path == root -> null
      path.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> workspaceDriver.validatePath(path.dropPrefix(1))
      path.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> dbfsDriver.validatePath(path.dropPrefix(1))
      else -> "Wrong path $path"
    }
  }

  /**
   * Failures come back as Result.failure instead of being thrown, both for the root and for a path
   * outside either branch.
   */
  override fun mkdir(path: RfsPath): Result<Unit> {
    return when {
      path == root -> Result.failure(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
      path.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> workspaceDriver.mkdir(path.dropPrefix(1))
      path.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> dbfsDriver.mkdir(path.dropPrefix(1))
      else -> Result.failure(IllegalArgumentException(DbMessagesBundle.message("rfs.illegal.path.prefix")))
    }
  }

  /**
   * Unlike mkdir, an invalid target here throws IllegalArgumentException, because a stream must be
   * returned.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream {
    if (rfsPath == root) {
      throw IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root"))
    }
    else if (rfsPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH)) {
      return workspaceDriver.doCreateWriteStream(rfsPath.dropPrefix(1), overwrite, create)
    }
    else if (rfsPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH)) {
      return dbfsDriver.doCreateWriteStream(rfsPath.dropPrefix(1), overwrite, create)
    }
    else throw IllegalArgumentException(DbMessagesBundle.message("rfs.illegal.path.prefix"))
  }

  /**
   * A root target or a path outside both branches returns without importing anything.
   */
  override fun importFile(toPath: RfsPath, inputStream: FileInputStream, exportFormat: ExportFormat?) {
    if (toPath == root)
      return
    else if (toPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH)) {
      workspaceDriver.importFile(toPath.dropPrefix(1), inputStream, exportFormat)
    }
    else if (toPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH)) {
      dbfsDriver.importFile(toPath.dropPrefix(1), inputStream, exportFormat)
    }
  }

  /**
   * Keys are outer listeners; values are their DBFS and workspace wrappers, kept because removal
   * needs the same anonymous instances that were registered.
   */
  private val listenerWrappers = mutableMapOf<DriverRfsListener, Pair<DriverRfsListener, DriverRfsListener>>()

  override fun addListener(listener: DriverRfsListener) {
    val dbfsListener = object : DriverRfsListener {
      // Maps a DBFS-relative path back into this driver's tree by way of the DBFS root prefix,
      // undoing the dropPrefix(1) applied when routing.
      private fun RfsPath.wrapPath() = replacePrefix(0, DatabricksWrapFileInfo.DBFS_ROOT_PATH)

      override fun nodeUpdated(path: RfsPath) = listener.nodeUpdated(path.wrapPath())

      override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo?>) = listener.fileInfoLoaded(path.wrapPath(), fileInfo)

      override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren?>) = listener.childrenLoaded(path.wrapPath(), children)
      override fun treeUpdated(path: RfsPath) = listener.treeUpdated(path.wrapPath())
    }

    dbfsDriver.addListener(dbfsListener)

    val workspaceListener = object : DriverRfsListener {
      // Same mapping as the DBFS wrapper, but with the workspace root prefix.
      private fun RfsPath.wrapPath() = replacePrefix(0, DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH)

      override fun nodeUpdated(path: RfsPath) = listener.nodeUpdated(path.wrapPath())
      override fun treeUpdated(path: RfsPath) = listener.treeUpdated(path.wrapPath())
      override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo?>) = listener.fileInfoLoaded(path.wrapPath(), fileInfo)

      override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren?>) = listener.childrenLoaded(path.wrapPath(), children)
    }

    workspaceDriver.addListener(workspaceListener)
    // The outer listener is also registered directly on the base driver, so events for the root
    // itself reach it unchanged.
    super.addListener(listener)
    listenerWrappers[listener] = dbfsListener to workspaceListener
  }

  override fun removeListener(listener: DriverRfsListener) {
    // A listener that was never added is ignored entirely, including on the base driver.
    val (dbfsListener, workspaceListener) = listenerWrappers.remove(listener) ?: return
    dbfsDriver.removeListener(dbfsListener)
    workspaceDriver.removeListener(workspaceListener)
    super.removeListener(listener)
  }

  /**
   * Cached info for a branch path comes from that sub-driver's cache, looked up with the branch
   * prefix dropped.
   */
  override fun getCachedFileInfo(rfsPath: RfsPath): SafeResult<FileInfo?>? {
    return when {
      rfsPath == root -> super.getCachedFileInfo(rfsPath)
      rfsPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> workspaceDriver.getCachedFileInfo(rfsPath.dropPrefix(1))
      rfsPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> dbfsDriver.getCachedFileInfo(rfsPath.dropPrefix(1))
      else -> error("Wrong path $rfsPath")
    }
  }

  /**
   * The root has no meta info; branch paths ask their sub-driver.
   */
  override fun hasMetaInfo(rfsPath: RfsPath, project: Project): Boolean {
    return when {
      rfsPath == root -> false
      rfsPath.startsWith(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH) -> workspaceDriver.hasMetaInfo(rfsPath.dropPrefix(1), project)
      rfsPath.startsWith(DatabricksWrapFileInfo.DBFS_ROOT_PATH) -> dbfsDriver.hasMetaInfo(rfsPath.dropPrefix(1), project)
      else -> error("Wrong path $rfsPath")
    }
  }

  /**
   * The sub-driver is chosen by the class of the info that DbRfsUtils.getOriginInfo returns rather
   * than by path prefix, and the root yields an OkResult holding null.
   */
  override fun getMetaFileInfo(fileInfo: FileInfo, project: Project): SafeResult<List<SchemaInfoPart>?> {
    return when {
      fileInfo.path == root -> OkResult(null)
      DbRfsUtils.getOriginInfo(fileInfo) is DatabricksWorkspaceFileInfo -> workspaceDriver.getMetaFileInfo(DbRfsUtils.getOriginInfo(fileInfo), project)
      DbRfsUtils.getOriginInfo(fileInfo) is DbfsFileInfo -> dbfsDriver.getMetaFileInfo(DbRfsUtils.getOriginInfo(fileInfo), project)
      else -> error("Wrong path $fileInfo")
    }
  }
}
