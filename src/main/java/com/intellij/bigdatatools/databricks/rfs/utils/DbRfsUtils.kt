package com.intellij.bigdatatools.databricks.rfs.utils

import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.prefixIfNot

object DbRfsUtils {
  /** The workspace or DBFS info behind a wrapper of the composite driver; any other info as it is. */
  fun getOriginInfo(fileInfo: FileInfo): FileInfo = (fileInfo as? DatabricksWrapFileInfo)?.sourceFileInfo ?: fileInfo

  /** The notebook's page on the connection's host. */
  fun getNotebookUrl(fileInfo: DatabricksWorkspaceFileInfo): String = fileInfo.driver.client.baseUri + "/#notebook/" + fileInfo.info.objectId

  /** The path as the service takes it: absolute, "/" for the root. */
  internal fun remote(path: RfsPath): String = path.stringRepresentation().prefixIfNot("/")

  /** The service's answer, null when it says the path does not exist (404). */
  internal fun <T> nullIfNotFound(call: () -> T): T? = try {
    call()
  }
  catch (e: RestResponseException) {
    if (e.statusCode == 404) null else throw e
  }
}
