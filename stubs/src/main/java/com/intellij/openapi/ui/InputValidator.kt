// Stand-in for the IDE host's InputValidator and NonEmptyInputValidator: checks the text of an input dialog.
package com.intellij.openapi.ui

interface InputValidator {
  fun checkInput(inputString: String?): Boolean
}

class NonEmptyInputValidator : InputValidator {
  override fun checkInput(inputString: String?): Boolean = !inputString.isNullOrBlank()
}
