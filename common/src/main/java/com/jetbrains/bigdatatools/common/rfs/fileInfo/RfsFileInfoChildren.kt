/*
 * The listed children of one folder, as the file-info cache stores them.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

data class RfsFileInfoChildren(val fileInfos: List<FileInfo>)
