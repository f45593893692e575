package com.ellelia.util;

import java.io.File;
import java.net.URISyntaxException;

/**
 * JUnit related util methods
 */
public final class JUnitUtil
{

  private JUnitUtil()
  {
    /* because this is a Util class, we want the constructor hidden */
  }

  public static File getResourceFileFromClassLoader(Object obj, String fileName)
  {
    File resource = null;
    try
    {
      // fileName resolves relative to the package of obj's class. A missing resource throws
      // NullPointerException, and a bad URI returns null.
      resource = new File(((obj.getClass()).getResource(fileName)).toURI());
    }
    catch (URISyntaxException ex)
    {
    }
    return resource;
  }
}
