/*
 * Supplies a fixed string for each ValueType. A static table holds "1" for DECIMAL and INTEGER and
 * "a" for STRING, and any other enum constant gets an empty string with an error logged. Each
 * instance copies that table and then lays the caller's map over it.
 */
package com.ellelia.xml.convert.fixedlen;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A ValueGenerator that always generates the same value per ValueType.
 */
final class ConstantValueGenerator implements ValueGenerator {

    private static final Map<ValueType, String> DEFAULT_CONSTANTS;

    static {
        DEFAULT_CONSTANTS = new EnumMap<ValueType, String>(ValueType.class);
        DEFAULT_CONSTANTS.put(ValueType.DECIMAL, "1"); //$NON-NLS-1$
        DEFAULT_CONSTANTS.put(ValueType.INTEGER, "1"); //$NON-NLS-1$
        DEFAULT_CONSTANTS.put(ValueType.STRING, "a"); //$NON-NLS-1$
        // This is the set of ValueType constants with no default. The put calls above make the key
        // set non-empty, which EnumSet.copyOf needs when its argument is not an EnumSet.
        Set<ValueType> unset = EnumSet.complementOf(EnumSet.copyOf(DEFAULT_CONSTANTS.keySet()));
        if (!unset.isEmpty()) {
            Logger.getLogger().error("No default values for " + unset); //$NON-NLS-1$
            for (ValueType t : unset) {
                DEFAULT_CONSTANTS.put(t, ""); //$NON-NLS-1$
            }
        }
    }

    private final Map<ValueType, String> _constants = new EnumMap<ValueType, String>(
            DEFAULT_CONSTANTS);

    ConstantValueGenerator(Map<ValueType, String> constants) {
        // Entries in the argument replace defaults; a type missing from the argument keeps its
        // default, so an empty map gives the plain defaults.
        _constants.putAll(constants);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation returns the value specified when this ValueGenerator was created.
     */
    @Override
    public String generateValue(FieldDefinition fieldDef) {
        // EnumMap.get returns null for a null type, so a field with no type yields null.
        return _constants.get(fieldDef.getType());
    }

    static ConstantValueGenerator newDefaultGenerator() {
        return new ConstantValueGenerator(Collections.<ValueType, String> emptyMap());
    }
}
