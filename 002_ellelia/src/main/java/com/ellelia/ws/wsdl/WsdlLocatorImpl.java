/*
 * Resolves the base WSDL and its imports for the javax.wsdl reader. Each import location is turned
 * into an absolute URI against its parent, and one InputSource is handed out per URI. An optional
 * InputSourceFactory may build the source; otherwise a source holding only the system ID is made.
 * The URI most recently requested is kept for getLatestImportURI.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

public class WsdlLocatorImpl implements WSDLLocator {
	private InputSource baseInputSource;
	private InputSourceFactory inputSourceFactory;
	/**
	 * Keyed by the absolute import URI string.
	 */
	private Map<String, InputSource> cachedInputSources;

	private String latestImportURI;

	public WsdlLocatorImpl(InputSource baseInputSource, InputSourceFactory inputSourceFactory) {
		this.baseInputSource = baseInputSource;
		this.inputSourceFactory = inputSourceFactory;
		this.cachedInputSources = new HashMap<String, InputSource>();
	}

	public InputSource getBaseInputSource() {
		return baseInputSource;
	}

	public String getBaseURI() {
		return baseInputSource.getSystemId();
	}

	/**
	 * A relative import "b.xsd" under the parent ".../a/x.wsdl" resolves to ".../a/b.xsd", while a
	 * null parent needs an absolute import. A malformed URL is logged and null is returned, and
	 * latestImportURI keeps its previous value.
	 */
	public InputSource getImportInputSource(String parentLocation, String importLocation) {
		InputSource ret = null;
		try {
			URL url;
			if (parentLocation != null) {
				url = new URL(new URL(parentLocation), importLocation);
			} else {
				url = new URL(importLocation);
			}
			// This is set before the cache lookup, so it also reflects cache hits.
			this.latestImportURI = url.toString();
			ret = this.cachedInputSources.get(this.latestImportURI);
			if (ret == null) {
				if (this.inputSourceFactory != null) {
					ret = this.inputSourceFactory.createInputSource(this.latestImportURI);
				}
				// This covers both a missing factory and a factory that returns null.
				if (ret == null) {
					ret = new InputSource(this.latestImportURI);
				}
				// reuse the same input source for repeated imports of one URI
				this.cachedInputSources.put(this.latestImportURI, ret);
			}
		} catch (MalformedURLException e) {
			AppLogger.logException(e);
		}
		return ret;
	}

	public String getLatestImportURI() {
		return this.latestImportURI;
	}

	public void close() {
		// do nothing
	}
}
