/*
 * Builds the notebook editor for one file. It parses the note, makes one CellPanel per cell, and
 * saves the file whenever a cell or the metadata changes. It looks up an executor through the
 * driver id stored for the file. The executor's listeners are handed to the note, so each run's
 * events reach the cell and its panel through the cell's own listener list. Runs and stops go to
 * pooled threads, and panel updates are moved back to the UI thread.
 */
package com.intellij.bigdatatools.zeppelin.editor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutable
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutorBase
import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellOutputEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NoteChangeEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.file.NotebookFileUtil
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw.RawElementTypes
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * The `.inote` editor: the note's cells, each with Run, Stop and its output under it, and on top
 * the executor's actions. The executor comes from the driver the file was opened from; without one
 * the cells can be edited but not run. Every edit is written back to the file at once.
 */
class ZeppelinEditor(override val project: Project, val virtualFile: VirtualFile) : NotebookEditor, Disposable {
  override val file = NotebookVirtualFile(virtualFile)
  /**
   * Parsed once, from the file's bytes as UTF-8; later edits change this note, and save writes it
   * back.
   */
  override val note: BasicNotebookImpl = NotebookFileUtil.parse(String(virtualFile.contentsToByteArray(), Charsets.UTF_8))
  val executionProgressController = ExecutionProgressController()

  private val cellsPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  private val panels = mutableListOf<CellPanel>()
  val component = JPanel(BorderLayout())
  private val dataContext = DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else null }
  /**
   * CellOutputEvent can come from the pooled thread that runs a cell, so the panel is refreshed on
   * the UI thread. A metadata change alters the saved text, so it triggers a save.
   */
  private val noteListener = NotebookChangeListener { event ->
    when (event) {
      is CellOutputEvent -> invokeLater { panels.firstOrNull { it.cell === event.cell }?.refreshOutput() }
      is NoteChangeEvent -> save()
    }
  }

  val executor: NoteExecutorBase?

  init {
    note.cells.forEach { addPanel(it) }
    note.addNotebookChangeListener(noteListener)
    // Null unless the file has a stored driver id and that driver is a NoteExecutable; without it,
    // runCell and stopCell return at once.
    executor = file.driverId?.let { DriverManager.getDriverById(project, it) as? NoteExecutable }?.createExecutor(this)
    // Cells read these through executionListeners, and runCell depends on that to report start,
    // output and finish.
    executor?.let { note.executionListeners = it.noteExecutionListeners }
    // The connection is made on a pooled thread, so opening the editor does not wait for it.
    executor?.let { executeOnPooledThread { it.connect() } }
    // Gives actions fired from this component the project through the data context.
    DataManager.registerDataProvider(component) { dataContext.getData(it) }
    component.add(createToolbar(), BorderLayout.NORTH)
    // Wrapping the cells at NORTH keeps them at their preferred height, stacked at the top of the
    // scroll view.
    component.add(JScrollPane(JPanel(BorderLayout()).apply { add(cellsPanel, BorderLayout.NORTH) }), BorderLayout.CENTER)
  }

  private fun createToolbar(): JComponent {
    val toolbar = JPanel(FlowLayout(FlowLayout.LEFT))
    toolbar.add(JLabel(executor?.presentableName ?: ZepMessagesBundle.message("editor.no.executor")))
    executor?.noteExecutorToolbarActions?.forEach { toolbar.add(actionComponent(it)) }
    return toolbar
  }

  /**
   * A combo action goes on a host toolbar, which keeps its text current; other actions hide
   * themselves from toolbars, so they are buttons that call them directly.
   */
  private fun actionComponent(action: AnAction): JComponent {
    if (action is ComboBoxAction) {
      // The host toolbar is targeted at the editor component, so the combo's updates see this
      // editor's data.
      return ActionManager.getInstance().createActionToolbar(PLACE, DefaultActionGroup(action), true).apply { setTargetComponent(component) }.component
    }
    val presentation = action.templatePresentation
    return JButton(presentation.text, presentation.icon).apply {
      // A cloned presentation is passed, so changes the action makes do not alter the template
      // behind the button.
      addActionListener { action.actionPerformed(AnActionEvent.createFromDataContext(PLACE, presentation.clone(), dataContext)) }
    }
  }

  /**
   * For executor id "db1" with a map {"sql"→"sparksql"} stored for ("db1", no scope), "%sql" gives
   * "sparksql". A marker the map lacks, or no map, or no executor gives the marker itself, and an
   * empty marker gives "raw".
   */
  fun languageOf(cell: NotebookCell): String =
    executor?.let { ZeppelinMarkerResolver.resolve(cell.marker, it.id) } ?: cell.marker.ifEmpty { RawElementTypes.id }

  /**
   * Moved to the UI thread, because marker maps may change on any thread.
   */
  override fun refreshHighlight() = invokeLater { panels.forEach { it.refreshLanguage() } }

  fun runCell(cell: NotebookCell) {
    val executor = executor ?: return
    // Captured once, so the start, output and finish events of this run all go to the same
    // listeners.
    val listeners = cell.executionListeners
    // Fired before the background run starts, so Run is disabled and the old output cleared at
    // once.
    listeners.forEach { it.onExecutionStarted(cell) }
    executeOnPooledThread {
      try {
        executor.runCell(cell)
      }
      catch (e: PresentableException) {
        // The message alone is shown as error output; an exception without a message shows as
        // empty output.
        listeners.forEach { it.onOutput(cell, e.message.orEmpty(), true) }
      }
      catch (t: Throwable) {
        LOG.warn("Cannot run a cell of ${file.name}", t)
        // Other failures are logged and shown with their class name and message.
        listeners.forEach { it.onOutput(cell, t.toString(), true) }
      }
      finally {
        // Always fires, so a cell is never left marked running after a failure.
        listeners.forEach { it.onExecutionFinished(cell) }
      }
    }
  }

  fun stopCell(cell: NotebookCell) {
    val executor = executor ?: return
    executeOnPooledThread {
      try {
        executor.stopCell(cell)
      }
      catch (t: Throwable) {
        // A failed stop only reports an error output; the cell's running state is left as the run
        // sets it.
        cell.executionListeners.forEach { it.onOutput(cell, t.message ?: t.toString(), true) }
      }
    }
  }

  private fun addPanel(cell: NotebookCell) {
    val panel = CellPanel(cell, this)
    panels.add(panel)
    cellsPanel.add(panel)
  }

  /** Writes the note back to its file in the workspace SOURCE text. */
  fun save() {
    // Rewrites the whole note on each call, with the line comment taken from the metadata.
    virtualFile.setBinaryContent(NotebookFileUtil.toSource(note).toByteArray(Charsets.UTF_8))
  }

  override fun dispose() {
    note.removeNotebookChangeListener(noteListener)
    // Disposing the executor disconnects it, through NoteExecutorBase.dispose.
    executor?.let { Disposer.dispose(it) }
  }

  companion object {
    private const val PLACE = "NotebookToolbar"
    private val LOG = Logger.getInstance(ZeppelinEditor::class.java)
  }
}
