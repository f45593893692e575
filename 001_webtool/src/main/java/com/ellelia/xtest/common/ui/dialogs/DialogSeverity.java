package com.ellelia.xtest.common.ui.dialogs;

/**
 * The kind of message a dialog shows.
 */
public enum DialogSeverity
{
  Info,
  Warning,
  Error
}
