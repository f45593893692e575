/*
 * Holds one project's test-run totals, read from DOM attributes, and groups its violations and
 * traffic records into TestDetails keyed by test-details name. The constructors parse the project
 * name and the counts, and addViolation and addTraffic fill the shared map. writeSummaryXML emits
 * one Project element. writeDetailsXML emits a Details element holding either the sorted
 * TestDetails or every violation merged into a single order. Counts whose attribute is absent or
 * not an integer stay zero.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Represents information for a project.
 */
public class Project extends TestSuiteParams {

    private String projectName;
    /**
     * ran, failure and broken default to 0 when the attribute is missing or does not parse as an
     * integer.
     */
    private int ran;
    private int failure;
    private int broken;
    /**
     * Kept as the raw attribute text and never parsed, so it is written back unchanged or as an
     * empty attribute when null.
     */
    private String percentagePassed;

    /**
     * Maps a test-details name to its TestDetails, so violations and traffic that carry the same
     * name share one entry.
     */
    private final HashMap testMap = new HashMap();


    /**
     * Orders TestDetails by their own compare and fixes the order of per-test output in
     * writeDetailsXML.
     */
    private static final Sorter sorter = new Sorter() {
        /**
         * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first 
         * argument is less than, equal to, or greater than the second.
         */
        public int compare(Object o1, Object o2) {
            return ((TestDetails)o1).compare((TestDetails)o2);
        }
    };

    /**
     * Orders Violation objects by Violation.compare; it is used to build the merged violation list
     * for the development report.
     */
    private static final Sorter sortOnOrder = new Sorter() {
      /**
       * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first 
       * argument is less than, equal to, or greater than the second.
       */
      public int compare(Object o1, Object o2) {
          return ((Violation)o1).compare((Violation)o2);
      }
    };

    
    /**
     * Reads the name and all the counts from the same node's attributes.
     */
    public Project(Node tsNode) {
        super(null, tsNode);
        NamedNodeMap map = tsNode.getAttributes();
        Node attrNode = map.getNamedItem("project"); //$NON-NLS-1$
        if (attrNode != null) {
            projectName = attrNode.getNodeValue();
        }
        attrNode = map.getNamedItem("ran"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                // A non-numeric value is swallowed and ran keeps its default of 0.
                ran = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }        
        
        attrNode =  map.getNamedItem("failure"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                failure = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }        
        attrNode =  map.getNamedItem("percentagePassed"); //$NON-NLS-1$
        if (attrNode != null) {
            percentagePassed = attrNode.getNodeValue();
        }
        attrNode =  map.getNamedItem("broken"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                broken = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }
        // A blank or whitespace-only name is also replaced; the writers call replace on
        // projectName, so it must not be left null.
        if (projectName == null || projectName.trim().length() == 0) {
            // This shouldn't happen!
            projectName = "No Project";
            AppLogger.firewall("Unexpected no project name!"); //$NON-NLS-1$
        }
    }

    /**
     * The name comes from rootNode only when hasTestSuiteNodes is false, while the counts always
     * come from testNode; when it is true the name is always "Unknown project".
     */
    public Project(Node rootNode, Node testNode, boolean hasTestSuiteNodes) {
        super(null, rootNode);        

        if (!hasTestSuiteNodes) {
            NamedNodeMap map = rootNode.getAttributes();
            Node attrNode = map.getNamedItem("project"); //$NON-NLS-1$
            if (attrNode != null) {
                projectName = attrNode.getNodeValue();
            }
        }
        if (projectName == null || projectName.trim().length() == 0) {
            // This shouldn't happen!
            projectName = "Unknown project";
            // The firewall message is logged only when a name was expected from rootNode.
            if (!hasTestSuiteNodes) {                
                AppLogger.firewall("Unexpected no project name!"); //$NON-NLS-1$
            }
        }    
        NamedNodeMap map = testNode.getAttributes();
        Node attrNode = map.getNamedItem("ran"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                ran = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }        
        
        attrNode =  map.getNamedItem("failure"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                failure = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }        
        attrNode =  map.getNamedItem("percentagePassed"); //$NON-NLS-1$
        if (attrNode != null) {
            percentagePassed = attrNode.getNodeValue();
        }
        attrNode =  map.getNamedItem("broken"); //$NON-NLS-1$
        if (attrNode != null) {
            try {
                broken = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException ex) {}
        }        
    }
    

