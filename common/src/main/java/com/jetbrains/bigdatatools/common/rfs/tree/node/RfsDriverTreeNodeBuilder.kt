package com.jetbrains.bigdatatools.common.rfs.tree.node

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import javax.swing.tree.DefaultMutableTreeNode

/** Makes the nodes of a driver's tree. */
open class RfsDriverTreeNodeBuilder {
  open fun createNode(project: Project, path: RfsPath, driver: Driver): RfsDriverTreeNode = RfsDriverTreeNode(project, path, driver)
}

/**
 * A file or folder of a driver in a tree. [fileInfo] is set once known; [isLoaded] once the
 * children were listed.
 */
open class RfsDriverTreeNode(val project: Project, val rfsPath: RfsPath, val driver: Driver) : DefaultMutableTreeNode() {
  @Volatile
  var fileInfo: FileInfo? = null

  var isLoaded = false

  override fun getAllowsChildren(): Boolean = fileInfo?.isDirectory ?: true

  override fun toString(): String = fileInfo?.name ?: rfsPath.name.ifEmpty { driver.presentableName }
}
