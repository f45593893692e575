package com.ellelia.stub.report.xml;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a Test element in the XML report file.
 */
public class Test implements ITest
{
    private Element testElem;
    private long duration;
    private int failure;
    private String name;
    private float percentagePassed;
    private int ran;
    private int skipped;
    private String startTime;
    private String stopTime;
    private String type;
    private String status;
    private List<Error> errors;

    /**
     * Constructor.
     * 
     * @param testElement The Test element.
     * @throws XMLReportException When the XML report could not be processed.
     */
    public Test(Element testElement) throws XMLReportException
    {
        this.testElem = testElement;
        // These -1 values are overwritten by process, and any parse failure throws out of the
        // constructor.
        this.duration = -1;
        this.failure = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.errors = new LinkedList<Error>();
        process();
    }

    private void process() throws XMLReportException
    {
        // read the name, status and time attributes
        name = testElem.getAttribute("name");
        // DOM getAttribute gives an empty string for a missing attribute, so status and the times
        // are empty, not null, when absent; they are never validated.
        status = testElem.getAttribute("status");
        startTime = testElem.getAttribute("startTime");
        stopTime = testElem.getAttribute("stopTime");
        
        // validate the duration argument
        String durationStr = testElem.getAttribute("duration");
        // A missing or non-integer value such as "" or "1.5" fails parseLong, so every numeric
        // attribute here is required and the first bad one aborts parsing. Negative values pass.
        try
        {
            long longDur = Long.parseLong(durationStr);
            duration = longDur;
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Test duration attribute value: " + durationStr, e);
        }
        // validate the failure argument
        String failureStr = testElem.getAttribute("failure");
        try
        {
            failure = Integer.parseInt(failureStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Test failure attribute value: " + failureStr, e);
        }
        // validate percentagePassed
        String percentagePassedStr = testElem.getAttribute("percentagePassed");
        if (percentagePassedStr == null)
        {
            percentagePassedStr = "";
        }
        try
        {
            percentagePassed = Float.parseFloat(percentagePassedStr);
        }
        catch (NumberFormatException e)
        {
            // maybe it was written with a comma instead of a dot
            try
            {
                // Retry for a decimal comma: "87,5" fails the first parse and becomes 87.5 here.
                // No range check follows.
                percentagePassed = Float.parseFloat(percentagePassedStr.replace(',', '.'));
            }
            catch (NumberFormatException ex)
            {
                throw new XMLReportException("Invalid Test percentagePassed attribute value: " + percentagePassedStr, e);
            }
        }
        // validate ran
        String ranStr = testElem.getAttribute("ran");
        try
        {
            ran = Integer.parseInt(ranStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Test ran attribute value: " + ranStr, e);
        }
        // validate skipped
        String skippedStr = testElem.getAttribute("skipped");
        try
        {
            skipped = Integer.parseInt(skippedStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Test skipped attribute value: " + skippedStr, e);
        }

        // now look for elements
        NodeList nodeList = testElem.getChildNodes();
        // Only direct children are examined, so a Summary or Errors element nested deeper is
        // ignored. With several Summary children the last sets type; with none, type stays null.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elem = (Element)node;

                // getLocalName drops any namespace prefix, while getElementsByTagName below
                // matches the full tag name.
                if ("Summary".equals(elem.getLocalName()))
                {
                    this.type = elem.getAttribute("type");
                }
                else if ("Errors".equals(elem.getLocalName()))
                {
                    // Unlike the outer loop, this collects Error elements at any depth below
                    // Errors, in document order, across every Errors child.
                    NodeList errorsList = elem.getElementsByTagName("Error");

                    for (int j = 0; j < errorsList.getLength(); j++)
                    {
                        Element errorElem = (Element)errorsList.item(j);
                        // name was read at the start of process, so each Error gets this test's
                        // name; moving the name read after this loop would pass null.
                        errors.add(new Error(errorElem, name));
                    }
                }
                // else ignore unrecognized elements
            }
        }
    }

    /**
     * Return the duration attribute value.
     * 
     * @return The duration attribute value.
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * Return the failure attribute value.
     * 
     * @return The failure attribute value.
     */
    public int getFailure()
    {
        return failure;
    }

    /**
     * Return the name attribute value.
     * 
     * @return The name attribute value.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the percentagePassed attribute value.
     * 
     * @return The percentagePassed attribute value.
     */
    public float getPercentagePassed()
    {
        return percentagePassed;
    }

    /**
     * Return the ran attribute value.
     * 
     * @return The ran attribute value.
     */
    public int getRan()
    {
        return ran;
    }

    /**
     * Return the skipped attribute value.
     * 
     * @return The skipped attribute value.
     */
    public int getSkipped()
    {
        return skipped;
    }

    /**
     * Return the type attribute value for the Summary tag.
     * 
     * @return The type attribute value for the Summary tag.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Return the status attribute value.
     * 
     * @return The status attribute value.
     */
    public String getStatus()
    {
        return status;
    }
    
    /**
     * Return the startTime attribute value.
     * 
     * @return The startTime attribute value.
     */
    public String getStartTime()
    {
        return startTime;
    }

    /**
     * Return the stopTime attribute value.
     * 
     * @return The stopTime attribute value.
     */
    public String getStopTime()
    {
        return stopTime;
    }
    
    /**
     * Return a list of nonfunctional test failures.
     * 
     * @return A list of nonfunctional test failures.
     */
    public List<Error> getErrors()
    {
        // Returns the internal list itself, so changes by callers show through this Test.
        return errors;
    }

    /**
     * Return the Test element parsed by this object.
     * 
     * @return The Test element parsed by this object.
     */
    public Element getTestElement()
    {
        return testElem;
    }
}
