package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for providing encoding classes which implement methods to return
 * File encoding.
 */
public interface FileEncodingProvider {

  
  /**
   * Returns File encoding for the given byte array.
   */
  public String getEncoding(byte[] byteArray) throws java.io.IOException;

  /**
   * Returns file encoding for the given inputStream.
   * The inputStream will be closed upon return of this function
   */
  public String getEncoding(InputStream inputStream) throws java.io.IOException;

  
}
