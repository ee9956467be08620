package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.application.ApplicationManager

/** Runs [body] on a pooled thread of the host. */
fun executeOnPooledThread(body: () -> Unit) = ApplicationManager.getApplication().executeOnPooledThread(Runnable(body))

/** Runs [body] later on the UI thread. */
fun invokeLater(body: () -> Unit) = ApplicationManager.getApplication().invokeLater(Runnable(body))
