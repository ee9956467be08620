package com.intellij.bigdatatools.zeppelin.inote.file

/** Local copies of remote notebooks: the workspace SOURCE text in a file named `*.inote`. */
object INoteFileType {
  const val defaultExtension = "inote"
}
