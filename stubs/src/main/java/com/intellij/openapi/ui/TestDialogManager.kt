// Stand-in for the IDE host's test hook for dialogs: preset answers for Messages and DialogWrapper.
package com.intellij.openapi.ui

fun interface TestDialog {
  fun show(message: String): Int
}

fun interface TestInputDialog {
  fun show(message: String): String?
}

/**
 * While an answer is set, Messages return it without a window, and DialogWrapper.show opens no window and acts
 * as OK when doValidate passes. Set null to end.
 */
object TestDialogManager {
  @Volatile
  private var testDialog: TestDialog? = null
  @Volatile
  private var testInputDialog: TestInputDialog? = null

  fun setTestDialog(dialog: TestDialog?): TestDialog? = testDialog.also { testDialog = dialog }

  fun setTestInputDialog(dialog: TestInputDialog?): TestInputDialog? = testInputDialog.also { testInputDialog = dialog }

  fun getTestImplementation(): TestDialog? = testDialog

  fun getTestInputImplementation(): TestInputDialog? = testInputDialog

  fun isTestMode(): Boolean = testDialog != null || testInputDialog != null
}
