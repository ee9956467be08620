package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

/** A time zone in the scheduler's list: its [id] and the [name] shown, e.g. "(GMT+5:30) Asia/Kolkata". */
data class TimeZoneItem(val id: String, val name: String)
