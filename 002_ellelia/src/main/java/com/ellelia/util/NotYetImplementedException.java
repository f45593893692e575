/*
 * Unchecked exception whose text is a looked-up not-yet-implemented label, with any message
 * appended after a colon.
 */
package com.ellelia.util;

public class NotYetImplementedException extends RuntimeException {

    private final static String STR_NYI =
        UtilConstants.get("not.yet.implemented");

    public NotYetImplementedException(String text) {
        super(text);
    }

    public NotYetImplementedException() {
        super();
    }

    public String toString() {
        // A missing label gives an empty prefix, so the text then starts with the separator.
        StringBuilder buffer = new StringBuilder(STR_NYI == null ? "" : STR_NYI);
        String msg = getMessage();
        if (msg != null) {
            buffer.append(":  " + msg);
        }
        return buffer.toString();
    }

}
