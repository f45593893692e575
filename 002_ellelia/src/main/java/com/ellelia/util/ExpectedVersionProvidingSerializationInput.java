package com.ellelia.util;

/**
 * Defines methods that a SerializationInput must implement if it
 * knows what version the stream should be.  This allows higher-order
 * methods to implement versioning within themselves without having
 * to hard-code version checking into the serialization classes themselves. 
 * Note that your SerializationInput doesn't have to provide a version all
 * at once; you may wish to only return some pieces of data.  If the data
 * you return is null or an empty string, the higher-order code will simply
 * not check that version string.
 * 
 */
public interface ExpectedVersionProvidingSerializationInput extends SerializationInput {

  /**
   * The major/minor version the stream is expected to have.  
   * Can be null or an empty string if there is no version check.
   */
  public String getExpectedMajorMinorVersion();

  /**
   * The subminor version the stream is expected to have.  
   * Can be null or an empty string if there is no version check.
   */
  public String getExpectedSubminorVersion();

}
