package com.jetbrains.bigdatatools.common.serializer

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * JSON of the plug-in's models: Moshi over Kotlin classes, field names from their `@Json` names.
 * Null fields are left out when writing.
 */
object BdtJson {
  val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

  fun toJson(value: Any, prettyPrint: Boolean = false): String {
    val adapter = moshi.adapter(value.javaClass)
    return (if (prettyPrint) adapter.indent("  ") else adapter).toJson(value)
  }

  /** Throws when the text is not JSON of this class. */
  fun <T> fromJsonToClass(json: String, clazz: Class<T>): T =
    moshi.adapter(clazz).fromJson(json) ?: throw IllegalArgumentException("Empty JSON for ${clazz.simpleName}")

  fun <T> fromJsonToClassIfCan(json: String, clazz: Class<T>): T? = runCatching { fromJsonToClass(json, clazz) }.getOrNull()
}
