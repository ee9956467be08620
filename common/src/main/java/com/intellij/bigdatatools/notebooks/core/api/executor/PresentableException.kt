package com.intellij.bigdatatools.notebooks.core.api.executor

/** A failure whose message is shown to the user as the cell's output. */
class PresentableException(message: String, cause: Throwable? = null) : Exception(message, cause)
