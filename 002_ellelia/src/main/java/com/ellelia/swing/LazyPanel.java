package com.ellelia.swing;

import com.ellelia.gui.ControlFactory;

import javax.swing.JPanel;

/**
 * The placeholder of a tab of a LazyJTabbedPane: it holds the factory whose control replaces it
 * when the tab is first selected.
 */
public class LazyPanel extends JPanel {
  final ControlFactory factory;

  public LazyPanel(ControlFactory factory) {
    this.factory = factory;
  }

  public ControlFactory getFactory() {
    return factory;
  }
}
