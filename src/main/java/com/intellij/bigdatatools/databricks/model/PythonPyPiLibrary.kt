/*
 * Holds a PyPI library spec. Moshi maps the JSON keys package and repo onto these fields.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class PythonPyPiLibrary(
  @Json(name = "package") val pyPackage: String = "",
  @Json(name = "repo") val repo: String = ""
)
