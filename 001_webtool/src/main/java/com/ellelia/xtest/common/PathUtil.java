package com.ellelia.xtest.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File path helpers.
 */
public final class PathUtil
{
  private PathUtil()
  {
  }

  /**
   * Creates a new folder, with a name starting with the given one, in the temporary folder. It
   * is deleted when the program exits, if it is empty then.
   * @return the folder, or null when it could not be created
   */
  public static File makeUniqueTmpDir(String name)
  {
    try
    {
      File dir = Files.createTempDirectory(name == null ? "tmp" : name).toFile();
      dir.deleteOnExit();
      return dir;
    }
    catch (IOException | IllegalArgumentException e)
    {
      return null;
    }
  }
}
