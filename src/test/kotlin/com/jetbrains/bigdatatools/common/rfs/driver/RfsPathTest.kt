package com.jetbrains.bigdatatools.common.rfs.driver

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RfsPathTest {
  @Test
  fun prefixRules() {
    val dbfs = RfsPath(listOf("DBFS"), true)
    val file = RfsPath.parse("/DBFS/a/b.txt")
    assertTrue(file.startsWith(dbfs))
    assertFalse(RfsPath.parse("/DBFSx/a").startsWith(dbfs))
    assertFalse(dbfs.startsWith(file))
    // Routing to a sub-driver drops the branch; its listeners' paths get it back.
    val inner = file.dropPrefix(1)
    assertEquals("/a/b.txt", inner.stringRepresentation())
    assertEquals(file, inner.replacePrefix(0, dbfs))
    assertEquals(RfsPath(listOf(), true), dbfs.dropPrefix(1))
    assertTrue(dbfs.dropPrefix(1).isRoot)
    assertEquals("b.txt", file.name)
    assertEquals(RfsPath.parse("/DBFS/a"), file.parent)
    assertEquals("a/c", RfsPath.parse("a/c/").stringRepresentation())
  }
}
