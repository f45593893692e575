/*
 * Declares two WSDL flags and a WSDL list read as a SortableVector, replaced from a plain Vector
 * or extended one URI at a time.
 */
package com.ellelia.preferences;

import com.ellelia.util.SortableVector;
import java.util.Vector;

/**
 * The WSDL settings.
 */
public interface WsdlPreferenceProvider
{
  boolean getHonourAllSchemaLocations();
  void setHonourAllSchemaLocations(boolean vHonourAllSchemaLocationsResolved);
  boolean getSaveWsdlsUsedInProjects();
  void setSaveWsdlsUsedInProjects(boolean f);
  SortableVector getWsdlVector();
  void setWsdlVector(Vector wsdlVector);
  void insertUniqueWsdl(String uri);
}
