package com.jetbrains.bigdatatools.common.rfs.statistics

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

/**
 * Usage statistics of the remote file systems. No statistics service is at hand, so events go to the log.
 */
object RfsConnectionUsageCollector {
  private val logger = Logger.getInstance(RfsConnectionUsageCollector::class.java)

  fun collectUploadFromDiskAction(driver: Driver, files: List<FileInfo>) {
    logger.info("Upload from disk to ${driver.presentableName}: ${files.size} file(s)")
  }
}
