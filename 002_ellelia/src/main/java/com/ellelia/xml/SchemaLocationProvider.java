/*
 * Contract through which callers obtain schema mappings, catalog locations and validation-exempt
 * namespaces, and extend the exempt namespaces.
 */
package com.ellelia.xml;

import com.ellelia.util.GroupMap;

import java.util.Vector;

public interface SchemaLocationProvider {
	
	GroupMap<Object> getSchemaMap();

	Vector<Object> getCatalogLocations();

	Vector<Object> getNamespacesToSkipValidation();
	
	void addNamespaceToSkipValidation(String targetNamespace);
	
}
