/*
 * Holds the name, icon, component and tool tip of one console tab, all set once by the
 * constructor; toString returns the name, which is what default Swing list and combo box renderers
 * display.
 */
package com.ellelia.gui;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A tab of the console: its name, icon, component and tool tip.
 */
public class ConsoleComponent {
  private String name;
  private Icon icon;
  private Component component;
  private String tips;

  public ConsoleComponent(String name, Icon icon, Component component, String tips) {
    this.name = name;
    this.icon = icon;
    this.component = component;
    this.tips = tips;
  }

  public String getName() {
    return name;
  }

  public Icon getIcon() {
    return icon;
  }

  public Component getComponent() {
    return component;
  }

  public String getTips() {
    return tips;
  }

  public String toString() {
    return name;
  }
}
