package com.jetbrains.bigdatatools.common.monitoring.data.model

/** A row of monitoring data fetched from a remote service. */
interface RemoteInfo
