package com.jetbrains.bigdatatools.common.monitoring

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.TunnelField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JComponent

/**
 * The settings form of a connection reached over a URL, possibly through an SSH tunnel. Subclasses
 * add their fields in [getDefaultFields] and lay them out in [getDefaultComponent].
 */
abstract class TunnelableSettingsCustomizer<T : ConnectionData>(val connectionData: T,
                                                                 val project: Project,
                                                                 val uiDisposable: Disposable) {
  val nameField = StringNamedField(ModificationKey(MessagesBundle.message("settings.connection.name")),
                                   { it.name }, { conn, value -> conn.name = value }, required = true)

  val url = StringNamedField(ModificationKey(MessagesBundle.message("settings.connection.url")),
                             { it.uri }, { conn, value -> conn.uri = value })

  val tunnelField = TunnelField()

  abstract fun getDefaultFields(): List<WrappedComponent<in T>>

  abstract fun getDefaultComponent(fields: List<WrappedComponent<in T>>, conn: T): MigPanel

  /** The fields, showing [connectionData]'s values (made on first use, after subclasses are built). */
  val fields: List<WrappedComponent<in T>> by lazy { getDefaultFields().onEach { it.reset(connectionData) } }

  val component: JComponent by lazy { getDefaultComponent(fields, connectionData) }

  /** The first reason the form cannot be applied, null when it can. */
  fun validate(): String? = fields.firstNotNullOfOrNull { it.validate() }

  fun apply(conn: T) = fields.forEach { it.apply(conn) }

  /** Writes the form into the connection it edits. */
  fun apply() = apply(connectionData)

  fun isModified(): Boolean = fields.any { it.isModified(connectionData) }
}
