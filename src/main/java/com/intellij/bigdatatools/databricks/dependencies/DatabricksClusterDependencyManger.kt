/*
 * Manages the libraries of one Databricks cluster for the dependency UI through the note
 * executor's client. Adding asks the user for a library path, then installs it on a pooled thread.
 * Removing uninstalls the library kept as a dependency's source. Updating reloads in the
 * background. Each reload replaces the dependency list with the cluster's current library
 * statuses.
 */
package com.intellij.bigdatatools.databricks.dependencies

import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.note.executor.DbUtils
import com.intellij.bigdatatools.databricks.ui.chooser.FileType
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.intellij.bigdatatools.zeppelin.dependency.Dependency
import com.intellij.bigdatatools.zeppelin.dependency.DependencyManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread

/** The libraries of cluster [clusterId]: their status, install and uninstall. */
class DatabricksClusterDependencyManger(private val noteExecutor: DatabricksNoteExecutor,
                                        private val clusterId: String) : DependencyManager() {
  /**
   * Looked up through the executor on every access rather than stored.
   */
  private val client get() = noteExecutor.dataManager.client

  override val dependencyKinds: List<String> = FileType.supportedTypes.map { it.title }

  override fun addDependency(project: Project, kind: String) {
    // first() throws when kind matches no supported type's title, so kind must come from
    // dependencyKinds.
    val fileType = FileType.supportedTypes.first { it.title == kind }
    val path = LibraryUtils.choosePathFromUi(project, noteExecutor.driver, fileType, null) ?: return
    val libraries = LibraryUtils.getLibrariesByPaths(listOf(path))
    if (libraries.isEmpty()) return
    DbUtils.onPooledThreadWithErrorMessageHandle(project) {
      client.installLibraries(clusterId, libraries)
      reload()
    }
  }

  override fun removeDependency(dependency: Dependency) {
    // A dependency whose source is not a Library is ignored.
    val library = dependency.source as? Library ?: return
    DbUtils.onPooledThreadWithErrorMessageHandle(noteExecutor.noteEditor.project) {
      client.uninstallLibraries(clusterId, listOf(library))
      reload()
    }
  }

  override fun updateDependencies() {
    executeOnPooledThread {
      // Failures here are only logged, while add and remove report theirs through DbUtils.
      runCatching { reload() }.onFailure { LOG.warn("Cannot load the libraries of cluster $clusterId", it) }
    }
  }

  private fun reload() {
    dependencies = client.getLibraryStatuses(clusterId).map { Dependency(nameOf(it.library), it.status, it.library) }
  }

  private fun nameOf(library: Library): String = with(library) {
    // Uses the first location that is set: jar, egg, whl, PyPI package, Maven coordinates, then
    // CRAN package. Otherwise it falls back to toString().
    jar ?: egg ?: whl ?: pypi?.pyPackage ?: maven?.coordinates ?: cran?.cranPackage ?: toString()
  }

  companion object {
    private val LOG = Logger.getInstance(DatabricksClusterDependencyManger::class.java)
  }
}
