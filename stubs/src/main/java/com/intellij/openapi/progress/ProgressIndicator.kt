// Stand-in for the IDE host's progress indicator: keeps the texts and the fraction, and the cancel flag.
package com.intellij.openapi.progress

open class ProgressIndicator {
  @Volatile
  var isCanceled: Boolean = false
    private set
  var text: String? = null
  var text2: String? = null
  var fraction: Double = 0.0

  fun cancel() {
    isCanceled = true
  }
}
