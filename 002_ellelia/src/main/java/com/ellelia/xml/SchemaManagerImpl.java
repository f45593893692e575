/*
 * Caches schema wrappers built from XSModels in two static maps shared by all instances, one keyed
 * by URI and one by schema location. Each getter returns the cached wrapper unless force is set or
 * no entry exists. Otherwise it builds a new wrapper through SchemaUtil and stores it. A null
 * model returns null and caches nothing.
 */
package com.ellelia.xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.xs.XSModel;

public class SchemaManagerImpl implements SchemaManager {
	
	private static final Map<String, SchemaWrapper> schemaWrappers = new HashMap<String, SchemaWrapper>();
	private static final Map<String, SchemaWrapper> schemaWrappersByLocation = new HashMap<String, SchemaWrapper>();
	
	public void refreshSchema(String uri) throws InterruptedException, IOException {
		getSchemaWrapper(uri, true);
	}
	
	public SchemaWrapper getSchemaWrapper(String uri, boolean force) throws InterruptedException, IOException {
		SchemaWrapper schema = null;
		
		if (!force) {
			schema = schemaWrappers.get(uri);
		}
		
		if (schema == null) {
			XSModel xsModel = SchemaUtil.createXSModelByURI(uri);
			
			if (xsModel == null) {
				return null;
			}
			
			schema = new SchemaWrapper(xsModel);
			schema.setSchemaLocation(XMLUtil.getLocation(uri));
			schemaWrappers.put(uri, schema);
		}
		
		return schema;
	}
	
	public SchemaWrapper getSchemaWrapperByLocation(String uri, boolean force) throws InterruptedException, IOException {
		SchemaWrapper schema = null;
		
		if (!force) {
			schema = schemaWrappersByLocation.get(uri);
		}
		
		if (schema == null) {
			XSModel xsModel = SchemaUtil.createXSModelBySchemaLocation(uri);
			
			if (xsModel == null) {
				return null;
			}
			
			schema = new SchemaWrapper(xsModel);
			schema.setSchemaLocation(uri);
			schemaWrappersByLocation.put(uri, schema);
			manageWsdlContainers(uri, schema);
		}
		
		return schema;
	}
	
	private void manageWsdlContainers(String url, SchemaWrapper schemaWrapper) {
		// Caps the location cache: when the entry just added is the fifth, the map is cleared and
		// only the new wrapper is put back, so four cached locations plus a new one leave just
		// one.
		if (schemaWrappersByLocation.size() > 4) {
			schemaWrappersByLocation.clear();
		}
		
		schemaWrappersByLocation.put(url, schemaWrapper);
	}
	
}
