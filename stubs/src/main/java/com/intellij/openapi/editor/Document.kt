// Stand-in for the IDE host's editor Document: the text of an editor field.
package com.intellij.openapi.editor

interface Document {
  val text: String
}
