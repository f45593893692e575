/*
 * Shows a duration as three spinners for hours, minutes and seconds and keeps it in step with a
 * TimeProvider in both directions. A change to any spinner recomputes the total in milliseconds
 * through getTime and passes it to the provider. setTime goes the other way, splitting
 * milliseconds across the spinners while the updating flag keeps the shared listener quiet. lock
 * and unlock switch all three spinners together.
 */
package com.ellelia.gui;

import com.ellelia.app.Lockable;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses a duration in hours, minutes and seconds, and gives each change to its TimeProvider
 * (in milliseconds).
 */
public class TimeChooser extends JPanel implements Lockable {
  // NON-NLS-START
  private static final String NL_SEPARATOR = ":";
  // NON-NLS-END
  private static final long SECOND = 1000;
  private static final long MINUTE = 60 * SECOND;
  /**
   * HOUR is 3,600,000 ms, so 1 h 2 min 3 s adds up to 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
   */
  private static final long HOUR = 60 * MINUTE;

  private final TimeProvider provider;
  /**
   * Hours top out at 9999, so setTime clamps any longer time to 9999 hours but still shows its
   * minutes and seconds.
   */
  private final JSpinner hours = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
  private final JSpinner minutes = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
  private final JSpinner seconds = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
  /**
   * True only while setTime fills the spinners, so those programmatic changes are not sent back to
   * the provider.
   */
  private boolean updating = false;

  public TimeChooser(String label, TimeProvider provider) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    this.provider = provider;
    if (label != null) {
      add(new JLabel(label));
    }
    add(hours);
    add(new JLabel(NL_SEPARATOR));
    add(minutes);
    add(new JLabel(NL_SEPARATOR));
    add(seconds);
    ChangeListener listener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (!updating && TimeChooser.this.provider != null) {
          // Any single spinner change sends the whole total, not just the changed part.
          TimeChooser.this.provider.setTime(getTime());
        }
      }
    };
    hours.addChangeListener(listener);
    minutes.addChangeListener(listener);
    seconds.addChangeListener(listener);
    if (provider != null) {
      // Runs after the listener is attached; the updating flag in setTime keeps this initial load
      // from writing the same time back.
      setTime(provider.getTime());
    }
  }

  /** The time shown, in milliseconds. */
  public long getTime() {
    return ((Number)hours.getValue()).longValue() * HOUR
        + ((Number)minutes.getValue()).longValue() * MINUTE
        + ((Number)seconds.getValue()).longValue() * SECOND;
  }

  /** Shows a time in milliseconds, without telling the provider. */
  public void setTime(long time) {
    updating = true;
    try {
      // Example: 3,723,000 ms gives 3,723,000 / 3,600,000 = 1 hour, then 123,000 / 60,000 = 2
      // minutes, then 3,000 / 1,000 = 3 seconds; leftover milliseconds under a second are dropped.
      hours.setValue(Integer.valueOf((int)Math.min(9999, time / HOUR)));
      minutes.setValue(Integer.valueOf((int)((time % HOUR) / MINUTE)));
      seconds.setValue(Integer.valueOf((int)((time % MINUTE) / SECOND)));
    } finally {
      // Resetting in finally keeps later user edits reaching the provider even if a setValue call
      // throws.
      updating = false;
    }
  }

  public void lock() {
    hours.setEnabled(false);
    minutes.setEnabled(false);
    seconds.setEnabled(false);
  }

  public void unlock() {
    hours.setEnabled(true);
    minutes.setEnabled(true);
    seconds.setEnabled(true);
  }
}
