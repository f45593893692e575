package com.ellelia.xml;

import java.io.IOException;

/**
 * The application feature that loads schemas and keeps them for reuse.
 */
public interface SchemaManager
{
	/**
	 * Loads the schema of a namespace or location again, replacing the kept one.
	 */
	public void refreshSchema(String uri) throws InterruptedException, IOException;


	/**
	 * @param uri - a namespace URI or a schema location
	 * @param force - true to load it again even when it is kept
	 * @return the schema, or null when it cannot be loaded
	 */
	public SchemaWrapper getSchemaWrapper(String uri, boolean force) throws InterruptedException, IOException;


	/**
	 * @param uri - the location of a schema (or of a WSDL holding schemas)
	 * @param force - true to load it again even when it is kept
	 * @return the schema, or null when it cannot be loaded
	 */
	public SchemaWrapper getSchemaWrapperByLocation(String uri, boolean force) throws InterruptedException, IOException;
}
