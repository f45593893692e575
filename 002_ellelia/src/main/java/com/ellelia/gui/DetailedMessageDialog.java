package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a message whose first line is the message itself and whose further lines are details,
 * shown below it in a scrollable text area.
 */
public class DetailedMessageDialog {
  private static final int DETAIL_ROWS = 8;
  private static final int DETAIL_COLUMNS = 50;

  public DetailedMessageDialog() {
  }

  /**
   * Shows the message in a modal dialog.
   *
   * @param messageType a JOptionPane message type
   */
  public void showMessageDialog(Component parent, String message, String title, int messageType) {
    JOptionPane.showMessageDialog(parent, createMessage(message), title, messageType);
  }

  /** The message as shown: the first line, and the rest as details. */
  protected Object createMessage(String message) {
    if (message == null) {
      return "";
    }
    String text = message.trim();
    int newline = text.indexOf('\n');
    if (newline < 0) {
      return text;
    }
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    panel.add(new JLabel(text.substring(0, newline).trim()), BorderLayout.NORTH);
    JTextArea details = new JTextArea(text.substring(newline + 1).trim(), DETAIL_ROWS, DETAIL_COLUMNS);
    details.setEditable(false);
    details.setLineWrap(true);
    details.setWrapStyleWord(true);
    details.setCaretPosition(0);
    JScrollPane scroll = new JScrollPane(details);
    scroll.setPreferredSize(new Dimension(450, 150));
    panel.add(scroll, BorderLayout.CENTER);
    return panel;
  }
}
