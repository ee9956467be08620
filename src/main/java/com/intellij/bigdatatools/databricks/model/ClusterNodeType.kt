/*
 * Models one node type the Clusters API offers: its id and description.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ClusterNodeType(
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "description") val description: String = ""
)
