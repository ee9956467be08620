package com.intellij.bigdatatools.databricks.model

/**
 * The cloud of a workspace, told by the domain part of its address.
 */
enum class DatabricksHost(val host: String) {
  AWS("cloud.databricks.com"),
  AZURE("azuredatabricks.net"),
  GCP("gcp.databricks.com")
}
