package com.ellelia.stub.report.xml;

/**
 * Signals a problem with parsing the XML report.
 */
public class XMLReportException extends Exception
{
    /**
     * Constructs an exception with no message.
     */
    public XMLReportException()
    {
        super();
    }

    /**
     * Constructs an exception with a specific message.
     * 
     * @param message Message describing the exception.
     */
    public XMLReportException(String message)
    {
        super(message);
    }

    /**
     * Constructs an exception which wraps another exception.
     * 
     * @param cause Exception object that caused this exception.
     */
    public XMLReportException(Throwable cause)
    {
        // With no message given, Throwable uses the cause's toString as the message.
        super(cause);
    }

    /**
     * Constructs an exception which wraps another exception plus a custom message.
     * 
     * @param message Message describing the exception.
     * @param cause Exception object that caused this exception.
     */
    public XMLReportException(String message, Throwable cause)
    {
        // Parsers here use this form to name the bad attribute while keeping the
        // NumberFormatException or ParseException as the cause.
        super(message, cause);
    }
}
