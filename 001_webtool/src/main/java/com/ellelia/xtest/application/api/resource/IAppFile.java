package com.ellelia.xtest.application.api.resource;

import com.ellelia.xtest.application.api.ApplicationException;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

/**
 * A file of the IDE's workspace.
 */
public interface IAppFile
{
  /**
   * Makes the IDE read the file again from the file system.
   * @param depth how deep below the file to refresh (0 the file only)
   * @param monitor reports progress, or null
   */
  void refreshLocal(int depth, IParasoftProgressMonitor monitor) throws ApplicationException;
}
