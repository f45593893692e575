package com.ellelia.preferences;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/** 
 * Creates and caches instances of classes loaded through the configured class loader. 
 *
 */

public final class ClassInstanceManager {

	private static ClassInstanceManager _instance;
	/**
	 * Cache of one shared instance per class name, held until setDirty clears it. TreeMap rejects
	 * a null key, and the hasContent check rules that out.
	 */
	private final Map<String, Object> _classes;
    private SystemPropertiesPreferenceProvider _provider;	
	private final Set<DirtyClassListener> _dirtyClassListeners;
	
	private ClassInstanceManager() {
		_classes = new TreeMap<String, Object>();
		_provider = AppPreferenceProvider.getSystemPropertiesPreferenceProvider();
		// A weak set holds listeners only while something else references them. A listener that
		// nothing else keeps may be dropped and never notified.
		_dirtyClassListeners = Collections.newSetFromMap(new WeakHashMap<DirtyClassListener, Boolean>());
	}
	
	public static ClassInstanceManager getManager() {
		if (_instance == null) {
			_instance = new ClassInstanceManager();
		}
		return _instance;
	}
	
	public void setProvider(SystemPropertiesPreferenceProvider provider) {
	    _provider = provider;
	}

	/**
	 * Listeners are notified before the cache is emptied.
	 */
	public void setDirty() {
		for (DirtyClassListener listener : _dirtyClassListeners) {
			listener.setDirty();
		}
		_classes.clear();
	}

	/** Gets the instance if it can be constructed.  (GUI mode.) */
	public <T> T getInstance(String className, Class<T> classType) {
		return getInstance(className, classType, false);
	}
	
	/** 
	 * Gets the instance if it can be constructed.  (GUI mode.) 
	 * 
	 * forceCreate if set to true will force a new object to be created,
	 * which is then not cached.
	 * */
	public <T> T getInstance(String className, Class<T> classType, boolean forceCreate) {

		T ret = null;

		// A null or empty name returns null silently. A load failure is shown to the user and also
		// yields null.
		if (StringUtil.hasContent(className)) {
			try {
				ret = getInstanceThrows(className, classType, forceCreate);
			} catch (IOException e){// NOPMD
				AppLogger.showMessage(e.getMessage(), 0);
			}
		}
				
		return ret;
	}

	/** 
	 * Gets the instance if it can be constructed.  (Batch mode.)
	 * */
	public <T> T getInstanceThrows(String className, Class<T> classType) throws IOException {
		return getInstanceThrows(className, classType, false);
	}

	/** 
	 * Gets the instance if it can be constructed.  (Batch mode.)
	 * 
	 * forceCreate if set to true will force a new object to be created,
	 * which is then not cached.
	 * */
	@SuppressWarnings("unchecked")
	public <T> T getInstanceThrows(String className, Class<T> classType, boolean forceCreate) throws IOException {
		
		if (!StringUtil.hasContent(className)) {
			throw new IOException(PreferencesConstants.get(
					"extension.error.class.cast", 
					new Object[]{classType.getName(), className, ""}));
		}
	    
		// forceCreate skips both the lookup and the store, so any cached instance is left in
		// place.
		Object ret = forceCreate ? null : _classes.get(className);
		
		if (ret == null) {
			try {
				// Needs an accessible no-arg constructor. The loader is read on each call, so
				// setProvider affects only names not already cached.
				ret = _provider.getClassLoader().loadClass(className).newInstance();

				// Make sure the object is of the right type
				if (!classType.isInstance(ret)) {
					throw new ClassCastException(className + " cannot be cast to " + classType.getName());
				}
				if(!forceCreate){
					_classes.put(className, ret);
				}
			}catch (InstantiationException e){
				AppLogger.logException(e);
				throw new IOException(PreferencesConstants.get("extension.error.instantiation", new Object[]{className,e.getMessage()}), e);
			}catch (IllegalAccessException e){
				AppLogger.logException(e);
				throw new IOException(PreferencesConstants.get("extension.error.illegal.access", new Object[]{className,e.getMessage()}), e);
			}catch (ClassNotFoundException e){
				AppLogger.logException(e);
				throw new IOException(PreferencesConstants.get("extension.error.class.not.found", new Object[]{className,e.getMessage()}), e);
			}catch (ClassCastException e){
				AppLogger.logException(e);
				throw new IOException(PreferencesConstants.get("extension.error.class.cast", new Object[]{classType.getName(), className, e.getMessage()}), e);
			}catch (Throwable t) {
				AppLogger.logException(t);
				throw new IOException(PreferencesConstants.get("extension.error.throwable",
						new Object [] {className, ExceptionUtil.getRootMessage(t)}), t);
			}
		}
		return (T) ret;
	}

	/**
	 * Adds a listener to receive notification when the cached class information needs to be updated.
	 * 
	 * @param listener  the listener to receive notification
	 */
	public void registerDirtyClassListener(DirtyClassListener listener) {
		_dirtyClassListeners.add(listener);
	}
	
	/*
	 * Utility method to set the object instance. This should only be used from JUnit to
	 * set the instance of custom resolvers
	 */
	public void addClassJunit(String className, Object classInstance) {
		// Skips loading and the type check; setDirty removes this entry like any other.
		_classes.put(className, classInstance);
	}
}
