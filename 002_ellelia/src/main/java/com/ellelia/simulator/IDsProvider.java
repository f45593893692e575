/*
 * Declares access to two lists of string IDs, one for profiles and one for instances.
 */
package com.ellelia.simulator;

import java.util.Vector;

public interface IDsProvider {

  public Vector<String> getProfileIDs();

  public Vector<String> getInstanceIDs();

}
