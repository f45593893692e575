package com.ellelia.util.criteria;

/**
 * A string literal in a criteria expression.
 * 
 */
public class StringValue implements Comparable<StringValue>, Value {
    private final String _value;
    
    public StringValue(String value) {
        _value = value;
    }
    
    /**
     * Compares the String value of this object to another String value.
     */
    @Override
    public int compareTo(StringValue o) {
        // Plain String ordering, by UTF-16 code unit and case-sensitive, so "B" sorts before "a".
        return _value.compareTo(o._value);
    }
    
    /**
     * @return this object's string representation.
     */
    @Override
    public String toString() {
        return _value;
    }
    
    /**
     * Determines whether two StringValue objects have the same string value.
     * 
     * @return {@code true} if the objects are identical.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof StringValue) {
            StringValue other = (StringValue) o;
            return this._value.equals(other._value);
        }
        return result;
    }

    
    @Override
    public int hashCode() {
        // Consistent with equals, since both use only the text.
        return _value.hashCode();
    }
}
