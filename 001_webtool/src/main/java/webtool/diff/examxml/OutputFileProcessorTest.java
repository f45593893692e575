/*
 * Runs the processor on four ExamXML report resources stored beside this class and checks how many
 * differences remain after merging. When verbose is set, each entry's type, from, to and xpath are
 * printed.
 */
package webtool.diff.examxml;

import com.ellelia.test.TestCase;

import java.io.InputStream;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OutputFileProcessorTest extends TestCase {

	private boolean verbose = false;
	
	public OutputFileProcessorTest(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}
	public void testGetDifferences1() throws Exception {
        OutputFileProcessor processor = getProcessor("ExamXML_output_01.xml");
        Vector diffs = processor.getDifferences();
        debug(diffs);
        // The expected counts are taken after mergeDiffs, so a merged pair counts as one entry.
        assertEquals(7, diffs.size());
	}
	
	public void testGetDifferences2() throws Exception {
        OutputFileProcessor processor = getProcessor("ExamXML_output_02.xml");
        Vector diffs = processor.getDifferences();
        debug(diffs);
        assertEquals(4, diffs.size());
	}
	
	public void testGetDifferences3() throws Exception {
        OutputFileProcessor processor = getProcessor("ExamXML_output_03.xml");
        Vector diffs = processor.getDifferences();
        debug(diffs);
        // This report yields no differences, so the list is empty rather than null.
        assertEquals(0, diffs.size());
	}
	
	public void testGetDifferences4() throws Exception {
        OutputFileProcessor processor = getProcessor("ExamXML_output_04.xml");
        Vector diffs = processor.getDifferences();
        debug(diffs);
        assertEquals(11, diffs.size());
	}

    private OutputFileProcessor getProcessor(String file) throws Exception {
        // Resolved relative to this class's package; a missing file gives null.
        InputStream input = getClass().getResourceAsStream(file); 
        return new OutputFileProcessor(input);
    }
    
    private void debug(Vector diffs) {
    	if (verbose) {
	    	for (int i = 0; i < diffs.size(); i++) {
	    		ExamXMLRegression r = (ExamXMLRegression)diffs.get(i);
	    		System.out.print(r.getType() + " - ");
	    		// from is skipped when null, as mergeDiffs leaves it for element inserts and
	    		// deletes.
	    		if (r.getFrom() != null) {
	    			System.out.print("From: " + r.getFrom());
	    		}
	    		System.out.print(" To: " + r.getTo());
	    		System.out.println(" XPath: " + r.getXPath());
	    	}
    	}
    }
	
    public static Test suite() {
        return new TestSuite(OutputFileProcessorTest.class);
    }

    /**
     * Lets the suite run standalone through the base TestCase.
     */
    public static void main(String[] args) {
        start(OutputFileProcessorTest.class, args);
    }
}
