// Stand-in for the IDE host's ValidationInfo: a validation message, optionally tied to a component.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo(val message: String, val component: JComponent? = null)
