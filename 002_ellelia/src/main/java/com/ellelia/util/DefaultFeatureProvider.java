/*
 * Keeps feature objects in a CopyOnWriteArrayList and finds one by type. The first object whose
 * class is the requested class or a subtype of it wins, so the order of addAppFeature calls
 * decides the result when several match. Lookup by name loads the class first and returns null if
 * it cannot be found.
 */
package com.ellelia.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultFeatureProvider implements FeatureProvider {

	private FileEncodingProvider fep = null;
	private List<Object> features = new CopyOnWriteArrayList<Object>();

	@Override
	public FileEncodingProvider getFileEncodingProvider() {
		return fep;
	}
	
	public void setFileEncodingProvider(FileEncodingProvider fep) {
		this.fep = fep;
	}
	
	@Override
	public Object getAppFeature(String featureClass) {
		Class<?> c = null;
		try {
			c = Class.forName(featureClass);
		} catch (ClassNotFoundException e) {
			// no-op
		}
		
		return c != null ? getAppFeature(c) : null;
	}

	@Override
	public <T> T getAppFeature(Class<T> featureClass) {
		T feature = null;
		for(Object candidate: features) {
			if (featureClass.isAssignableFrom(candidate.getClass())) {
				feature = featureClass.cast(candidate);
				break;
			}
		}
		return feature;
		
	}

	@Override
	public void addAppFeature(Object feature) {
		features.add(feature);
	}

	@Override
	public void removeAppFeature(Object feature) {
		features.remove(feature);
	}
}
