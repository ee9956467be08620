package com.jetbrains.bigdatatools.common.monitoring.toolwindow;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * A part of a monitoring tool window: its component and what it holds until disposed.
 */
public interface ComponentController extends Disposable {
  JComponent getComponent();
}
