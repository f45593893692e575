package com.ellelia.ws.wadl;

import java.io.InputStream;

/**
 * Interface for a class that allows creating an input stream. This is used to
 * load resources referenced from within a WADL document, such as other
 * WADL documents.
 *
 */
public interface IWADLInputProvider {
  /**
   * Creates an input stream for the given ID, typically a URL or a filesystem
   * location. This method should throw a {@link WADLException} if there is an
   * error creating the input stream.
   *  
   * @param id The ID of the resource to load, such as a URL or a file system
   * location.
   * 
   * @return An input stream for the given resource.
   * 
   * @throws WADLException If there is an error creating the input stream.  
   */
  InputStream getInputStream(String id) throws WADLException;
}
