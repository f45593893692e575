package com.ellelia.starter;

/**
 * Thrown by PseudoXMLParser.getAttributeValue when an attribute, '=' or quote is missing.
 */
public class PseudoXMLParserException extends Exception {

    public PseudoXMLParserException() {
        super();
    }

    /**
     * Constructs a <code>PseudoXMLParserException</code> with the specified detail message
     * @param message the detail message
     */
    public PseudoXMLParserException(String message) {
        super(message);
    }
}
