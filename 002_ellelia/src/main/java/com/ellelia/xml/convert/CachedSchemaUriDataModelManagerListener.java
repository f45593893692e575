/*
 * Whenever a data model is added, removes that model's cached schema URIs from a
 * CachingSchemaUriGenerator, so the next request for that model regenerates them.
 */
package com.ellelia.xml.convert;

public class CachedSchemaUriDataModelManagerListener implements DataModelManagerListener {
	private final CachingSchemaUriGenerator _uriGenerator;

	public CachedSchemaUriDataModelManagerListener(CachingSchemaUriGenerator uriGenerator) {
		_uriGenerator = uriGenerator;
	}

	public void modelAdded(DataModel model) {
		_uriGenerator.removeModelFromCache(model);
	}
}
