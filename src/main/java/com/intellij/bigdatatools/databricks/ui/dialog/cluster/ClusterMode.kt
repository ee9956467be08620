/*
 * Three cluster modes, each paired with a localized title that is looked up in the message bundle
 * once, when the enum is initialized.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import org.jetbrains.annotations.Nls

enum class ClusterMode(@Nls val title: String) {
  HIGH_CONCURRENCY(DbMessagesBundle.message("dialog.cluster.mode.highConcurrency")),
  STANDARD(DbMessagesBundle.message("dialog.cluster.mode.standard")),
  SINGLE_NODE(DbMessagesBundle.message("dialog.cluster.mode.singleNode"))
}
