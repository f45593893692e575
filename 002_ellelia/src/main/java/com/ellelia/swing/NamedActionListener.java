package com.ellelia.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener with a name, such as an entry of a DropDownButton's menu. It passes
 * actions on to the listener it wraps.
 */
public class NamedActionListener implements ActionListener {
  private final String name;
  private final ActionListener listener;

  public NamedActionListener(String name, ActionListener listener) {
    this.name = name;
    this.listener = listener;
  }

  public String getName() {
    return name;
  }

  public void actionPerformed(ActionEvent e) {
    listener.actionPerformed(e);
  }

  public String toString() {
    return name;
  }
}
