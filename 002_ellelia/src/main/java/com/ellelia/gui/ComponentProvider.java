package com.ellelia.gui;

import java.util.Vector;

/**
 * Provides the components shown when a cell is expanded.
 */
public interface ComponentProvider {
  Vector provideComponents(ExpandableCell node);
}
