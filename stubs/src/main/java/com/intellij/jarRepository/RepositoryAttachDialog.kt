// Stand-in for the IDE host's RepositoryAttachDialog: asks for Maven coordinates group:artifact:version.
package com.intellij.jarRepository

import com.intellij.ide.IdeBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import org.jetbrains.jps.model.library.JpsMavenRepositoryLibraryDescriptor
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The mode argument is ignored, so no repository search happens. Only text that splits on colons
 * into three non-empty parts passes.
 */
class RepositoryAttachDialog(project: Project?, initialCoordinates: String?, mode: Mode) : DialogWrapper(project, true) {
  enum class Mode { SEARCH, DOWNLOAD }

  private val coordinatesField = JTextField(initialCoordinates ?: "", 40)

  init {
    title = IdeBundle.message("maven.attach.title")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout(0, 4)).apply {
    add(JLabel(IdeBundle.message("maven.attach.coordinates")), BorderLayout.NORTH)
    add(coordinatesField, BorderLayout.CENTER)
  }

  override fun doValidate(): ValidationInfo? =
    if (parts().let { it.size == 3 && it.none(String::isEmpty) }) null
    else ValidationInfo(IdeBundle.message("maven.attach.invalid"), coordinatesField)

  val selectedLibraryDescriptor: JpsMavenRepositoryLibraryDescriptor
    get() = parts().let { JpsMavenRepositoryLibraryDescriptor(it[0], it[1], it[2]) }

  private fun parts() = coordinatesField.text.trim().split(':').map(String::trim)
}
