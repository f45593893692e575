package com.ellelia.stub.report.xml;

import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML report file.
 */
public class XMLReportParser
{
    private Element docElement;

    private String app;
    private String project;
    private Date time;
    private String version;

    private long duration;
    private int failed;
    private float percentagePassed;
    private int ran;
    private int skipped;
    private int totalErrors;

    private List<TestSuite> testSuites;

    /**
     * Construct an XML report parser.
     * 
     * @param xmlReportContent XML report file contents.
     * @throws ParserConfigurationException In case of an error with the XML parser configuration.
     * @throws SAXException If the XML file cannot be parsed.
     * @throws IOException If the XML file cannot be read.
     * @throws XMLReportException If the XML report cannot be processed.
     */
    public XMLReportParser(String xmlReportContent) throws ParserConfigurationException, SAXException, IOException, XMLReportException
    {
        // Sentinels only: process overwrites all of them or throws, and a throwing constructor
        // leaves no parser. The other constructors repeat this setup and differ only in the
        // XMLUtil build call.
        this.duration = -1;
        this.failed = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.totalErrors = -1;

        // Must exist before process, which appends to it.
        this.testSuites = new LinkedList<TestSuite>();

        Document doc = XMLUtil.buildDocumentFromString(xmlReportContent);
        this.docElement = doc.getDocumentElement();

        this.process();
    }

    /**
     * Construct an XML report parser.
     * 
     * @param xmlReportContent XML report file contents.
     * @throws ParserConfigurationException In case of an error with the XML parser configuration.
     * @throws SAXException If the XML file cannot be parsed.
     * @throws IOException If the XML file cannot be read.
     * @throws XMLReportException If the XML report cannot be processed.
     */
    public XMLReportParser(Reader xmlReportContent) throws ParserConfigurationException, SAXException, IOException, XMLReportException
    {
        this.duration = -1;
        this.failed = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.totalErrors = -1;

        this.testSuites = new LinkedList<TestSuite>();

        Document doc = XMLUtil.buildDocument(xmlReportContent);
        this.docElement = doc.getDocumentElement();

        this.process();
    }

    /**
     * Construct an XML report parser.
     * 
     * @param xmlReportContent XML report file contents.
     * @throws ParserConfigurationException In case of an error with the XML parser configuration.
     * @throws SAXException If the XML file cannot be parsed.
     * @throws IOException If the XML file cannot be read.
     * @throws XMLReportException If the XML report cannot be processed.
     */
    public XMLReportParser(InputStream xmlReportContent) throws ParserConfigurationException, SAXException, IOException, XMLReportException
    {
        this.duration = -1;
        this.failed = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.totalErrors = -1;

        this.testSuites = new LinkedList<TestSuite>();

        Document doc = XMLUtil.buildDocument(xmlReportContent);
        this.docElement = doc.getDocumentElement();

        this.process();
    }

    /**
     * Construct an XML report parser.
     * 
     * @param xmlReportFile The XML report file.
     * @throws ParserConfigurationException In case of an error with the XML parser configuration.
     * @throws SAXException If the XML file cannot be parsed.
     * @throws IOException If the XML file cannot be read.
     * @throws XMLReportException If the XML report cannot be processed.
     */
    public XMLReportParser(File xmlReportFile) throws ParserConfigurationException, SAXException, IOException, XMLReportException
    {
        this.duration = -1;
        this.failed = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.totalErrors = -1;

        this.testSuites = new LinkedList<TestSuite>();

        Document doc = XMLUtil.buildDocument(xmlReportFile);
        this.docElement = doc.getDocumentElement();

        this.process();
    }

    /**
     * Construct an XML report parser.
     * 
     * @param xmlReportInput InputSource of the XML report file.
     * @throws ParserConfigurationException In case of an error with the XML parser configuration.
     * @throws SAXException If the XML file cannot be parsed.
     * @throws IOException If the XML file cannot be read.
     * @throws XMLReportException If the XML report cannot be processed.
     */
    public XMLReportParser(InputSource xmlReportInput) throws ParserConfigurationException, SAXException, IOException,
        XMLReportException
    {
        this.duration = -1;
        this.failed = -1;
        this.percentagePassed = -1;
        this.ran = -1;
        this.skipped = -1;
        this.totalErrors = -1;

        this.testSuites = new LinkedList<TestSuite>();

        Document doc = XMLUtil.buildDocument(xmlReportInput);
        this.docElement = doc.getDocumentElement();

        this.process();
    }

