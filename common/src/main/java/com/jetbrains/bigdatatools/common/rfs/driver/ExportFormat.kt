package com.jetbrains.bigdatatools.common.rfs.driver

import org.jetbrains.annotations.Nls

/**
 * A format a storage converts a file to when it is read or imported (e.g. a notebook as source).
 */
interface ExportFormat {
  @get:Nls
  val presentableName: String

  /** File extension without the dot. */
  val extension: String
}
