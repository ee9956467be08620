/*
 * The two node status values usable in ClusterCloudProviderNodeInfo's status list.
 */
package com.intellij.bigdatatools.databricks.model

enum class ClusterCloudProviderNodeStatus {
  NotEnabledOnSubscription,
  NotAvailableInRegion
}
