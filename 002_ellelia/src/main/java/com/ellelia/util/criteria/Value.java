package com.ellelia.util.criteria;

/**
 * Represents a literal value in a {@code Criteria}.
 * 
 * 
 */
public interface Value {
    /**
     * @return A string representation of this Value.
     */
    @Override
    String toString();
}
