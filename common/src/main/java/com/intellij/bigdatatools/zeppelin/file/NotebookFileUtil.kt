package com.intellij.bigdatatools.zeppelin.file

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl

/**
 * Reads and writes notes in the workspace SOURCE text: a header line `<c> Databricks notebook source`
 * and cells split by `<c> COMMAND ----------` lines, where `<c>` is the line comment of the note's
 * language (`#`, `//` or `--`). A cell in another language than the note's (its first line `%name`)
 * has each line written behind `<c> MAGIC `.
 */
object NotebookFileUtil {
  /** The metadata key of the line comment; unset for a text without the header. */
  const val COMMENT_KEY = "sourceComment"
  private const val CONFIG_KEY = "configSpecification"
  private const val HEADER = "Databricks notebook source"
  private const val COMMAND = "COMMAND ----------"
  private const val MAGIC = "MAGIC"

  fun setConfigSpecification(file: NotebookVirtualFile, specification: String) = file.setAttribute(CONFIG_KEY, specification)

  fun parse(source: String): BasicNotebookImpl {
    val lines = source.replace("\r\n", "\n").lines()
    val comment = lines.first().trim().split(' ', limit = 2).takeIf { it.getOrNull(1) == HEADER }?.first()
    val body = if (comment != null) lines.drop(1) else lines
    val cells = mutableListOf<MutableList<String>>(mutableListOf())
    for (line in body) {
      if (comment != null && line.trim() == "$comment $COMMAND") cells += mutableListOf<String>() else cells.last() += line
    }
    val texts = cells.map { cellLines -> unMagic(cellLines.dropWhile { it.isBlank() }.dropLastWhile { it.isBlank() }, comment) }
    return BasicNotebookImpl(texts.map { NotebookCell(it) }, listOfNotNull(comment?.let { COMMENT_KEY to it }).toMap())
  }

  fun toSource(note: BasicNotebookImpl): String {
    val comment = note.getMetadata(COMMENT_KEY) ?: "#"
    return "$comment $HEADER\n" + note.cells.joinToString("\n\n$comment $COMMAND\n\n") { toMagic(it.text, comment) } + "\n"
  }

  private fun unMagic(lines: List<String>, comment: String?): String {
    val magic = "$comment $MAGIC"
    if (comment == null || lines.isEmpty() || !lines.all { it.startsWith(magic) }) return lines.joinToString("\n")
    return lines.joinToString("\n") { it.removePrefix(magic).removePrefix(" ") }
  }

  private fun toMagic(text: String, comment: String): String {
    if (!text.trimStart().startsWith("%")) return text
    return text.lines().joinToString("\n") { if (it.isEmpty()) "$comment $MAGIC" else "$comment $MAGIC $it" }
  }
}
