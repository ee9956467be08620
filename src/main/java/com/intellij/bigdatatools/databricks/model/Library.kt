package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * One library of a job or cluster: exactly one field is set.
 */
data class Library(
  @Json(name = "jar") val jar: String? = null,
  @Json(name = "egg") val egg: String? = null,
  @Json(name = "whl") val whl: String? = null,
  @Json(name = "pypi") val pypi: PythonPyPiLibrary? = null,
  @Json(name = "maven") val maven: MavenLibrary? = null,
  @Json(name = "cran") val cran: RCranLibrary? = null
)

/** [coordinates] is group:artifact:version. */
data class MavenLibrary(
  @Json(name = "coordinates") val coordinates: String = "",
  @Json(name = "repo") val repo: String? = null,
  @Json(name = "exclusions") val exclusions: List<String>? = null
)

/** A package with its repository, as a package dialog edits it. */
data class PackageRepo(val packagePath: String, val repo: String)
