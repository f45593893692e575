/*
 * Abstract status bar panel holding a message field and a progress bar ranging from MIN to MAX, so
 * that updateProgress can map a percentage onto fine-grained integer steps.
 */
package com.ellelia.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** Default status bar. */
public abstract class StatusBar extends JPanel implements Hideable {
  protected DisplayField message;
  protected JProgressBar progress;

  // controls behavior of progress bar.
  protected static final int MAX = 10000;
  protected static final int MIN = 0;

  public StatusBar(final LayoutManager layout) {
    super(layout);
    message = new DisplayField(this);
    message.setToolTipText("The status bar - displays various messages.");
    progress = new JProgressBar(MIN, MAX);
  }

  public String getMessage() {
    return message.getText();
  }

  public void setMessage(final String s) {
    message.setText(s);
  }

  public void showProgress() {
  }

  public void hideProgress() {
  }

  /** Updates the progress bar to a new percentage. */
  public void updateProgress(final double percent) {
    // Scales a percentage onto 0..MAX, so 42.5 becomes 0.425 * 10000 = 4250; the int cast drops
    // any fraction.
    progress.setValue(((int) ((percent / 100) * MAX)));
  }

  @Override
  public boolean disableHideable() {
    return false;
  }
}
