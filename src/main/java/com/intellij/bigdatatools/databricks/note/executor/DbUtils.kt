/*
 * Runs background work and reports any failure to the user in an error dialog.
 */
package com.intellij.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater

object DbUtils {
  /** Runs [body] on a pooled thread; a failure is shown in an error dialog. */
  fun onPooledThreadWithErrorMessageHandle(project: Project, body: () -> Unit) = executeOnPooledThread {
    try {
      body()
    }
    catch (t: Throwable) {
      // A REST failure's body is read first as an API error, then as a command execution error;
      // the exception's message, or else its text, is the fallback.
      val content = (t as? RestResponseException)?.contentString
      val message = content?.let { DatabricksClient.parseError(it)?.message ?: DatabricksClient.parseExecutionError(it)?.error }
                    ?: t.message ?: t.toString()
      // The dialog is queued to the UI thread, not shown from the pooled one.
      invokeLater { Messages.showErrorDialog(project, message, DbMessagesBundle.message("datamodel.error.title")) }
    }
  }
}
