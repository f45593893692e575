/*
 * After a simulation stops, merges the output of every instance and profile, keeps its TestReport
 * entries, and looks for reports that share a parent name, index and name. Any such duplicate, any
 * TestSuiteReport or any exception clears the inherited success flag. A single Check element
 * carrying that flag is then serialized, without its XML declaration, into the inherited xml
 * field, which getXMLReport returns. beforeStart does nothing, so the report is only built by
 * afterStop.
 */
package webtool.loadtest.sim.checks.specific;

import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.DOMSerializerImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TestSuiteReport;

/**
 *	Check test report generation for duplicate test names.
 */
public class CheckDuplicateReporting extends OutputChecker
{
    private static final String NL_DUPLICATE_REPORTING_CHECKER = "Duplicate Reporting Checker";
    
    
    public CheckDuplicateReporting()
    {
        
    }
    
    public void beforeStart()
    {
    }

    public void afterStop()
    {
        Vector reports = new Vector();
        try
        {
            MergedOutput out = sim.getOutput().getMergedOutput();
            // Passing every instance ID and every profile ID merges all collected output into one
            // ProfileOutput before scanning.
            ProfileOutput merged = out.merge(out.getInstanceIDs(), out.getProfileIDs());
            for(Enumeration enumr=merged.getOutputs();enumr.hasMoreElements();)
            {
                // Outputs that are not a TestReport are skipped.
                Object output = enumr.nextElement();
                if( !(output instanceof TestReport) )
                    continue;
                TestReport tr = (TestReport)output;
                // A TestSuiteReport fails the check and is left out of the duplicate scan.
                if(tr instanceof TestSuiteReport)
                {
                    String NL_ERROR = "TestSuiteReport has been deprecated!";
                    AppLogger.firewall(NL_ERROR);
                    success = false;
                }
                else
                  reports.add(tr);
            }

            // Maps an id like "(parent-index-name)" to the number of matching ordered pairs found
            // for it.
            Hashtable dups = new Hashtable();
            for( Iterator i = reports.iterator(); i.hasNext(); )
            {
                TestReport tr1 = (TestReport)i.next();
                for( Iterator j = reports.iterator(); j.hasNext(); )
                {
                    TestReport tr2 = (TestReport)j.next();
                    // The loops compare every ordered pair, so n identical reports yield n*(n-1)
                    // hits: two duplicates give 2 and three give 6. A null name or parent name
                    // throws here, and the outer catch then marks the check failed.
                    if( tr1 != tr2 &&                            // not the same object
                        tr1.getName().equals(tr2.getName()) &&   // same name
                        tr1.getIndex() == tr2.getIndex() &&      // same index
                        tr1.getParentName().equals(tr2.getParentName()) ) // same parent name
                    {
                        String reportId = "(" + tr1.getParentName() + "-" + tr1.getIndex() + "-" + tr1.getName() + ")";
                        Object o = dups.get(reportId);
                        if( o instanceof Integer )
                        {
                            dups.put(reportId, new Integer(((Integer)o).intValue()+1));                            
                        }
                        else
                        {
                            dups.put(reportId, new Integer(1));
                        }
                    }
                }
            }
            
            StringBuffer dupStr = new StringBuffer("");
            for( Iterator i = dups.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)i.next();
                String reportId = (String)entry.getKey();
                Integer count = (Integer)entry.getValue();
                // Any stored count is at least 2, because a matching pair is found once from each
                // side, so every id collected in dups passes this test.
                if( count.intValue() > 1 )
                {
                    // Each entry appends as "(parent-index-name)-count;", e.g.
                    // "(Suite-0-Login)-2;" for two reports.
                    dupStr.append(reportId + "-" + count.intValue() + ";"); //$NON-NLS-1$
                }
            }
            
            String NL_ERROR_MESSAGE = "Duplicate reports found: "; //$NON-NLS-1$
            if( dupStr.length() > 0 )
            {
                AppLogger.firewall(NL_ERROR_MESSAGE + dupStr);
                success = false;
            }
        }
        catch( Exception e )
        {
            // Any failure while gathering or comparing reports fails the check, but the XML below
            // is still built.
            AppLogger.logException(e);
            success = false;
        }
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            Document doc = dbf.newDocumentBuilder().newDocument();
            Element checkElem = doc.createElement("Check"); //$NON-NLS-1$
            doc.appendChild(checkElem);
            checkElem.setAttribute("category", "Specific");
            checkElem.setAttribute("name", NL_DUPLICATE_REPORTING_CHECKER);
            // Records the success flag as the value it holds after the checks above.
            checkElem.setAttribute("success", String.valueOf(success));
            DOMSerializerImpl ds = new DOMSerializerImpl();
            xml = ds.writeToString(checkElem);
            
            // remove the first line, i.e., <?xml ...?>
            String NL_XML_OPEN = "<?"; //$NON-NLS-1$
            String NL_XML_CLOSE = "?>"; //$NON-NLS-1$
            int pos1 = xml.indexOf(NL_XML_OPEN);
            int pos2 = xml.indexOf(NL_XML_CLOSE);
            if( pos1 >= 0 && pos2 >= 0 && pos2 >= pos1 )
            {
                // Skips one newline directly after "?>" so the result does not start with a blank
                // line.
                if( xml.charAt(pos2+NL_XML_CLOSE.length()) == '\n' ) //$NON-NLS-1$
                {
                    pos2++; // include the newline 
                }
                // Keeps any text before "<?" and everything after the declaration, e.g. "<?xml
                // version=\"1.0\"?>\n<Check .../>" becomes "<Check .../>".
                xml = xml.substring(0,pos1) + xml.substring(pos2+NL_XML_CLOSE.length(),xml.length());
            }            
        }
        catch( ParserConfigurationException pce )
        {
            // If no DocumentBuilder can be created, xml keeps its previous value and the check is
            // marked failed.
            AppLogger.logException(pce);
            success = false;
        }
    }
    
    /**
     * Returns the text that afterStop stored in xml.
     */
    public String getXMLReport()
    {
        return xml;
    }
}
