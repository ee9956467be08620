package com.jetbrains.bigdatatools.common.connection.updater

/** How often monitoring data is fetched again. */
interface IntervalUpdateSettings {
  var dataUpdateIntervalMillis: Int
}
