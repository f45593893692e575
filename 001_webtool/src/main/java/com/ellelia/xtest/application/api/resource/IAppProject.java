package com.ellelia.xtest.application.api.resource;

import com.ellelia.xtest.application.api.ApplicationException;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

/**
 * A project of the IDE's workspace.
 */
public interface IAppProject
{
  String getName();

  /** Returns true when the project exists in the workspace. */
  boolean exists();

  /** Creates the project in the workspace. */
  void create(IParasoftProgressMonitor monitor) throws ApplicationException;
}
