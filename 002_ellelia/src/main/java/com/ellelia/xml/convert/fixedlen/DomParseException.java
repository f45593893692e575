package com.ellelia.xml.convert.fixedlen;

/**
 * An Exception that is thrown by {@link DomParser} when the input does not match the parser's expectations.
 */
final class DomParseException extends Exception {

    private final String _xpath;

    /**
     * Create a DomParserException with the specified detail message and xpath to the node that caused the parse exception.
     *
     * @param message the detail message
     * @param xpath The xpath to the Node that was invalid
     */
    DomParseException(String message, String xpath) {
        this(message, xpath, null);
    }

    /**
     * Create a DomParserException with the specified detail message, xpath to the node that caused the parse exception, and
     * the cause.
     *
     * @param message the detail message
     * @param xpath The xpath to the Node that was invalid. This will be incorporated into the exception detail message.
     * @param cause the cause
     */
    DomParseException(String message, String xpath, Throwable cause) {
        // The superclass message already combines the xpath and the detail, and getXPath returns
        // the xpath on its own.
        super(createMessage(message, xpath), cause);
        _xpath = xpath;
    }

    DomParseException(String xpath, Throwable t) {
        // The detail message comes from the cause, so t must not be null.
        this(t.getMessage(), xpath, t);
    }

    /**
     * Get xpath to the node that caused the parse exception.
     *
     * @return the xpath to the node that caused the parse exception.
     */
    String getXPath() {
        return _xpath;
    }

    private static String createMessage(String message, String xpath) {
        // The xpath is passed first and the message second to the bundle pattern.
        return FixedLenConstants.get("dom.parse.exception.message", //$NON-NLS-1$
                xpath, message);
    }
}
