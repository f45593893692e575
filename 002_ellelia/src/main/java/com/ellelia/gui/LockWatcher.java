package com.ellelia.gui;

import com.ellelia.tool.ToolUsable;

/**
 * Told when a tool usable it watches changes.
 */
public interface LockWatcher {
  void update(ToolUsable usable);
}
