package com.ellelia.gui;

import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import java.util.EventListener;

/**
 * Notified when tools are added or removed.
 */
public interface ToolChangeListener extends EventListener {
  void addedTool(Tool tool);

  void removedTool(Tool tool);

  void removedToolDescriptor(ToolDescriptor descriptor);
}