    public void addViolation(Violation violation) {
        // The first record for a name creates the TestDetails from that record, and every record,
        // the first included, is then appended to it.
        TestDetails td = (TestDetails)testMap.get(violation.getTestDetailsName());
        if (td == null) {
            td = new TestDetails(violation); 
            testMap.put(violation.getTestDetailsName(), td);
        }
        td.addViolation(violation);
    }

    public void addTraffic(ReportTrafficData traffic) {
        // Traffic shares the same map, so a name first seen as traffic and later as a violation
        // still gets a single TestDetails.
        TestDetails td = (TestDetails)testMap.get(traffic.getTestDetailsName());
        if (td == null) {
            td = new TestDetails(traffic);
            testMap.put(traffic.getTestDetailsName(), td);
        }
        td.addTraffic(traffic);
    }

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }
    
    public void writeSummaryXML(Writer out, WriteContext context) throws IOException {
        // For example ran=10 and failure=3 give 7 succeeded; broken is not subtracted, and failure
        // greater than ran yields a negative value.
        int success = ran - failure;
        // Backslashes become forward slashes before escaping, so "a\b" is written as "a/b".
        out.write("      <Project name=\"" + XMLUtil.toXML(projectName.replace('\\', '/'), false)
                + "\" testsRun=\"" + ran + "\" testsSucceeded=\"" //$NON-NLS-1$ //$NON-NLS-2$
                + success + "\" testsFailed=\"" + failure + "\" broken=\"" //$NON-NLS-1$ //$NON-NLS-2$
                + broken + "\" percentagePassed=\"" //$NON-NLS-1$
                + (percentagePassed == null ? "" : XMLUtil.toXML(percentagePassed, false)) //$NON-NLS-1$
                + "\"/>\n"); //$NON-NLS-1$
    }
    
    /**
     * Writes the sorted test details as XML. For the development report the
     * violations of all tests are written in their order instead.
     */
    public void writeDetailsXML(Writer out, WriteContext context) throws IOException {
        out.write("      <Details projectName=\"" + XMLUtil.toXML(projectName.replace('\\', '/'), false) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

        // Sorts a copy of the map values, which leaves the map itself untouched.
        final SortableVector sv = new SortableVector(testMap.values());
        sv.sort(sorter);
        Iterator it = sv.iterator();
        if (context.getMelriRixDevelopmentReport()) {
          // Each violation is inserted using sortOnOrder, so the output follows Violation.compare
          // across all tests rather than being grouped by test.
          final SortableVector inOrderViolations = new SortableVector();
          while (it.hasNext()) {
            TestDetails td = (TestDetails) it.next();
            // Functional violations and then rule violations from each test go into the same
            // merged list.
            Vector v = td.getFunctionalViolations();
            Iterator violationIterator = v.iterator();
            while (violationIterator.hasNext())
              inOrderViolations.insert(sortOnOrder, (Violation) violationIterator.next());
            v = td.getRuleViolations();
            violationIterator = v.iterator();
            while (violationIterator.hasNext())
              inOrderViolations.insert(sortOnOrder, (Violation) violationIterator.next());
          }
          Iterator violationIterator = inOrderViolations.iterator();
          while (violationIterator.hasNext()) {
            Violation v = (Violation) violationIterator.next();
            v.writeXML(out, context);
          }
        }
        else {
            // Outside the development report, each TestDetails writes itself in sorter order.
            while (it.hasNext()) {
                TestDetails td = (TestDetails) it.next();
                td.writeXML(out, context);
            }
        }
        // Unlike the opening tag, the closing tag has no trailing newline.
        out.write("      </Details>"); //$NON-NLS-1$
    }


    /**
     * @return the failure
     */
    public int getFailure() {
        return failure;
    }


    /**
     * @return the ran
     */
    public int getRan() {
        return ran;
    }


    /**
     * @return the broken
     */
    public int getBroken() {
        return broken;
    }

}
