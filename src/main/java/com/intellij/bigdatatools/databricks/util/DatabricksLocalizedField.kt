package com.intellij.bigdatatools.databricks.util

import com.jetbrains.bigdatatools.common.monitoring.table.LocalizedField
import kotlin.reflect.KProperty1

/** A table column of a Databricks model; its title is the text of [key] in DbMessagesBundle. */
class DatabricksLocalizedField<T>(property: KProperty1<T, *>, private val key: String) : LocalizedField<T>(property) {
  override val title: String
    get() = DbMessagesBundle.message(key)
}
