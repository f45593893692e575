package com.ellelia.xtest.application.api.resource;

import com.ellelia.xtest.application.api.ApplicationException;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

/**
 * Helpers for the IDE's workspace.
 */
public final class UAppWorkspace
{
  private UAppWorkspace()
  {
  }

  /**
   * Creates the project unless it exists already.
   */
  public static void createProject(IAppProject project, IParasoftProgressMonitor monitor) throws ApplicationException
  {
    if (project != null && !project.exists())
      project.create(monitor);
  }
}
