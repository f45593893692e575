package com.ellelia.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Disables all the components inside a container, and enables them again as they were:
 * initialize() records which components are enabled; setEnabled(true) restores that.
 */
public class ComponentEnabler {
  private final Container container;
  private final Map<Component, Boolean> states = new WeakHashMap<Component, Boolean>();

  public ComponentEnabler(Container container) {
    this.container = container;
  }

  /** Records the enabled state of every component inside the container. */
  public void initialize() {
    states.clear();
    record(container);
  }

  private void record(Container parent) {
    for (Component c : parent.getComponents()) {
      states.put(c, Boolean.valueOf(c.isEnabled()));
      if (c instanceof Container) {
        record((Container)c);
      }
    }
  }

  /**
   * With false, disables every component inside the container; with true, gives each the state
   * recorded for it (enabled for components added since).
   */
  public void setEnabled(boolean enabled) {
    apply(container, enabled);
  }

  private void apply(Container parent, boolean enabled) {
    for (Component c : parent.getComponents()) {
      if (enabled) {
        Boolean state = states.get(c);
        c.setEnabled(state == null || state.booleanValue());
      } else {
        c.setEnabled(false);
      }
      if (c instanceof Container) {
        apply((Container)c, enabled);
      }
    }
  }
}
