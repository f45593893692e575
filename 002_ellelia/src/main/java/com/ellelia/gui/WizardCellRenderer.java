/*
 * Starts from the default list label, which keeps the selection colours and focus look, then for a
 * WizardDescriptionProvider replaces the text, icon and enabled state. Any other value is shown as
 * the default renderer shows it.
 */
package com.ellelia.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import com.ellelia.html.HTMLUtil;

/**
 * Renders a wizard choice (a WizardDescriptionProvider) with its icon, its name in bold and its
 * description below. Disabled choices are greyed out.
 */
public class WizardCellRenderer extends DefaultListCellRenderer {
  // NON-NLS-START
  private static final String NL_HTML_START = "<html><b>";
  private static final String NL_BOLD_END = "</b>";
  private static final String NL_BREAK = "<br>";
  private static final String NL_HTML_END = "</html>";
  // NON-NLS-END

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof WizardDescriptionProvider) {
      WizardDescriptionProvider provider = (WizardDescriptionProvider)value;
      StringBuffer text = new StringBuffer(NL_HTML_START);
      // String.valueOf turns a null name into "null"; name and description each go through
      // HTMLUtil.toHTML before being placed in the markup.
      text.append(HTMLUtil.toHTML(String.valueOf(provider.getName())));
      text.append(NL_BOLD_END);
      String description = provider.getDescription();
      // With a null or empty description no break is added, so the cell shows only the bold name.
      if (description != null && description.length() > 0) {
        text.append(NL_BREAK).append(HTMLUtil.toHTML(description));
      }
      text.append(NL_HTML_END);
      label.setText(text.toString());
      label.setIcon(provider.getIcon());
      // A disabled label is drawn greyed out by Swing.
      label.setEnabled(provider.isEnabled());
    }
    return label;
  }
}
