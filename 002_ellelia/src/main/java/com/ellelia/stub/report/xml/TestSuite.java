package com.ellelia.stub.report.xml;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a TestSuite element in the XML report file.
 */
public class TestSuite implements ITest
{
   private Element testSuiteElem;

   private long duration;
   private int failure;
   private String name;
   private float percentagePassed;
   private String projectFile;
   private int ran;
   private int skipped;
   private String type;

   private List<ITest> tests;

   /**
    * Constructor.
    * 
    * @param testSuiteElement The TestSuite element.
    * @throws XMLReportException When the XML report could not be processed.
    */
   public TestSuite(Element testSuiteElement) throws XMLReportException
   {
      // tests must exist before process runs, because process appends the parsed children to it.
      tests = new LinkedList<ITest>();
      this.testSuiteElem = testSuiteElement;
      process();
   }

   private void process() throws XMLReportException
   {
      // read the name, project and type attributes
      name = testSuiteElem.getAttribute("name");
      projectFile = testSuiteElem.getAttribute("project");
      // Unlike Test, type comes straight from this element's attribute rather than from a Summary
      // child.
      type = testSuiteElem.getAttribute("type");
      // validate the duration argument
      String durationStr = testSuiteElem.getAttribute("duration");
      // Same rules as Test: a missing or non-numeric duration, failure, ran or skipped throws, and
      // the first bad attribute stops parsing.
      try
      {
         long longDur = Long.parseLong(durationStr);
         duration = longDur;
      }
      catch (NumberFormatException e)
      {
         throw new XMLReportException("Invalid TestSuite duration attribute value: " + durationStr, e);
      }
      // validate the failure argument
      String failureStr = testSuiteElem.getAttribute("failure");
      try
      {
         failure = Integer.parseInt(failureStr);
      }
      catch (NumberFormatException e)
      {
         throw new XMLReportException("Invalid TestSuite failure attribute value: " + failureStr, e);
      }
      // validate percentagePassed
      String percentagePassedStr = testSuiteElem.getAttribute("percentagePassed");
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
            // Decimal comma retry: "66,7" becomes 66.7; no range check follows.
            percentagePassed = Float.parseFloat(percentagePassedStr.replace(',', '.'));
         }
         catch (NumberFormatException ex)
         {
            throw new XMLReportException("Invalid TestSuite percentagePassed attribute value: " + percentagePassedStr, e);
         }
      }

      // validate ran
      String ranStr = testSuiteElem.getAttribute("ran");
      try
      {
         ran = Integer.parseInt(ranStr);
      }
      catch (NumberFormatException e)
      {
         throw new XMLReportException("Invalid TestSuite ran attribute value: " + ranStr, e);
      }
      // validate skipped
      String skippedStr = testSuiteElem.getAttribute("skipped");
      try
      {
         skipped = Integer.parseInt(skippedStr);
      }
      catch (NumberFormatException e)
      {
         throw new XMLReportException("Invalid TestSuite skipped attribute value: " + skippedStr, e);
      }

      // now look for elements
      NodeList nodeList = testSuiteElem.getChildNodes();
      // Only direct children count, kept in document order. A nested TestSuite is parsed
      // recursively here, so a failure anywhere deeper aborts this suite too.
      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node node = nodeList.item(i);

         if (node.getNodeType() == Node.ELEMENT_NODE)
         {
            Element elem = (Element)node;

            // Local names are compared, so a namespace prefix on Test or TestSuite does not
            // prevent a match.
            if ("Test".equals(elem.getLocalName()))
            {
               tests.add(new Test(elem));
            }
            else if ("TestSuite".equals(elem.getLocalName()))
            {
               tests.add(new TestSuite(elem));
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
    * Return the project attribute value.
    * 
    * @return The project attribute value.
    */
   public String getProjectFile()
   {
      return projectFile;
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
    * Return the type attribute value.
    * 
    * @return The type attribute value.
    */
   public String getType()
   {
      return type;
   }

   /**
    * Return the TestSuite element parsed by this object.
    * 
    * @return The TestSuite element parsed by this object.
    */
   public Element getTestSuiteElement()
   {
      return testSuiteElem;
   }

   /**
    * Return a list of all the Test and TestSuite elements in this test suite.
    * 
    * @return A list of all the Test and TestSuite elements in this test suite.
    */
   public List<ITest> getTests()
   {
      // The internal list itself is returned; callers that modify it change this suite.
      return tests;
   }

   /**
    * Return a list of all nonfunctional test failures in the tests of this test suite.
    * 
    * @return A list of all nonfunctional test failures in the tests of this test suite.
    */
   public List<Error> getErrors()
   {
      // A new list is built on each call. Nested suites contribute through their own getErrors, so
      // errors from every depth below this suite are gathered.
      LinkedList<Error> errors = new LinkedList<Error>();
      for (ITest test : tests)
      {
         errors.addAll(test.getErrors());
      }
      return errors;
   }

   /**
    * Returns the same element as getTestSuiteElement.
    */
   public Element getTestSuiteElem()
   {
      return testSuiteElem;
   }

}
