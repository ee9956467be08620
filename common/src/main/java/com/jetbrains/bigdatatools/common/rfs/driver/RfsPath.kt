package com.jetbrains.bigdatatools.common.rfs.driver

/**
 * A path of a remote file system as its elements; the root is the empty list.
 */
data class RfsPath(val elements: List<String>, val isAbsolute: Boolean) {
  val isRoot: Boolean get() = elements.isEmpty()

  val name: String get() = elements.lastOrNull() ?: ""

  val parent: RfsPath? get() = if (isRoot) null else RfsPath(elements.dropLast(1), isAbsolute)

  fun child(name: String): RfsPath = RfsPath(elements + name, isAbsolute)

  fun dropPrefix(count: Int): RfsPath = RfsPath(elements.drop(count), isAbsolute)

  fun startsWith(prefix: RfsPath): Boolean =
    elements.size >= prefix.elements.size && elements.subList(0, prefix.elements.size) == prefix.elements

  /** Replaces the first [count] elements with those of [prefix]. */
  fun replacePrefix(count: Int, prefix: RfsPath): RfsPath = RfsPath(prefix.elements + elements.drop(count), prefix.isAbsolute)

  fun stringRepresentation(): String = (if (isAbsolute) "/" else "") + elements.joinToString("/")

  override fun toString(): String = stringRepresentation()

  companion object {
    /** "/a/b" and "a/b/" give the elements a, b; a leading "/" makes the path absolute. */
    fun parse(path: String): RfsPath = RfsPath(path.split('/').filter { it.isNotEmpty() }, path.startsWith("/"))
  }
}
