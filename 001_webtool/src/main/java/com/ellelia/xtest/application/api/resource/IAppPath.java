package com.ellelia.xtest.application.api.resource;

import java.io.File;

/**
 * A path in the IDE's workspace.
 */
public interface IAppPath
{
  /** The path as a file of the file system. */
  File toFile();
}
