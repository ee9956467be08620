package com.intellij.bigdatatools.visualization.dataframe

import java.io.Reader

/** A named column: numbers (a blank cell is null) or text. */
sealed class Column(val name: String) {
  abstract val size: Int
  abstract fun text(row: Int): String
}

class NumberColumn(name: String, val values: List<Double?>) : Column(name) {
  override val size: Int get() = values.size
  override fun text(row: Int): String = values[row]?.toString() ?: ""
}

class TextColumn(name: String, val values: List<String>) : Column(name) {
  override val size: Int get() = values.size
  override fun text(row: Int): String = values[row]
}

/** Named columns of equal length. */
class DataFrame(val columns: List<Column>) {
  operator fun get(name: String): Column? = columns.find { it.name == name }

  companion object {
    /** Reads CSV with a header line, cells split on commas (no quoting); a column whose non-blank cells all parse as numbers is numeric. */
    fun readCsv(reader: Reader): DataFrame {
      val lines = reader.readLines().filter { it.isNotBlank() }
      if (lines.isEmpty()) return DataFrame(emptyList())
      val header = splitCsvLine(lines.first())
      val rows = lines.drop(1).map { splitCsvLine(it) }
      return DataFrame(header.mapIndexed { i, name ->
        val cells = rows.map { it.getOrElse(i) { "" } }
        val numbers = cells.map { it.toDoubleOrNull() }
        if (cells.indices.all { cells[it].isBlank() || numbers[it] != null } && cells.any { it.isNotBlank() })
          NumberColumn(name, numbers)
        else TextColumn(name, cells)
      })
    }

    private fun splitCsvLine(line: String): List<String> = line.split(',').map { it.trim() }
  }
}
