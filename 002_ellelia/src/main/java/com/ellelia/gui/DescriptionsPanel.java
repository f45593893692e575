/*
 * Shows a four-row text area inside a scroll pane under a titled border; the text area is
 * read-only, wraps at word boundaries and lets the background show through. updateDescription
 * replaces its text.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A titled panel showing the description of what is selected.
 */
public class DescriptionsPanel extends JPanel {
  private static final int ROWS = 4;

  private final JTextArea text;

  public DescriptionsPanel(String title) {
    super(new BorderLayout());
    setBorder(new com.ellelia.swing.DisableableTitledBorder(title));
    text = new JTextArea(ROWS, 0);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    add(new JScrollPane(text), BorderLayout.CENTER);
  }

  /** Shows the description; null shows none. */
  public void updateDescription(String description) {
    // A null description shows the localized no-description text rather than leaving the area
    // empty.
    text.setText(description == null ? GuiConstants.get("no.description") : description);
    // Putting the caret back at 0 scrolls the area to the top after long text.
    text.setCaretPosition(0);
  }
}
