/*
 * Lists the availability choices for AWS cluster nodes, each with a localized title.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import org.jetbrains.annotations.Nls

/**
 * Each title is resolved from DbMessagesBundle once, when the enum class initializes.
 */
enum class AwsAvailability(@Nls val title: String) {
  SPOT(DbMessagesBundle.message("model.aws.availability.spot")),
  ON_DEMAND(DbMessagesBundle.message("model.aws.availability.on.demand")),
  SPOT_WITH_FALLBACK(DbMessagesBundle.message("model.aws.availability.spot.with.fallback"))
}
