/*
 * Wraps another SchemaUriGenerator and memoizes its URIs per data model, then per option set, in a
 * two-level map; lookup and eviction are synchronized on the instance.
 */
package com.ellelia.xml.convert;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class CachingSchemaUriGenerator implements SchemaUriGenerator {
	private final SchemaUriGenerator _generator;
	private final Map<DataModel, Map<OptionSet, URI>> _cache;

	public CachingSchemaUriGenerator(SchemaUriGenerator generator) {
		_generator = generator;
		_cache = new HashMap<DataModel, Map<OptionSet, URI>>();
	}

	public synchronized URI generateSchemaUri(DataModel model, OptionSet options) {
		Map<OptionSet, URI> uriMap = _cache.get(model);
		if (uriMap == null) {
			uriMap = new HashMap<OptionSet, URI>();
			_cache.put(model, uriMap);
		}

		URI uri = uriMap.get(options);
		// A null URI from the wrapped generator is stored but looks like a miss, so it is
		// regenerated on every call.
		if (uri == null) {
			uri = _generator.generateSchemaUri(model, options);
			// The key is the separate object returned by createCopy, not the caller's instance;
			// null options go under HashMap's null key.
			OptionSet optionsForStorage = options != null ? options.createCopy() : null;
			uriMap.put(optionsForStorage, uri);
		}
		return uri;
	}

	public synchronized void removeModelFromCache(DataModel model) {
		_cache.remove(model);
	}
}
