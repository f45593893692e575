package com.ellelia.stub.report.xml;

import com.ellelia.stub.StubConstants;
import com.ellelia.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a nonfunctional test failure element in the XML report file.
 */
public class Error
{
    private Element errorElem;
    private String errorSource;
    private String message;
    private String testName;

    /**
     * Constructor.
     * 
     * @param errorElement The Error element.
     * @param testName The name of the parent test element.
     * @throws XMLReportException When the XML report could not be processed.
     */
    public Error(Element errorElement, String testName) throws XMLReportException
    {
        // The element is read at once by process, so a malformed Error element fails construction
        // rather than a later getter call.
        this.errorElem = errorElement;
        this.testName = testName;
        process();
    }

    private void process() throws XMLReportException
    {
        // Get the ErrorSource value
        NodeList errorSourceList = errorElem.getElementsByTagName("ErrorSource");
        // getElementsByTagName searches all descendants, not only direct children, so exactly one
        // ErrorSource anywhere below this element is required; none or duplicates throw.
        if (errorSourceList.getLength() != 1)
        {
            throw new XMLReportException("Expected a single ErrorSource element but got " + errorSourceList.getLength());
        }
        else
        {
            errorSource = XMLUtil.getText(errorSourceList.item(0));
        }
        // Get the Message value
        NodeList messageList = errorElem.getElementsByTagName("Message");
        if (messageList.getLength() != 1)
        {
            throw new XMLReportException("Expected a single Message element but got " + messageList.getLength());
        }
        else
        {
            message = XMLUtil.getText(messageList.item(0));
        }
    }

    /**
     * Return the error source text.
     * 
     * @return The error source text.
     */
    public String getErrorSource()
    {
        return errorSource;
    }

    /**
     * Return the message text.
     * 
     * @return The message text.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Return the name of the parent Test element.
     * 
     * @return The name of the parent Test element.
     */
    public String getTestName()
    {
        return testName;
    }

    /**
     * Return the Error element parsed by this object.
     * 
     * @return The Error element parsed by this object.
     */
    public Element getErrorElement()
    {
        return errorElem;
    }

    /**
     * Return a string representation of this error.
     * 
     * @return A string representation of this error.
     */
    @Override
    public String toString()
    {
        // The three values fill the error.tostring.compound template in this order: test name,
        // error source, message.
        return StubConstants.get("error.tostring.compound", this.testName, this.errorSource, this.message);
    }

}
