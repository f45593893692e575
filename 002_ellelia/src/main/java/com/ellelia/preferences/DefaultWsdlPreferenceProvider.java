/*
 * Keeps WSDL preference values in memory: a list of WSDL URIs and two flags, one starting true and
 * one false. URIs added through insertUniqueWsdl go to the list's insertUnique with a
 * case-insensitive comparator, and the whole list can also be read or replaced.
 */
package com.ellelia.preferences;

import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Vector;

public class DefaultWsdlPreferenceProvider implements WsdlPreferenceProvider
{
	private SortableVector wsdlVector = new SortableVector();

	private boolean saveWsdlsUsedInProjects = true;

	private boolean honourAllSchemaLocations = false;

	public DefaultWsdlPreferenceProvider()
	{
	}

	public boolean getSaveWsdlsUsedInProjects()
	{
		return saveWsdlsUsedInProjects;
	}

	public void setSaveWsdlsUsedInProjects(boolean f)
	{
		saveWsdlsUsedInProjects = f;
	}

	public SortableVector getWsdlVector()
	{
		return wsdlVector;
	}

	public void insertUniqueWsdl(String uri)
	{
		Sorter sorter = new Sorter()
		{
			public int compare(Object a, Object b)
			{
				// Case is ignored here, so comparing "A.wsdl" with "a.wsdl" gives 0.
				return ((String) a).compareToIgnoreCase((String) b);
			}
		};
		wsdlVector.insertUnique(sorter, uri);
	}

	public void setWsdlVector(Vector wsdlVector)
	{
		// Passing a Vector that is not a SortableVector makes this cast throw ClassCastException.
		this.wsdlVector = (SortableVector) wsdlVector;
	}

	public boolean getHonourAllSchemaLocations()
	{
		return honourAllSchemaLocations;
	}

	public void setHonourAllSchemaLocations(
			boolean vHonourAllSchemaLocationsResolved)
	{
		this.honourAllSchemaLocations = vHonourAllSchemaLocationsResolved;
	}
}
