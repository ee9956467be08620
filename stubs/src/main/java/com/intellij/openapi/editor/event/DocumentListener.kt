// Stand-in for the IDE host's editor document listener and event.
package com.intellij.openapi.editor.event

class DocumentEvent

interface DocumentListener {
  fun documentChanged(event: DocumentEvent) {}
}
