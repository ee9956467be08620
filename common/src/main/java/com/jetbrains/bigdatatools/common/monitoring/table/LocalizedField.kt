package com.jetbrains.bigdatatools.common.monitoring.table

import kotlin.reflect.KProperty1

/** A property shown as a table column under a localized [title]; the column's name is the property's. */
abstract class LocalizedField<T>(val property: KProperty1<T, *>) {
  val name: String
    get() = property.name

  abstract val title: String
}