    private void process() throws XMLReportException
    {
        // Compared by local name, so a prefixed root such as r:Report is accepted, while the
        // getElementsByTagName searches below match full tag names.
        if (!"Report".equals(docElement.getLocalName()))
        {
            throw new XMLReportException("Expected root element named \"Report\" but got " + docElement.getLocalName());
        }

        // obtain the Report attributes
        app = docElement.getAttribute("app");
        project = docElement.getAttribute("project");
        version = docElement.getAttribute("version");

        // get & parse the time attribute
        String timeStr = docElement.getAttribute("time");
        // The pattern matches the text of java.util.Date.toString. Locale.US lets English day and
        // month abbreviations parse under any default locale. A formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        try
        {
            // parse(String) reads from the start and need not consume the whole text, so trailing
            // characters are ignored; a missing attribute is an empty string and throws here.
            time = format.parse(timeStr);
        }
        catch (ParseException e)
        {
            throw new XMLReportException("Invalid time attribute value: " + timeStr, e);
        }

        // now find the Results sub-element
        NodeList resultsList = docElement.getElementsByTagName("Results");
        // The search covers the whole document, not only direct children, so exactly one Results
        // element anywhere is required; zero or several throw.
        if (resultsList.getLength() != 1)
        {
            throw new XMLReportException("Expected one \"Results\" element but got " + resultsList.getLength());
        }
        Element resultsElem = (Element)resultsList.item(0);

        // obtain & validate the Results' duration attribute
        String durationStr = resultsElem.getAttribute("duration");
        // Every numeric Results attribute is required, since an absent one is an empty string and
        // fails parsing. Signs are not checked, so negative counts pass.
        try
        {
            long longDur = Long.parseLong(durationStr);
            duration = longDur;
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Results duration attribute value: " + durationStr, e);
        }
        // validate the failed argument
        String failedStr = resultsElem.getAttribute("failed");
        try
        {
            failed = Integer.parseInt(failedStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Results failed attribute value: " + failedStr, e);
        }
        // validate percentagePassed
        String percentagePassedStr = resultsElem.getAttribute("percentagePassed");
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
                // Second try for a decimal comma, so "92,3" reads as 92.3.
                percentagePassed = Float.parseFloat(percentagePassedStr.replace(',', '.'));
            }
            catch (NumberFormatException ex)
            {
                throw new XMLReportException("Invalid Results percentagePassed attribute value: " + percentagePassedStr, e);
            }
        }
        // validate ran
        String ranStr = resultsElem.getAttribute("ran");
        try
        {
            ran = Integer.parseInt(ranStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Results ran attribute value: " + ranStr, e);
        }
        // validate skipped
        String skippedStr = resultsElem.getAttribute("skipped");
        try
        {
            skipped = Integer.parseInt(skippedStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Results skipped attribute value: " + skippedStr, e);
        }
        // validate totalErrors
        String totalErrorsStr = resultsElem.getAttribute("totalErrors");
        try
        {
            // totalErrors is stored as given and not compared with the Error elements actually
            // found.
            totalErrors = Integer.parseInt(totalErrorsStr);
        }
        catch (NumberFormatException e)
        {
            throw new XMLReportException("Invalid Results totalErrors attribute value: " + totalErrorsStr, e);
        }

        // get the outermost TestSuite elements below Results
        NodeList testSuiteList = resultsElem.getElementsByTagName("TestSuite");
        for (int i = 0; i < testSuiteList.getLength(); i++)
        {
            Element testSuiteElem = (Element)testSuiteList.item(i);
            if (hasTestSuiteAncestor(testSuiteElem, resultsElem))
            {
                continue;
            }
            // Each TestSuite parses its own subtree in its constructor, so a bad attribute
            // anywhere in a suite fails the whole parser.
            testSuites.add(new TestSuite(testSuiteElem));
        }
    }

    private static boolean hasTestSuiteAncestor(Element elem, Element stop)
    {
        for (Node n = elem.getParentNode(); n != null && n != stop; n = n.getParentNode())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && "TestSuite".equals(n.getNodeName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the XML document element.
     * 
     * @return The XML document element.
     */
    public Element getDomElement()
    {
        return docElement;
    }

    /**
     * Return the app attribute value.
     * 
     * @return The app attribute value.
     */
    public String getApp()
    {
        return app;
    }

    /**
     * Return the project attribute value.
     * 
     * @return The project attribute value.
     */
    public String getProject()
    {
        return project;
    }

    /**
     * Return the time attribute value.
     * 
     * @return The time attribute value.
     */
    public Date getTime()
    {
        // The stored Date is returned as is.
        return time;
    }

    /**
     * Return the version attribute value.
     * 
     * @return The version attribute value.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Return the Results duration attribute value.
     * 
     * @return The Results duration attribute value.
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * Return the Results failed attribute value.
     * 
     * @return The Results failed attribute value.
     */
    public int getFailed()
    {
        return failed;
    }

    /**
     * Return the Results percentagePassed attribute value.
     * 
     * @return The Results percentagePassed attribute value.
     */
    public float getPercentagePassed()
    {
        return percentagePassed;
    }

    /**
     * Return the Results ran attribute value.
     * 
     * @return The Results ran attribute value.
     */
    public int getRan()
    {
        return ran;
    }

    /**
     * Return the Results skipped attribute value.
     * 
     * @return The Results skipped attribute value.
     */
    public int getSkipped()
    {
        return skipped;
    }

    /**
     * Return the Results totalErrors attribute value.
     * 
     * @return The Results totalErrors attribute value.
     */
    public int getTotalErrors()
    {
        return totalErrors;
    }

    /**
     * Return all of the TestSuite elements found in the XML report.
     * 
     * @return All of the TestSuite elements found in the XML report.
     */
    public List<TestSuite> getTestSuites()
    {
        // The internal list is returned directly; changes by callers affect this parser.
        return testSuites;
    }

    /**
     * Return a list of all errors and failures in the test suites of this report.
     * 
     * @return A list of all errors and failures in the test suites of this report.
     */
    public List<Error> getAllErrors()
    {
        // A new list is built on each call from each suite's direct tests; a nested suite among
        // them adds its errors through its own getErrors.
        LinkedList<Error> errors = new LinkedList<Error>();
        for (TestSuite testSuite : testSuites)
        {
            for (ITest test : testSuite.getTests())
            {
                errors.addAll(test.getErrors());
            }
        }
        return errors;
    }
}
