package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.convert.XmlConversionStrategy;

/**
 * Dynamic entry point for the fixed length conversion strategy.
 */
public final class Activator {

    private Activator() {
        // Utility class
    }

    /**
     * Activate fixed length feature.
     */
    public static XmlConversionStrategy initialize() {
        // Each call builds a new strategy instance; nothing is cached between calls.
        return new FixedLengthConversionStrategy();
    }
}
