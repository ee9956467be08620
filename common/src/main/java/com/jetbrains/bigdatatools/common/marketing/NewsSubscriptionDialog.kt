/*
 * Shows a modal dialog with one e-mail field. The dialog does not close with OK until the trimmed
 * text matches EMAIL. The companion's show then passes the accepted address to
 * NewsSubscriptionService.
 */
package com.jetbrains.bigdatatools.common.marketing

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/** Asks for an e-mail address and subscribes it to the plug-in's news. */
class NewsSubscriptionDialog : DialogWrapper(null) {
  private val emailField = JTextField(28)

  init {
    title = MessagesBundle.message("news.subscription.dialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout(8, 0)).apply {
    add(JLabel(MessagesBundle.message("news.subscription.dialog.email")), BorderLayout.WEST)
    add(emailField, BorderLayout.CENTER)
  }

  override fun doValidate(): ValidationInfo? =
    if (EMAIL.matches(emailField.text.trim())) null else ValidationInfo(MessagesBundle.message("news.subscription.dialog.invalid"), emailField)

  companion object {
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    fun show() {
      val dialog = NewsSubscriptionDialog()
      // Only an OK close subscribes, with the text trimmed as it was for validation.
      if (dialog.showAndGet()) NewsSubscriptionService.subscribe(dialog.emailField.text.trim())
    }
  }
}
