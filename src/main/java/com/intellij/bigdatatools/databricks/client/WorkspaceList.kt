/*
 * Holds a list of workspace objects, which is empty by default when none is supplied.
 */
package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.ObjectInfo

internal data class WorkspaceList(val objects: List<ObjectInfo> = emptyList())
