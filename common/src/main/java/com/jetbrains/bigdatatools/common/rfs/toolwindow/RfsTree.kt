/*
 * A lazily loaded Swing tree of remote files. setDrivers puts one top node per driver and
 * registers a DriverRfsListener on each, kept in listeners so the next setDrivers or the parent's
 * disposal removes them. Expanding an unloaded node, or a driver's report of a change at a loaded
 * node's path, calls load, which fetches on a pooled thread and rebuilds the node's children on
 * the UI thread. The model asks nodes whether they allow children, so a node made with
 * allowsChildren false shows as a leaf.
 */
package com.jetbrains.bigdatatools.common.rfs.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNode
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater
import com.jetbrains.bigdatatools.common.util.toPresentableText
import javax.swing.JTree
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeWillExpandListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * The files of some drivers: a root node each, made by the driver's tree node builder. A folder's
 * children are listed (through the driver's file-info cache) when it first expands, and listed
 * afresh when its driver reports a change under it.
 */
class RfsTree(private val project: Project, parent: Disposable) : JTree(DefaultTreeModel(DefaultMutableTreeNode(), true)) {
  private val treeModel get() = model as DefaultTreeModel
  private val rootNode get() = treeModel.root as DefaultMutableTreeNode
  private val listeners = LinkedHashMap<Driver, DriverRfsListener>()

  /**
   * Only nodes that are RfsDriverTreeNode count; an error text node in the selection is left out.
   */
  val selectedNodes: List<RfsDriverTreeNode> get() = selectionPaths.orEmpty().mapNotNull { it.lastPathComponent as? RfsDriverTreeNode }

  init {
    isRootVisible = false
    showsRootHandles = true
    addTreeWillExpandListener(object : TreeWillExpandListener {
      // Only the first expansion loads; a loaded node expands with the children it has. The load
      // is asynchronous, so the children arrive after the node opens.
      override fun treeWillExpand(event: TreeExpansionEvent) {
        (event.path.lastPathComponent as? RfsDriverTreeNode)?.takeIf { !it.isLoaded }?.let { load(it, false) }
      }

      override fun treeWillCollapse(event: TreeExpansionEvent) {}
    })
    // Disposal of the parent empties the tree through setDrivers, which also removes every
    // listener from its driver.
    Disposer.register(parent) { setDrivers(emptyList()) }
  }

  fun setDrivers(drivers: List<Driver>) {
    // Old listeners are removed before the new ones are added, so a driver shown again does not
    // get two listeners.
    listeners.forEach { (driver, listener) -> driver.removeListener(listener) }
    listeners.clear()
    rootNode.removeAllChildren()
    for (driver in drivers) {
      rootNode.add(driver.treeNodeBuilder.createNode(project, driver.root, driver))
      val listener = object : DriverRfsListener {
        override fun nodeUpdated(path: RfsPath) = reload(driver, path)
        override fun treeUpdated(path: RfsPath) = reload(driver, path)
      }
      driver.addListener(listener)
      listeners[driver] = listener
    }
    // The whole model is reported changed, which collapses any expanded nodes.
    treeModel.reload()
  }

  fun expandDriver(driver: Driver) {
    // Does nothing when the driver has no top node in this tree.
    rootNode.children().toList().firstOrNull { (it as? RfsDriverTreeNode)?.driver == driver }?.let {
      expandPath(TreePath(treeModel.getPathToRoot(it)))
    }
  }

  private fun reload(driver: Driver, path: RfsPath) = invokeLater {
    // Only the first loaded node of the same driver with exactly this path is reloaded; nodes
    // never loaded are skipped, as they load when expanded.
    rootNode.depthFirstEnumeration().toList().filterIsInstance<RfsDriverTreeNode>()
      .firstOrNull { it.driver == driver && it.rfsPath == path && it.isLoaded }?.let { load(it, true) }
  }

  private fun load(node: RfsDriverTreeNode, force: Boolean) = executeOnPooledThread {
    // A node without a known file info asks the driver for it; a failure leaves it null.
    val info = node.fileInfo ?: node.driver.getFileStatus(node.rfsPath).result
    // force is passed on to listStatus, true for a reload after a change and false for a first
    // expansion.
    val children = node.driver.listStatus(node.rfsPath, force)
    invokeLater {
      node.fileInfo = info
      node.isLoaded = true
      node.removeAllChildren()
      // Folders come first, then names in order: !isDirectory is false for folders, so folder "z"
      // sorts before file "a.txt".
      children.result?.fileInfos.orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name })).forEach { child ->
        node.add(node.driver.treeNodeBuilder.createNode(project, child.path, node.driver).also { it.fileInfo = child })
      }
      // A listing error is added as a text leaf below any listed children.
      children.exception?.let { node.add(DefaultMutableTreeNode(MessagesBundle.message("rfs.tree.error", it.toPresentableText()), false)) }
      // Tells the view that the node's subtree changed so it redraws it.
      treeModel.nodeStructureChanged(node)
    }
  }
}
