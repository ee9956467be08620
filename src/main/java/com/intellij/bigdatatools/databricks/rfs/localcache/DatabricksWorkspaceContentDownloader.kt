/*
 * Tells the local file cache which remote files this downloader handles and which extension their
 * cached full text gets. Acceptance depends only on the origin entry returned by
 * DbRfsUtils.getOriginInfo being a workspace file, whatever wrapper the cache passes in.
 */
package com.intellij.bigdatatools.databricks.rfs.localcache

import com.intellij.bigdatatools.databricks.model.ObjectType
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.FullTextContentDownloader

class DatabricksWorkspaceContentDownloader : FullTextContentDownloader() {
  override fun accept(fileInfo: FileInfo): Boolean {
    return DbRfsUtils.getOriginInfo(fileInfo) is DatabricksWorkspaceFileInfo
  }

  override fun contentExtension(fileInfo: FileInfo): String {
    // The origin is resolved again here rather than relying on accept having been called first.
    val originalInfo = DbRfsUtils.getOriginInfo(fileInfo)
    // Notebooks get "inote"; any other case, including a non-workspace origin, returns an empty
    // string.
    return if (originalInfo is DatabricksWorkspaceFileInfo &&
               originalInfo.info.objectType == ObjectType.NOTEBOOK) "inote"
    else ""
  }
}
