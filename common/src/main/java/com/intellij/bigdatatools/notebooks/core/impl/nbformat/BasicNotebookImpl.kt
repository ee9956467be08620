/*
 * Holds a note's cells and its string metadata and tells registered listeners about changes. The
 * constructor binds every cell to this note, so a cell can reach the note's listeners and
 * execution listeners. Metadata writes run under the object's monitor and are batched by a nesting
 * counter. The event they produce is delivered after the monitor is released.
 */
package com.intellij.bigdatatools.notebooks.core.impl.nbformat

import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NoteChangeEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.Notebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cells and metadata of a note. Metadata set inside [performModification] is announced once,
 * as one [NoteChangeEvent] naming every changed field, when the outermost modification ends.
 */
class BasicNotebookImpl(cells: List<NotebookCell>, metadata: Map<String, String>) : Notebook {
  private val cellList = CopyOnWriteArrayList<NotebookCell>()
  /**
   * A copy, so later changes to the map passed in do not reach the note.
   */
  private val metadata = HashMap(metadata)
  private val listeners = CopyOnWriteArrayList<NotebookChangeListener>()
  /**
   * Fields changed since the outermost modification began; insertion order carries into the
   * event's set.
   */
  private val changedFields = LinkedHashSet<String>()
  private var depth = 0

  /** Set by the editor from its executor; they hear the runs of this note's cells. */
  @Volatile var executionListeners: List<NoteExecutionListener> = emptyList()

  override val cells: List<NotebookCell> get() = cellList

  init {
    cells.forEach { it.notebook = this }
    cellList.addAll(cells)
  }

  @Synchronized
  fun getMetadata(key: String): String? = metadata[key]

  fun setMetadata(key: String, value: String?) = performModification {
    // Setting an equal value, or passing null for a key that is absent, changes nothing and adds
    // no field to the event.
    if (metadata[key] != value) {
      if (value == null) metadata.remove(key) else metadata[key] = value
      changedFields += key
    }
  }

  fun performModification(block: () -> Unit) {
    val event = synchronized(this) {
      depth++
      try {
        block()
      }
      finally {
        depth--
      }
      // Nested calls return here. Only the outermost call that changed something builds an event.
      // If the block throws, depth is still decremented and the exception propagates; the fields
      // it changed stay pending until a later outermost call announces them.
      if (depth > 0 || changedFields.isEmpty()) return
      NoteChangeEvent(changedFields.toSet()).also { changedFields.clear() }
    }
    // Delivered after the synchronized block, so listeners run without holding the note's monitor.
    fireEvent(event)
  }

  fun addNotebookChangeListener(listener: NotebookChangeListener) {
    listeners += listener
  }

  fun removeNotebookChangeListener(listener: NotebookChangeListener) {
    listeners -= listener
  }

  /**
   * Runs on the caller's thread. The copy-on-write list lets listeners be added or removed while
   * an event is being delivered.
   */
  fun fireEvent(event: NotebookEvent) = listeners.forEach { it.onEvent(event) }
}
