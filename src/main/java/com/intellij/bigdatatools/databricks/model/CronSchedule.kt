package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * [pauseStatus] is "PAUSED" or "UNPAUSED".
 */
data class CronSchedule(
  @Json(name = "quartz_cron_expression") val quartzCronExpression: String = "",
  @Json(name = "timezone_id") val timezoneId: String = "",
  @Json(name = "pause_status") val pauseStatus: String = "UNPAUSED"
)
