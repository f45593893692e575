/*
 * Holds the registered conversion strategies in a concurrent map keyed by strategy id, as a single
 * lazily created instance. Its constructor registers a strategy for every StandardConversion
 * constant, which also gives those constants their ids. Strategies can be added or removed later,
 * but the plain-text one cannot be removed.
 */
package com.ellelia.xml.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class XmlConversionManager {
	private final ConcurrentMap<String, XmlConversionStrategy> _idStrategyMap =
		new ConcurrentHashMap<String, XmlConversionStrategy>();

	private XmlConversionManager() {
		for(StandardConversion conv : StandardConversion.values()) {
			registerStrategy(conv.initialize());
		}
	}
	
	public void registerStrategy(XmlConversionStrategy conversionStrategy) {
		if(conversionStrategy != null) {
			// put replaces any entry with the same id, so on a duplicate the new instance takes
			// the place of the old one and the clash is only logged.
			final XmlConversionStrategy alreadyRegistered = _idStrategyMap.put(conversionStrategy.getId(), conversionStrategy);
			if(alreadyRegistered == null) {
				// successfully registered
				Logger.getLogger().info(String.format("Registered %s with id '%s', of class %s.",
						XmlConversionStrategy.class.getSimpleName(),
						conversionStrategy.getId(), conversionStrategy.getClass().getName()));
			}
			else {
				Logger.getLogger().errorTrace(String.format(
						"%s with id '%s' already registered.  Attempted to register instance of class %s.",
						XmlConversionStrategy.class.getSimpleName(),
						conversionStrategy.getId(), conversionStrategy.getClass().getName()));
			}
		}
	}
	
	public void unregisterStrategy(XmlConversionStrategy conversionStrategy) {
		// Compares by reference with the instance currently registered under the plain-text id.
		if ( conversionStrategy == getPlainTextStrategy() ) {
			Logger.getLogger().debug("Cannot unregister plain text conversion strategy.");
			return;
		}
		if(conversionStrategy != null) {
			final XmlConversionStrategy removed = _idStrategyMap.remove(conversionStrategy.getId());
			if(removed != null) {
				Logger.getLogger().info(String.format("Unregistered strategy with id '%s'", conversionStrategy.getId()));
			}
			else {
				Logger.getLogger().debug(String.format("Tried to unregister strategy with id '%s', but it hadn't been registered.", conversionStrategy.getId()));
			}
		}
	}
	
	public XmlConversionStrategy getStrategyById(String id) {
		return _idStrategyMap.get(id);
	}
	
	public Collection<XmlConversionStrategy> getStrategies() {
		// Returns a copy of the current values, so callers can change it without touching the
		// registry.
		return new ArrayList<XmlConversionStrategy>(_idStrategyMap.values());
	}
	
	public XmlConversionStrategy getPlainTextStrategy() {
		return StandardConversion.PLAIN_TEXT.getStrategy();
	}
	
	public static XmlConversionManager getInstance() {
		return SingletonHolder._instance;
	}
	

	/**
	 * The JVM initializes this holder once, on the first getInstance call, which is when the
	 * manager and the standard strategies are built.
	 */
	private static final class SingletonHolder {
		public static final XmlConversionManager _instance = new XmlConversionManager();
	}
}
