package com.ellelia.xml.convert.fixedlen;

import java.util.Arrays;
import java.util.List;

/**
 * Immutable. Equality and hashing cover all five attributes, so fields that differ only in padding
 * are not equal.
 */
final class FieldDefinition implements ComponentDefinition {

    private final String _name;
    private final ValueType _valueType;
    private final int _length;
    private final FieldAlignment _alignment;
    private final char _padding;

    FieldDefinition(String name, ValueType valueType, int length, FieldAlignment alignment, char padding) {
        _name = name;
        _valueType = valueType;
        _length = length;
        _alignment = alignment;
        _padding = padding;
    }

    @Override
    public String getName() {
        return _name;
    }

    ValueType getType() {
        return _valueType;
    }

    int getLength() {
        return _length;
    }

    FieldAlignment getAlignment() {
        return _alignment;
    }

    char getPadding() {
        return _padding;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = this == obj;
        if (!result && obj instanceof FieldDefinition) {
            FieldDefinition other = (FieldDefinition)obj;
            // Compares name, type, length, alignment and padding as lists; asList boxes length and
            // padding, so their values are compared.
            result = getObjectsForEquals().equals(other.getObjectsForEquals());
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same list that equals compares, so it stays consistent with equals.
        return getObjectsForEquals().hashCode();
    }

    private List<Object> getObjectsForEquals() {
        // The order here also sets the toString output, for example [amount, DECIMAL, 8, RIGHT,
        // 0].
        return Arrays.<Object> asList(_name, _valueType, _length, _alignment, _padding);
    }

    @Override
    public String toString() {
        return getObjectsForEquals().toString();
    }

    /**
     * Create a new FieldDefinition with the given name and length. This FieldDefinition will have the following default
     * attributes:
     * <ul>
     * <li>ValueType: Decimal</li>
     * <li>FieldAlignment: Right</li>
     * <li>Pad Character: '0'</li>
     * </ul>
     *
     * @param name
     * @param length
     * @return a FieldDefinition for a decimal field with the given name and length
     */
    static FieldDefinition newDecimalDefinition(String name, int length) {
        // Right alignment with '0' puts the zeros before the digits.
        return new FieldDefinition(name, ValueType.DECIMAL, length, FieldAlignment.RIGHT, '0');
    }

    /**
     * Create a new FieldDefinition with the given name and length. This FieldDefinition will have the following default
     * attributes:
     * <ul>
     * <li>ValueType: Integer</li>
     * <li>FieldAlignment: Right</li>
     * <li>Pad Character: '0'</li>
     * </ul>
     *
     * @param name
     * @param length
     * @return a FieldDefinition for an integer field with the given name and length
     */
    static FieldDefinition newIntegerDefinition(String name, int length) {
        return new FieldDefinition(name, ValueType.INTEGER, length, FieldAlignment.RIGHT, '0');
    }

    /**
     * Create a new FieldDefinition with the given name and length. This FieldDefinition will have the following default
     * attributes:
     * <ul>
     * <li>ValueType: String</li>
     * <li>FieldAlignment: Left</li>
     * <li>Pad Character: ' '</li>
     * </ul>
     *
     * @param name
     * @param length
     * @return a FieldDefinition for a string field with the given name and length
     */
    static FieldDefinition newStringDefinition(String name, int length) {
        // Left alignment with ' ' adds trailing spaces after the text.
        return new FieldDefinition(name, ValueType.STRING, length, FieldAlignment.LEFT, ' ');
    }
}
