package org.com.jetbrains.bigdatatools.aws.s3

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

/** The driver of an S3 connection; no connection of this program makes one, so S3 choosers find none. */
abstract class S3Driver(project: Project?) : Driver(project)
