/*
 * Base for writers that copy stub headers from a provider onto the target given to writeTo.
 */
package com.ellelia.stub;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractStubHeaderWriter {
	protected IStubHeaderProvider _provider;
	public AbstractStubHeaderWriter(IStubHeaderProvider provider) {
		this._provider = provider;
	}

	/**
	 * Returns null, not an empty iterator, when there is no provider or the provider has no header
	 * map.
	 */
	protected Iterator<Map.Entry<String, String>> getHeaders() {
		Iterator<Map.Entry<String, String>> ret = null;
		if (_provider != null) {
			Map<String, String> headers = _provider.getStubHeaders();
			if (headers != null) {
				ret = headers.entrySet().iterator();
			}
		}
		return ret;
	}

	public abstract void writeTo(Object target);
}
