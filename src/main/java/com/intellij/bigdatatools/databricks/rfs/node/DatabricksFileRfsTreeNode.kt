package com.intellij.bigdatatools.databricks.rfs.node

import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNode

/** A node of the composite driver's tree: its workspace and DBFS files. */
class DatabricksFileRfsTreeNode(project: Project, path: RfsPath, dbDriver: DatabricksDriver) : RfsDriverTreeNode(project, path, dbDriver)
