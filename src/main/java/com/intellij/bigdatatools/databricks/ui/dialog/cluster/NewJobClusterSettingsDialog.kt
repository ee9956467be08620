/*
 * A JSON editing dialog for a new job cluster. The class is taken from the default's runtime
 * class, so the text is parsed back into that same class.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.bigdatatools.databricks.model.NewJobCluster
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project

class NewJobClusterSettingsDialog(project: Project, default: NewJobCluster) :
  JsonEditDialog<NewJobCluster>(project, default, default::class.java) {
  init {
    title = DbMessagesBundle.message("dialog.add.cluster.title")
    init()
  }
}
