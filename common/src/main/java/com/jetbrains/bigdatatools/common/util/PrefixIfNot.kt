/*
 * Adds a prefix unless it is present: "a".prefixIfNot("/") gives "/a".
 */
package com.jetbrains.bigdatatools.common.util

fun String.prefixIfNot(prefix: String): String = if (startsWith(prefix)) this else prefix + this
