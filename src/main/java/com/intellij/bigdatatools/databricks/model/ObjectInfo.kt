package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * A workspace object (Workspace API list/get-status); [language] is set for notebooks.
 */
data class ObjectInfo(
  @Json(name = "object_type") val objectType: ObjectType,
  @Json(name = "path") val path: String = "",
  @Json(name = "language") val language: DbNoteLanguage? = null,
  @Json(name = "object_id") val objectId: Long = 0
)

enum class ObjectType { NOTEBOOK, DIRECTORY, LIBRARY, FILE, REPO }

/** Constant names are the wire values of a notebook's language. */
enum class DbNoteLanguage { SCALA, PYTHON, SQL, R }
