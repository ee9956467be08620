/*
 * Holds a path of one driver in a text field. The button opens a chooser that shows the current
 * text as its tooltip and allows a single pick unless a descriptor says otherwise. The first
 * chosen entry's path replaces the text, and cancelling leaves the text unchanged.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.MessagesBundle

/** A path of [driver]: typed when [isEditable], or chosen in an [RfsFileChooser] by the button. */
class TextFieldWithRfsBrowseButton(project: Project, driver: Driver, initialText: String, descriptor: RfsChooserDescriptor?,
                                   isEditable: Boolean, parentDisposable: Disposable) : TextFieldWithBrowseButton() {
  init {
    text = initialText
    textField.isEditable = isEditable
    button.addActionListener {
      RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, driver, text, descriptor ?: RfsChooserDescriptor(false))
        .showAndGetResult()?.firstOrNull()?.let { text = it.path.stringRepresentation() }
    }
  }
}
