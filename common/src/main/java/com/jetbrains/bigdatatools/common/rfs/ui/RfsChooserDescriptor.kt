package com.jetbrains.bigdatatools.common.rfs.ui

/** What an [RfsFileChooser] lets choose: one entry, or several with [chooseMultiple]. */
class RfsChooserDescriptor(val chooseMultiple: Boolean)
