/*
 * Kinds of connection, each with a stored id and a display name.
 */
package com.jetbrains.bigdatatools.common.constants

enum class BdtConnectionType(val id: String, val connName: String) {
  DATABRICKS("databricks", "Databricks")
}
