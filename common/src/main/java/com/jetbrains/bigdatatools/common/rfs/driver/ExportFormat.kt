package com.jetbrains.bigdatatools.common.rfs.driver

/**
 * A format a storage converts a file to when it is read or imported (e.g. a notebook as source).
 */
interface ExportFormat {
  /** File extension without the dot. */
  val extension: String
}
