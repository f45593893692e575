package com.ellelia.util.criteria;

/**
 * Utility method for constructing values.
 */
public final class ValueUtil {
    private ValueUtil() {
        // Should not be instantiated.
    }
    
    /**
     * Create a numeric or string value from the given input.
     * 
     * @param input A string that may or may not represent a number.
     * 
     * @return If possible, a numeric value that matches the input.  If not possible, a
     *         string value with the given contents.
     */
    public static Value createNumberValueIfPossible(String input) {
        Value v;
        try {
            // Any input that NumberValue rejects with NumberFormatException becomes a StringValue
            // holding the same text, so a bad number never fails here.
            v = NumberValue.createValue(input);
        } catch (NumberFormatException e) {
            // Can't be parsed as a number, so it will be treated as a text literal.
            v = new StringValue(input);
        }
        return v;
    }
}
