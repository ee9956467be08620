package com.intellij.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile

/** The cluster a notebook runs on, kept on its file; "" once detached. */
object DbFileUtils {
  private const val CLUSTER_ID_KEY = "dbClusterId"

  fun getClusterId(file: NotebookVirtualFile): String? = file.getAttribute(CLUSTER_ID_KEY)

  fun setClusterId(file: NotebookVirtualFile, clusterId: String) = file.setAttribute(CLUSTER_ID_KEY, clusterId)
}
