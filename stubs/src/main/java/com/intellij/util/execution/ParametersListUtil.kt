// Stand-in for the IDE host's ParametersListUtil: splits a command line into parameters and joins them back.
package com.intellij.util.execution

object ParametersListUtil {
  /**
   * Splits on whitespace; double quotes group text (and are dropped), `\"` is a literal quote, `""` an empty parameter.
   */
  @JvmStatic
  fun parse(text: String): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var started = false
    var quoted = false
    var i = 0
    while (i < text.length) {
      val c = text[i]
      when {
        c == '\\' && i + 1 < text.length && text[i + 1] == '"' -> { current.append('"'); started = true; i++ }
        c == '"' -> { quoted = !quoted; started = true }
        c.isWhitespace() && !quoted -> {
          if (started) result += current.toString()
          current.setLength(0)
          started = false
        }
        else -> { current.append(c); started = true }
      }
      i++
    }
    if (started) result += current.toString()
    return result
  }

  /** Joins with spaces, quoting a parameter that is empty or holds whitespace or quotes, so [parse] gives it back. */
  @JvmStatic
  fun join(parameters: List<String>): String = parameters.joinToString(" ") { p ->
    if (p.isEmpty() || p.any { it.isWhitespace() || it == '"' }) "\"" + p.replace("\"", "\\\"") + "\"" else p
  }
}
