/*
 * Lists the Azure availability choices and the attributes object that holds one, or null.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

enum class AzureAvailability {
  SPOT_AZURE,
  ON_DEMAND_AZURE,
  SPOT_WITH_FALLBACK_AZURE
}

data class AzureAttributes(@Json(name = "availability") val availability: AzureAvailability? = null)
