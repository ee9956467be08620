/*
 * Lists the library source kinds offered by the choosers, each with the scheme prefix written
 * before its path, a menu title and an icon.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

import com.intellij.bigdatatools.databricks.icons.BigdatatoolsDatabricksIcons
import com.intellij.icons.AllIcons
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

enum class FileType(val scheme: String, val title: String, val icon: Icon = AllIcons.FileTypes.Custom) {


  UPLOAD("upload://", "Upload"),
  DBFS("dbfs:", "DBFS", BigdatatoolsDatabricksIcons.Databricks),
  S3("s3:/", "S3", Icons.S3_ICON),

  PYPI("pypi://", "PyPi", BigdatatoolsDatabricksIcons.Python),
  MAVEN("maven://", "Maven", BigdatatoolsDatabricksIcons.Maven),
  CRAN("cran://", "Cran", BigdatatoolsDatabricksIcons.RPackages),
  /**
   * Its blank scheme is skipped when parsing, so it catches any text that has no known prefix.
   */
  CUSTOM("", "Custom");

  companion object {
    val supportedTypes: List<FileType> = listOf(UPLOAD, DBFS, S3, PYPI, MAVEN, CRAN)
  }
}
