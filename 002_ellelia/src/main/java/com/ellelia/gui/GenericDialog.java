package com.ellelia.gui;

/**
 * An OK/Cancel dialog whose subclasses build the content and apply it: OK calls apply() and
 * closes the dialog.
 */
public abstract class GenericDialog extends OkCancelDialog {
  public GenericDialog(String title) {
    super(title);
  }

  /** Stores what the dialog shows. */
  public abstract void apply();

  protected void onOk() {
    apply();
    super.onOk();
  }
}
