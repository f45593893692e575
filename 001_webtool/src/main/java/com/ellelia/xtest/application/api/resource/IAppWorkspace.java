package com.ellelia.xtest.application.api.resource;

import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

import java.io.File;

/**
 * The IDE's workspace.
 */
public interface IAppWorkspace
{
  /** The workspace files that stand for the file, or an empty array. */
  IAppFile[] getAppFilesForLocation(IParasoftProgressMonitor monitor, File file);

  /** The workspace folder, or null. */
  IAppPath getLocation();

  /** The project of that name (it need not exist yet). */
  IAppProject getProject(String name);
}
