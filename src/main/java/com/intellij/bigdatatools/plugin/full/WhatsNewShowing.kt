/*
 * Suspending, module-internal wrapper that hands the project straight to WhatsNew.showIfNecessary.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.updater.WhatsNew

/**
 * Silences the unstable-API inspection for the call below.
 */
@Suppress("UnstableApiUsage")
internal suspend fun showWhatsNew(project: Project) {
  WhatsNew.showIfNecessary(project)
}
