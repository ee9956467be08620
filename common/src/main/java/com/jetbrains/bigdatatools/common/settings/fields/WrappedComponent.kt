package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

/**
 * A labelled field of a connection form: shows one setting of a connection and writes it back.
 */
abstract class WrappedComponent<T : ConnectionData>(@Nls val label: String) {
  abstract val component: JComponent

  /** Shows the value [conn] holds. */
  abstract fun reset(conn: T)

  /** Writes the shown value into [conn]. */
  abstract fun apply(conn: T)

  /** Whether the shown value differs from the one [conn] holds. */
  abstract fun isModified(conn: T): Boolean

  /** Why the shown value cannot be kept, null when it can. */
  @Nls
  open fun validate(): String? = null
}
