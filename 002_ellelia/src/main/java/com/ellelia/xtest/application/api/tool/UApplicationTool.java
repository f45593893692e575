package com.ellelia.xtest.application.api.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the application's tools by their numeric ID. Tools register themselves.
 */
public final class UApplicationTool
{
  private static final Map<Integer, IApplicationTool> tools = new HashMap<Integer, IApplicationTool>();

  private UApplicationTool()
  {
  }

  /** The tool with that ID, or null when none registered. */
  public static synchronized IApplicationTool getTool(int toolId)
  {
    return tools.get(Integer.valueOf(toolId));
  }

  public static synchronized void register(IApplicationTool tool)
  {
    tools.put(Integer.valueOf(tool.getToolId()), tool);
  }
}
