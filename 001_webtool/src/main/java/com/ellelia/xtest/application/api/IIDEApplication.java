package com.ellelia.xtest.application.api;

import com.ellelia.xtest.application.api.resource.IAppWorkspace;

/**
 * The IDE the application runs in, when it runs inside one.
 */
public interface IIDEApplication
{
  /** The IDE's workspace. */
  IAppWorkspace getWorkspace();
}
