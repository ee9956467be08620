package com.jetbrains.bigdatatools.common.rfs.client

/** One column of the schema a storage reports for a file. */
data class SchemaInfoPart(val name: String, val type: String)
