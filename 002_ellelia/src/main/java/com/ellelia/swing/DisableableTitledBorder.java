package com.ellelia.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A titled border whose title is greyed out while the component it surrounds is disabled.
 * Components call setEnabled(this, enabled) from their own setEnabled.
 */
public class DisableableTitledBorder extends TitledBorder {
  // NON-NLS-START
  private static final String NL_DISABLED_FOREGROUND = "Label.disabledForeground";
  // NON-NLS-END

  private boolean enabled = true;

  public DisableableTitledBorder(String title) {
    super(title);
  }

  public DisableableTitledBorder(Border border, String title) {
    super(border, title);
  }

  public DisableableTitledBorder(Border border, String title, int titleJustification, int titlePosition) {
    super(border, title, titleJustification, titlePosition);
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Greys the title out, or shows it normally again, and repaints the component.
   */
  public void setEnabled(Component c, boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    if (c != null) {
      c.repaint();
    }
  }

  public Color getTitleColor() {
    if (!enabled) {
      Color disabled = UIManager.getColor(NL_DISABLED_FOREGROUND);
      return (disabled != null) ? disabled : Color.GRAY;
    }
    return super.getTitleColor();
  }

}
