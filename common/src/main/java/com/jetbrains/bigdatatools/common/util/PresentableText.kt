package com.jetbrains.bigdatatools.common.util

/** The message of the error, or its class name when it has none. */
fun Throwable.toPresentableText(): String = localizedMessage?.takeIf { it.isNotBlank() } ?: javaClass.simpleName
