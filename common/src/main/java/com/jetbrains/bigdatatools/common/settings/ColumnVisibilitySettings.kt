package com.jetbrains.bigdatatools.common.settings

/** The names of the columns a table shows, in the order it shows them. */
class ColumnVisibilitySettings(val visibleColumns: MutableList<String>)
