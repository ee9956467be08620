/*
 * Pairs a FileType with the path left after that type's scheme prefix.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

data class FilePath(var type: FileType = FileType.CUSTOM, var path: String = "") {
  val asSelectedPath: String
    get() = path

  override fun toString(): String = type.scheme + path

  companion object {
    fun fromPathWithScheme(path: String): FilePath {
      // The first entry whose non-blank scheme prefixes the text wins, so "dbfs:/a.jar" gives DBFS
      // with "/a.jar"; text with no known prefix stays whole as CUSTOM.
      val existingSchema = FileType.entries.firstOrNull { it.scheme.isNotBlank() && path.startsWith(it.scheme) }
      return existingSchema?.let { FilePath(it, path.subSequence(existingSchema.scheme.length, path.length).toString()) }
             ?: FilePath(FileType.CUSTOM, path)
    }
  }
}
