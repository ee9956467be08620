/*
 * Helpers that open a picker for a library or file location and return the choice as a string, or
 * null when the user cancels or nothing can be chosen. The DBFS upload path hashes a local file,
 * uploads it under a modal progress bar and returns the target path. The remote file choosers
 * return the first selected path. The CRAN, PyPI and Maven pickers take the previous value as
 * JSON, prefill their dialog when it parses and return the new library serialized with BdtJson.
 * The custom picker returns raw text.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

import com.intellij.bigdatatools.databricks.model.MavenLibrary
import com.intellij.bigdatatools.databricks.model.PackageRepo
import com.intellij.bigdatatools.databricks.model.PythonPyPiLibrary
import com.intellij.bigdatatools.databricks.model.RCranLibrary
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsDriver
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.jarRepository.RepositoryAttachDialog
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.NonEmptyInputValidator
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.ui.RfsChooserDescriptor
import com.jetbrains.bigdatatools.common.rfs.ui.RfsFileChooser
import com.jetbrains.bigdatatools.common.serializer.BdtJson
import com.jetbrains.bigdatatools.common.ui.chooser.FileChooserUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.apache.commons.codec.digest.DigestUtils
import org.com.jetbrains.bigdatatools.aws.s3.S3Driver
import org.jetbrains.jps.model.library.JpsMavenRepositoryLibraryDescriptor
import java.io.File

object ChooseDialogs {
  /**
   * Returns null when no file is picked or the upload is cancelled; otherwise returns the DBFS
   * path written to.
   */
  fun showUploadFileDialog(project: Project, driver: DbfsDriver, prevSelectedPath: String?): String? {
    val selectedFile = FileChooserUtil.selectSingleFile(project,
                                                        prevSelectedPath,
                                                        DbMessagesBundle.message("upload.to.dbfs.choose.file")) ?: return null

    // The whole file is read once here for hashing and again by the upload.
    val file = File(selectedFile.path)
    // Uploaded name is prefixed with a hash of the file content
    val sha1 = file.inputStream().use { DigestUtils.sha1Hex(it) }
    // For "app.jar" this gives "/FileStore/jars/" + 40 hex chars + "_app.jar". Only the same name
    // and content map to the same path.
    val targetPath = "/FileStore/jars/" + sha1 + "_" + file.name
    // Blocks the caller behind a modal, cancellable progress dialog and returns false if the user
    // cancels.
    val isCompleted = ProgressManager.getInstance().runProcessWithProgressSynchronously({
                                                                                          // Inside the task this is the indicator of the
                                                                                          // running progress; it is handed to the upload so
                                                                                          // the upload can update it.
                                                                                          val progressIndicator = ProgressManager.getInstance().progressIndicator
                                                                                          progressIndicator.text = DbMessagesBundle.message(
                                                                                            "upload.to.dbfs.progress.text", file.name)

                                                                                          driver.dataManager.dbfsUploadFile(file, targetPath,
                                                                                                                            progressIndicator)
                                                                                        },
                                                                                        DbMessagesBundle.message(
                                                                                          "upload.to.dbfs.progress.title"), true,
                                                                                        project)

    // A cancelled upload gives null, so callers never receive a path for an upload that was
    // stopped.
    if (!isCompleted) return null

    return targetPath
  }

  fun showDbfsDriverDialog(project: Project, driver: Driver, prevSelected: String?): String? {
    val descriptor = RfsChooserDescriptor(false)

    val rfsFileChooser = RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, driver, prevSelected ?: "", descriptor,
                                        drivers = listOf(driver))
    val list = rfsFileChooser.showAndGetResult()
    // Only the first selected entry is used; cancelling or selecting nothing gives null.
    return list?.firstOrNull()?.path?.stringRepresentation()
  }

  fun showS3DriverDialog(project: Project, prevSelected: String?): String? {
    val descriptor = RfsChooserDescriptor(false)
    // Only S3 drivers already registered for the project are offered; with none, null is returned
    // without opening a dialog, and the first driver is the one shown initially.
    val drivers = DriverManager.getDrivers(project).filterIsInstance<S3Driver>()
    if (drivers.isEmpty()) return null
    val rfsFileChooser = RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, drivers.first(), prevSelected ?: "",
                                        descriptor, drivers = drivers)
    val list = rfsFileChooser.showAndGetResult()
    return list?.firstOrNull()?.path?.stringRepresentation()
  }

  fun showCranDialog(project: Project, prevSelectedPath: String?): String? {
    // If the previous value is not valid JSON for this library type, library is null and the
    // dialog opens empty.
    val library = prevSelectedPath?.let { parseIfCan(it, RCranLibrary::class.java) }

    val dialog = PackageSelectDialog(project, DbMessagesBundle.message("dialog.choose.cran.title"),
                                     library?.let { PackageRepo(it.cranPackage, it.repo) })
    if (!dialog.showAndGet()) return null
    // The dialog's package path becomes the CRAN package name, and the repo is copied unchanged.
    val cranLibrary = dialog.value.let { RCranLibrary(it.packagePath, it.repo) }
    return BdtJson.toJson(cranLibrary)
  }

  fun showPyPiDialog(project: Project, prevSelectedPath: String?): String? {
    val library = prevSelectedPath?.let { parseIfCan(it, PythonPyPiLibrary::class.java) }

    val dialog = PackageSelectDialog(project,
                                     DbMessagesBundle.message("dialog.choose.pypi.title"),
                                     library?.let { PackageRepo(it.pyPackage, it.repo) })
    if (!dialog.showAndGet()) return null
    // Same mapping as for CRAN: the package path becomes the PyPI package name and the repo is
    // kept.
    val pyPiLibrary = dialog.value.let { PythonPyPiLibrary(it.packagePath, it.repo) }
    return BdtJson.toJson(pyPiLibrary)
  }

  fun showMavenDialog(project: Project, prevSelectedPath: String?): String? {
    val library = prevSelectedPath?.let { parseIfCan(it, MavenLibrary::class.java) }
    // The dialog opens in search mode, prefilled with the previous coordinates when they could be
    // parsed.
    val dialog = RepositoryAttachDialog(project, library?.coordinates, RepositoryAttachDialog.Mode.SEARCH)
    if (!dialog.showAndGet()) return null
    val desc: JpsMavenRepositoryLibraryDescriptor = dialog.selectedLibraryDescriptor
    // Builds group:artifact:version, e.g. group "org.example", artifact "lib", version "1.0" give
    // "org.example:lib:1.0"; excluded dependencies are carried over separately.
    val coordinates = desc.groupId + ":" + desc.artifactId + ":" + desc.version
    val mavenLib = MavenLibrary(coordinates, null, desc.excludedDependencies)
    return BdtJson.toJson(mavenLib)
  }

  /**
   * The validator keeps OK disabled while the input is empty; cancelling returns null.
   */
  fun showCustomDialog(@NlsContexts.DialogTitle dialogTitle: String, project: Project, prevSelectedPath: String? = null): String? {
    return Messages.showInputDialog(project, DbMessagesBundle.message("select.library.custom.dialog.message"),
                                    dialogTitle,
                                    Messages.getQuestionIcon(), prevSelectedPath,
                                    NonEmptyInputValidator())
  }


  /**
   * Yields null when the text does not parse as the given class; the callers above treat that as
   * having no previous selection.
   */
  private fun <T> parseIfCan(json: String, clazz: Class<T>): T? {
    return BdtJson.fromJsonToClassIfCan(json, clazz)
  }
}
