/*
 * Holds a CRAN library spec. Moshi maps the JSON keys package and repo onto these fields.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class RCranLibrary(
  @Json(name = "package") val cranPackage: String = "",
  @Json(name = "repo") val repo: String = ""
)
