/*
 * A modal dialog for editing a package path and repository pair. It shows two text fields in
 * labelled rows, fills them from an optional PackageRepo, and reads them back into a new
 * PackageRepo through value.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

import com.intellij.bigdatatools.databricks.model.PackageRepo
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JComponent
import javax.swing.JTextField

class PackageSelectDialog(project: Project, @NlsContexts.DialogTitle dialogTitle: String, defaultValue: PackageRepo?)
  : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val panel = MigPanel()

  /**
   * A null default leaves this field empty, and repoField does the same.
   */
  private val packageField = JTextField(defaultValue?.packagePath ?: "")

  private val repoField = JTextField(defaultValue?.repo ?: "")

  init {
    // The title is set before init(), which builds the content through createCenterPanel.
    this.title = dialogTitle
    init()
  }

  override fun createCenterPanel(): JComponent = panel.apply {
    row(DbMessagesBundle.message("package.dialog.package"), packageField)
    row(DbMessagesBundle.message("package.dialog.repo"), repoField)
  }

  /**
   * Each read builds a new PackageRepo from the fields' current text, with no trimming or empty
   * check.
   */
  val value: PackageRepo
    get() = PackageRepo(packageField.text, repoField.text)
}
