package com.jetbrains.bigdatatools.common.rfs.driver

/**
 * The path member of [FileInfo], kept in Kotlin so that implementations may override it as a property.
 */
interface RfsPathOwner {
  val path: RfsPath
}
