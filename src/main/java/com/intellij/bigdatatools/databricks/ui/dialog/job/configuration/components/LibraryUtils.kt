/*
 * Turns chosen paths into Databricks library descriptors and opens the chooser dialog that matches
 * each source type. choosePathFromUi yields a FilePath tagged with its source type.
 * getLibrariesByPaths later maps a list of such paths to Library objects: the file kind comes from
 * the path's extension, and package coordinates come from JSON held in the path text.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.model.MavenLibrary
import com.intellij.bigdatatools.databricks.model.PythonPyPiLibrary
import com.intellij.bigdatatools.databricks.model.RCranLibrary
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.ui.chooser.ChooseDialogs
import com.intellij.bigdatatools.databricks.ui.chooser.FilePath
import com.intellij.bigdatatools.databricks.ui.chooser.FileType
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.serializer.BdtJson

object LibraryUtils {

  /**
   * The result is grouped by kind, not by input order: all eggs, then jars, wheels, PyPI, Maven
   * and CRAN entries. Paths whose type none of the filters match produce nothing, and an empty
   * list gives an empty list.
   */
  fun getLibrariesByPaths(paths: List<FilePath>): List<Library> {
    // Only DBFS and S3 paths count as files, and their kind comes from the extension, so a DBFS
    // path ending in .zip matches none of the filters below and is dropped.
    val files = paths.filter { it.type in setOf(FileType.DBFS, FileType.S3) }

    val eggs = files
      .filter { it.path.endsWith(".egg") }
      .map { Library(egg = it.toString()) }
    val jars = files
      .filter { it.path.endsWith(".jar") }
      .map { Library(jar = it.toString()) }

    val whls = files.filter { it.path.endsWith(".whl") }
      .map { Library(whl = it.toString()) }


    // For package sources the path text holds JSON, which parseIfCan decodes into the library's
    // model class through BdtJson.
    val pypis = paths.filter { it.type == FileType.PYPI }
      .map { Library(pypi = it.parseIfCan(PythonPyPiLibrary::class.java)) }

    val mavens = paths.filter { it.type == FileType.MAVEN }
      .map { Library(maven = it.parseIfCan(MavenLibrary::class.java)) }


    val crans = paths.filter { it.type == FileType.CRAN }
      .map { Library(cran = it.parseIfCan(RCranLibrary::class.java)) }

    return (eggs + jars + whls + pypis + mavens + crans)

  }

  /**
   * Returns null when the selected dialog returns null; otherwise the dialog's string is wrapped
   * in a FilePath. prevSelectedPath is handed to the dialog as its starting value.
   */
  fun choosePathFromUi(project: Project, driver: DatabricksDriver, fileType: FileType, prevSelectedPath: String?): FilePath? {
    return when (fileType) {
      FileType.UPLOAD -> {
        // Uploaded files are referenced by their DBFS location
        ChooseDialogs.showUploadFileDialog(project, driver.dbfsDriver, prevSelectedPath)?.let { FilePath(FileType.DBFS, it) }
      }
      FileType.DBFS -> ChooseDialogs.showDbfsDriverDialog(project, driver.dbfsDriver, prevSelectedPath)?.let { FilePath(fileType, it) }
      FileType.S3 -> ChooseDialogs.showS3DriverDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      FileType.MAVEN -> ChooseDialogs.showMavenDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      FileType.PYPI -> ChooseDialogs.showPyPiDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      FileType.CRAN -> ChooseDialogs.showCranDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      else -> ChooseDialogs.showCustomDialog(DbMessagesBundle.message("dialog.library.selector.title"), project, prevSelectedPath)
        ?.let { FilePath(fileType, it) }
    }
  }

  private fun <T> FilePath.parseIfCan(clazz: Class<T>) = BdtJson.fromJsonToClassIfCan(this.path, clazz)

}
