/*
 * Three fixed choices, CODE, DASHBOARDS and ALL, with no further state or behavior.
 */
package com.intellij.bigdatatools.databricks.model

enum class ViewsToExport {
  CODE,
  DASHBOARDS,
  ALL
}
