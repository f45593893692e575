package com.ellelia.plugin;

/**
 * Told when the {@link PlugInManager} starts up or shuts down a plug-in.
 */
public interface PlugInListener
{
  /** Called after the plug-in started up. */
  void afterStartUp(PlugIn p);

  /** Called before the plug-in shuts down. */
  void beforeShutDown(PlugIn p);
}
