/*
 * Drives the remote file tree UI against a StubConnection in three settings: the tool window
 * panel, the DBFS file chooser and a bare RfsTree. Every Swing access goes through edt, which runs
 * a block on the event dispatch thread and blocks until it ends. waitFor retries a block until it
 * gives non-null, so tests can wait for nodes, tabs and deletions that show up later. Nodes are
 * found by display name or by RfsPath and then expanded, and actions are fired as the IDE would
 * fire them. TestDialogManager answers the input and confirm dialogs, and close resets those
 * answers and closes the stub after each test.
 */
package com.jetbrains.bigdatatools.common.rfs.toolwindow

import com.intellij.bigdatatools.databricks.toolwindow.StubConnection
import com.intellij.bigdatatools.databricks.toolwindow.waitFor
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNode
import com.jetbrains.bigdatatools.common.rfs.ui.RfsChooserDescriptor
import com.jetbrains.bigdatatools.common.rfs.ui.RfsFileChooser
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class RfsToolWindowPanelTest {
  private val stub = StubConnection()

  @AfterEach
  fun close() {
    // Dialog answers are global, so they are cleared here to keep them from answering dialogs in
    // the next test.
    TestDialogManager.setTestInputDialog(null)
    TestDialogManager.setTestDialog(null)
    stub.close()
  }

  /**
   * The unchecked cast lets T be nullable, which the node lookups rely on to hand null back to
   * waitFor while a node is still missing.
   */
  private fun <T> edt(body: () -> T): T {
    var result: T? = null
    SwingUtilities.invokeAndWait { result = body() }
    @Suppress("UNCHECKED_CAST") return result as T
  }

  @Test
  fun opensNotebookMakesAndDeletesFolder() {
    val panel = edt { RfsToolWindowPanel(stub.project, stub.project) }
    // Assumes the panel's second child is the scroll pane that wraps the tree. Any other layout
    // makes this cast fail.
    val tree = ((panel.getComponent(1) as JScrollPane).viewport.view as RfsTree)
    // Walks down from the root and at each level takes the child whose toString equals the next
    // name. For example, node("stub", "Workspace") finds "stub" under the root and then
    // "Workspace" under it. A missing name returns null from the edt block, so waitFor tries
    // again.
    fun node(vararg names: String): RfsDriverTreeNode = waitFor(names.joinToString("/")) {
      edt {
        var node = tree.model.root as javax.swing.tree.TreeNode
        for (name in names) {
          node = (0 until node.childCount).map { node.getChildAt(it) }.firstOrNull { it.toString() == name } ?: return@edt null
        }
        node as RfsDriverTreeNode
      }
    }
    fun expand(node: RfsDriverTreeNode) = edt { tree.expandPath(TreePath(node.path)) }
    // The node is selected first because the action gets its target from the tree's data context.
    // update decides enablement, and an action that is disabled or hidden is silently skipped, so
    // a later wait would see no change.
    fun perform(action: Class<out AnAction>, node: RfsDriverTreeNode) = edt {
      tree.selectionPath = TreePath(node.path)
      val a = action.getDeclaredConstructor().newInstance()
      val e = AnActionEvent.createFromDataContext("test", null, DataManager.getDataContext(tree))
      a.update(e)
      if (e.presentation.isEnabledAndVisible) a.actionPerformed(e)
    }
    // Expands one level at a time. Each node(...) call waits for the child to appear before the
    // next level is expanded.
    expand(node("stub"))
    expand(node("stub", "Workspace"))
    expand(node("stub", "Workspace", "Shared"))
    perform(RfsOpenAction::class.java, node("stub", "Workspace", "Shared", "Example"))
    val tabs = FileEditorManager.getInstance(stub.project).component
    // Opening the notebook must give an editor tab named with the .inote extension. The wait polls
    // until at least one tab exists.
    assertEquals("Example.inote", waitFor("editor tab") { edt { tabs.takeIf { it.tabCount > 0 }?.getTitleAt(0) } })
    // The new-folder input dialog is answered with "made", the name the next lookup waits for.
    TestDialogManager.setTestInputDialog { "made" }
    perform(RfsNewFolderAction::class.java, node("stub", "Workspace", "Shared"))
    val made = node("stub", "Workspace", "Shared", "made")
    TestDialogManager.setTestDialog { Messages.YES }
    perform(RfsDeleteAction::class.java, made)
    // The deleted node counts as gone once it has been detached from its parent in the tree model.
    waitFor("deleted") { edt { made.parent == null }.takeIf { it } }
  }

  /** The node of [path] in the tree, once listed. */
  private fun RfsTree.node(path: String): RfsDriverTreeNode = waitFor(path) {
    // Searches every node depth first and compares parsed RfsPaths, so nodes are found at any
    // depth, unlike the name walk in the first test.
    edt { (model.root as DefaultMutableTreeNode).depthFirstEnumeration().toList() }
      .firstOrNull { (it as? RfsDriverTreeNode)?.rfsPath == RfsPath.parse(path) } as RfsDriverTreeNode?
  }

  /**
   * Waits for the node, expands it, then waits for isLoaded so that callers see its children
   * already listed.
   */
  private fun RfsTree.expand(path: String) = node(path).let { node ->
    edt { expandPath(TreePath(node.path)) }
    waitFor("$path listed") { edt { node.isLoaded }.takeIf { it } }
  }

  @Test
  fun dbfsChooserOfJobLibrariesGivesChosenPath() {
    val chooser = edt { RfsFileChooser("", stub.project, stub.driver.dbfsDriver, "", RfsChooserDescriptor(false)) }
    // tree is a private field of RfsFileChooser, read by reflection, so renaming that field breaks
    // this test.
    val tree = RfsFileChooser::class.java.getDeclaredField("tree").apply { isAccessible = true }.get(chooser) as RfsTree
    val fileStore = tree.node("/FileStore")
    edt { tree.selectionPath = TreePath(fileStore.path) }
    TestDialogManager.setTestDialog { Messages.OK }
    // The chooser works on the DBFS driver alone, so the chosen path is /FileStore, not
    // /DBFS/FileStore as in the combined tree of the next test.
    assertEquals("/FileStore", edt { chooser.showAndGetResult() }?.firstOrNull()?.path?.stringRepresentation())
  }

  @Test
  fun folderExpandedAgainShowsFileWrittenThroughSubDriver() {
    val tree = edt { RfsTree(stub.project, stub.project).apply { setDrivers(listOf(stub.driver)) } }
    listOf("/", "/DBFS", "/DBFS/FileStore").forEach { tree.expand(it) }
    // Collapsed so that the later expand has to show the folder again.
    tree.node("/DBFS/FileStore").let { edt { tree.collapsePath(TreePath(it.path)) } }
    // These writes go straight through the DBFS sub-driver, not through the tree. Its /other shows
    // up as /DBFS/other in this tree, and the tree only sees the change by listing again.
    stub.driver.dbfsDriver.mkdir(RfsPath.parse("/other")).getOrThrow()
    tree.node("/DBFS/other")
    stub.driver.dbfsDriver.createWriteStream(RfsPath.parse("/FileStore/new.txt")).use { it.write(1) }
    // Expanding the collapsed folder again must list new.txt, which was written after the first
    // listing.
    tree.expand("/DBFS/FileStore")
    tree.node("/DBFS/FileStore/new.txt")
  }
}
