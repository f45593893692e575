/*
 * Tests the XML tree diff and the SOAP href/id reference resolution offered by JDOMDiffUtil and
 * JDOMUtil. testDiff passes pairs of small XML strings to the test helper, which parses both, runs
 * JDOMDiffUtil.diff and asserts whether a difference is reported. testResolveSoapReferences builds
 * nineteen input messages with matching expected texts. It hands them to a loop that parses each
 * one, resolves its references in place, writes the tree back out and diffs it against the
 * expected text in SOAP mode, once number-sensitive and once not. Indices up to
 * LAST_VALIDMESSAGE_INDEX must resolve and match; later ones must throw JDOMException or, when
 * given expected text, produce output that differs from it.
 */
package webtool.diff;

import com.ellelia.test.TestCase;

import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jdom.Element;
import org.jdom.JDOMException;

import webtool.packet.TextUsable;
import webtool.xml.DiffResult;
import webtool.xml.JDOMUtil;

/**
 * Every case builds its own strings and parsed trees, so the only state shared between the test
 * methods is the static verbose flag.
 */
public class JDOMUtilTest extends TestCase
{
	/**
	 * Static, so the value set by main holds for every test that run starts; failure diagnostics
	 * print whether or not it is set, and only the progress lines depend on it.
	 */
	private static boolean verbose = false;
	
	/**
	 * Cases at indices 0 to 13 must resolve without a JDOMException and match their expected text,
	 * and every index above it (14 to 18 here) is handled as a case that should be rejected. A new
	 * valid case therefore has to go at or below this index, and the constant has to move with it.
	 */
	private static final int LAST_VALIDMESSAGE_INDEX = 13;
	/**
	 * Sizes both case arrays, and the checking loop walks message.length entries, so this has to
	 * equal the number of cases actually filled in; with 19 the last block written lands at index
	 * 18.
	 */
	private static final int TOTAL_NUMBER_TESTS = 19; //change accordingly when adding tests

	public JDOMUtilTest(String name)
	{
		super(name);
	}

	/**
	 * Test diff
	 */
	public void testDiff() throws Exception {

		// Progress output appears only when verbose was switched on by main.
		if(verbose){ System.out.println(" Running testDiff()..."); }
		// The last argument is the expected result of differs(); this overload compares in
		// non-SOAP, number-insensitive mode.
		test("<hello/>", "<hello/>", false);
		// An attribute present on one side only is reported as a difference.
		test("<hello/>", "<hello name=\"Bob\"/>", true);
		// A self-closing tag and an empty start/end pair parse to the same tree, so no difference
		// is expected.
		test("<hello/>", "<hello></hello>", false);
		// Text made only of whitespace is not counted as content, while the next case shows that
		// real text is.
		test("<hello/>", "<hello>   </hello>", false);
		test("<hello/>", "<hello>test</hello>", true);

		// Elements are matched by namespace URI rather than by prefix: SOAP-ENV and prefix bind
		// the same URI here, so the two envelopes compare equal.
		test("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.schemas.xmlsoap.org/soap/envelope/\"/>",  
			 "<prefix:Envelope xmlns:prefix=\"http://www.schemas.xmlsoap.org/soap/envelope/\"/>", false);
		// The same local name bound to a different namespace URI makes the elements differ.
		test("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.schemas.xmlsoap.org/soap/envelope/\"/>", 
			 "<prefix:Envelope xmlns:prefix=\"http://foo/\"/>", true);

		// Identical documents with both namespaces declared on the root, the baseline for the next
		// case.
		test("<pre1:A xmlns:pre1=\"http://apple\" xmlns:pre2=\"http://banana\"><pre2:B/></pre1:A>",
		     "<pre1:A xmlns:pre1=\"http://apple\" xmlns:pre2=\"http://banana\"><pre2:B/></pre1:A>", false);
		// Moving the pre2 declaration from the root onto the child leaves B in the same namespace,
		// so the diff sees no change.
		test("<pre1:A xmlns:pre1=\"http://apple\" xmlns:pre2=\"http://banana\"><pre2:B/></pre1:A>",
		     "<pre1:A xmlns:pre1=\"http://apple\"><pre2:B xmlns:pre2=\"http://banana\"/></pre1:A>", false);
	}
	
	/**
	 * Test resolving references for messages that should be valid.
	 * It tests the correctess of the result message for a given validated SOAP message.
	 * Also it tests if a JDOMException is thrown for invalid messages.
	 */
	public void testResolveSoapReferences() throws Exception
	{
		if(verbose){ System.out.println(" Running testResolveSoapReferences()..."); }

		// The two arrays are indexed in step: message[k] is the input for case k and
		// expectedMessage[k] the text its resolved, rewritten tree is compared with.
		String[] message       = new String[TOTAL_NUMBER_TESTS];
		String[] expectedMessage = new String[TOTAL_NUMBER_TESTS];
		// Each block below fills slot i of both arrays and then advances i, so case numbers follow
		// the order of the blocks.
		int i=0;
		
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
            			 "<getbackResult xsi:type=\"ns1:complex\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</getbackResult>" + 
        				 "</ns1:getbackResponse>" + 
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		expectedMessage[i] = message[i]; //expected messages should be the same since no references
		i++;
		// Case 1 has a single href to id0. The XML declaration in the input does not appear in the
		// expected text, because what gets written and compared is the root element alone.
		message[i] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
							"<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" + 
            			 "<getbackResult href=\"#id0\"/>" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// The referring getbackResult keeps its own name but takes the multiRef's children and its
		// xsi:type. The type is written with ns1 rather than ns2, since both prefixes bind the
		// same namespace URI, and the multiRef itself no longer appears in the Body.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 	 "<SOAP-ENV:Body>\n" + 
        				 	 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 	 "<getbackResult xsi:type=\"ns1:complex\">\n" + 
                		 	 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		     "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 	 "</getbackResult>\n" + 
        				 	 "</ns1:getbackResponse>\n" + 
    					 	 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 2 points two elements at the same id0, and the expected text gives each one its own
		// copy of the num 1.1 and str children.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" + 
            			 "<getbackResult1 href=\"#id0\"/>" + 
            			 "<getbackResult2 href=\"#id0\"/>" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Both referring elements receive the same type and children, and the id0 target does not
		// remain as a separate element after being used twice.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 	 "<SOAP-ENV:Body>\n" + 
        				 	 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 	 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
                		 	 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		     "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 	 "</getbackResult1>\n" + 
            			 	 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 	 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		     "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 	 "</getbackResult2>\n" + 
        				 	 "</ns1:getbackResponse>\n" + 
    					 	 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 3 has two hrefs to two different ids, so getbackResult1 gets the 1.1 content from
		// id0 and getbackResult2 the 2.2 content from id1.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" + 
            			 "<getbackResult1 href=\"#id0\"/>" + 
            			 "<getbackResult2 href=\"#id1\"/>" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// The root attribute of 1 on id1 has no visible effect in the expected text: id1 is
		// inlined and removed just like id0.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
            			 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 4 references id0, id1, id1, id0 in that order. The expected output keeps the
		// referring elements in document order, giving contents 1.1, 2.2, 2.2, 1.1.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" + 
            			 "<getbackResult1 href=\"#id0\"/>" + 
            			 "<getbackResult2 href=\"#id1\"/>" + 
            			 "<getbackResult3 href=\"#id1\"/>" + 
            			 "<getbackResult4 href=\"#id0\"/>" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Each target is used twice, and the output carries four independent expansions rather
		// than shared ones.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
            			 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
            			 "<getbackResult3 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult3>\n" + 
            			 "<getbackResult4 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult4>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		//-------------- sub-elements
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Case 5 puts the referring elements one level below the response element. The expected
		// text shows references below a wrapper being resolved, with the level-down wrapper itself
		// kept.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
        				 "<level-down>\n" + 
            			 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
            			 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 6 puts each reference in its own level-down wrapper, and the two wrappers are
		// siblings under the response element.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level-down>\n" + 
                		 "<level-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Both wrappers are expected to stay, each now holding its one resolved element.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 "<level-down>\n" + 
            			 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
                		 "</level-down>\n" + 
                		 "<level-down>\n" + 
            			 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 7 places references at different depths: getbackResult1 sits two wrappers down and
		// getbackResult2 one down.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Both references are resolved where they stand, so the level2-down wrapper keeps
		// getbackResult1 and level-down keeps getbackResult2.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
            			 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 8 starts id1's content with a sub1 element carrying its own attribute and holding
		// the num child.
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// The copied sub1 subtree keeps its attribute and position. Its lack of line breaks next
		// to the other lines does not matter, since the comparison works on parsed trees rather
		// than on layout.
		expectedMessage[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    					 "<SOAP-ENV:Body>\n" + 
        				 "<ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 xsi:type=\"ns1:complex\">\n" + 
            			 "<num xsi:type=\"xsd:double\">1.1</num>\n" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>\n" + 
            			 "</getbackResult1>\n" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 xsi:type=\"ns1:complex\">\n" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>\n" + 
            			 "</getbackResult2>\n" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>\n" + 
   						 "</SOAP-ENV:Body>\n" + 
						 "</SOAP-ENV:Envelope>\n";
		i++;
		//-------------- sub-elements and namespaces
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef0 id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef0>" +
            			 "<multiRef1 id=\"id1\" SOAP-ENC:root=\"1\" xsi:type=\"ns2:complex2\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
                		 "<reference-within href=\"#id0\"/>" +
            			 "</multiRef1>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Case 9 names the targets multiRef0 and multiRef1 instead of multiRef, and the expected
		// text still inlines both, so targets are found by their id attribute. id1 also holds a
		// reference-within to id0, which is expanded too, so the 1.1 content appears twice. The
		// indentation here differs from the input and relies on the diff ignoring whitespace-only
		// text, as testDiff checks in its default mode.
		expectedMessage[i] = "<SOAP-ENV:Envelope " +
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
    					 "    <SOAP-ENV:Body>\n" +
        				 "         <ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
            			 "            <level-down>\n" +
                		 "                <level2-down>\n" +
                		 "                    <getbackResult1 xsi:type=\"ns1:complex\">\n" +
            			 "                        <num xsi:type=\"xsd:double\">1.1</num>\n" +
                		 "                        <str xsi:type=\"xsd:string\">Dana</str>\n" +
            			 "                    </getbackResult1>\n" +
                		 "                 </level2-down>\n" +
                		 "                 <getbackResult2 xsi:type=\"ns1:complex2\">\n" +
                		 "                    <sub1 someAttribute=\"some value just for the sake of it\">\n" +
                		 "                        <num xsi:type=\"xsd:double\">2.2</num>\n" +
                		 "                    </sub1>\n" +
                		 "                    <str xsi:type=\"xsd:string\">Somebody else</str>\n" +
                		 "                    <reference-within xsi:type=\"ns1:complex\">\n" +
                		 "                        <num xsi:type=\"xsd:double\">1.1</num>\n" +
                		 "                        <str xsi:type=\"xsd:string\">Dana</str>\n" +
                		 "                    </reference-within>\n" +
                		 "                 </getbackResult2>\n" +
                		 "            </level-down>\n" +
        				 "         </ns1:getbackResponse>\n" +
   						 "    </SOAP-ENV:Body>\n" +
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// same as above, but the second multiRef uses another namespace prefix
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex2\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
                		 "<reference-within href=\"#id0\"/>" +
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// Case 10 binds the same namespace URI to ns3 in the second target, yet the expected type
		// is still written ns1:complex2. The type prefix therefore follows the URI in scope at the
		// referring element rather than the prefix spelled in the target.
		expectedMessage[i] = "<SOAP-ENV:Envelope " +
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
    					 "    <SOAP-ENV:Body>\n" +
        				 "         <ns1:getbackResponse xmlns:ns1=\"http://SOAP.ColdFusion\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
            			 "            <level-down>\n" +
                		 "                <level2-down>\n" +
                		 "                    <getbackResult1 xsi:type=\"ns1:complex\">\n" +
            			 "                        <num xsi:type=\"xsd:double\">1.1</num>\n" +
                		 "                        <str xsi:type=\"xsd:string\">Dana</str>\n" +
            			 "                    </getbackResult1>\n" +
                		 "                 </level2-down>\n" +
                		 "                 <getbackResult2 xsi:type=\"ns1:complex2\">\n" +
                		 "                    <sub1 someAttribute=\"some value just for the sake of it\">\n" +
                		 "                        <num xsi:type=\"xsd:double\">2.2</num>\n" +
                		 "                    </sub1>\n" +
                		 "                    <str xsi:type=\"xsd:string\">Somebody else</str>\n" +
                		 "                    <reference-within xsi:type=\"ns1:complex\">\n" +
                		 "                        <num xsi:type=\"xsd:double\">1.1</num>\n" +
                		 "                        <str xsi:type=\"xsd:string\">Dana</str>\n" +
                		 "                    </reference-within>\n" +
                		 "                 </getbackResult2>\n" +
                		 "            </level-down>\n" +
        				 "         </ns1:getbackResponse>\n" +
   						 "    </SOAP-ENV:Body>\n" +
						 "</SOAP-ENV:Envelope>\n";
		i++;
		// Case 11 has an array target id0 whose single entry i is itself an href to id1, so a
		// reference found inside already referenced content must be followed too. The targets here
		// are named after their ids.
		message[i] = 
		  "<soap:Envelope " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +  
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +  
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +  
            "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +  
 " <soap:Body>" +  
 "   <n:echoDemoArrayResponse xmlns:n=\"http://tempuri.org/soapservices.Echo\">" +  
 "       <Result href=\"#id0\"/>" +  
 "   </n:echoDemoArrayResponse>" +  
 "   <id0 id=\"id0\" soapenc:root=\"0\" xmlns:ns2=\"http://www.themindelectric.com/package/soapservices/\" xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns2:DemoBean[1]\">" +  
 "       <i href=\"#id1\"/>" +  
 "   </id0>" +  
 "   <id1 id=\"id1\" soapenc:root=\"0\" xmlns:ns2=\"http://www.themindelectric.com/package/soapservices/\" xsi:type=\"ns2:DemoBean\">" +  
 "       <str1 xsi:type=\"xsd:string\">Some String Value</str1>" +  
 "       <num1 xsi:type=\"xsd:float\">1.1</num1>" +  
 "       <int1 xsi:type=\"xsd:int\">2</int1>" +  
 "    </id1>" +  
 " </soap:Body>" +  
 " </soap:Envelope>";
		// The expected Result takes the array's type and arrayType attributes and declares the
		// prefixes they need on itself, and the nested entry appears as item holding id1's three
		// children. The envelope is spelled SOAP-ENV where the input has soap, which compares
		// equal because both bind the same envelope URI.
		expectedMessage[i] = 
"<SOAP-ENV:Envelope " +
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
"    <SOAP-ENV:Body>" +
"        <ns1:echoDemoArrayResponse xmlns:ns1=\"http://tempuri.org/soapservices.Echo\">" +
"            <Result SOAP-ENC:arrayType=\"ns1:DemoBean[1]\"" +
"                    xsi:type=\"SOAP-ENC:Array\"" +
"                    xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"" +
"                    xmlns:ns1=\"http://www.themindelectric.com/package/soapservices/\"" +
"                    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
"                    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
"                <item xsi:type=\"ns1:DemoBean\">" +
"                    <str1 xsi:type=\"xsd:string\">Some String Value</str1>" +
"                    <num1 xsi:type=\"xsd:float\">1.1</num1>" +
"                    <int1 xsi:type=\"xsd:int\">2</int1>" +
"                </item>" +
"            </Result>" +
"        </ns1:echoDemoArrayResponse>" +
"    </SOAP-ENV:Body></SOAP-ENV:Envelope>";
	
		// same than above but referenced text child
			i++;
		// Case 12 points at a target that holds only text and an xsi:type, with no child elements.
		message[i] = 
		  "<soap:Envelope " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +  
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +  
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +  
            "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +  
 " <soap:Body>" +  
 "      <n:echoDateResponse xmlns:n=\"http://tempuri.org/soapservices.Echo\">" +  
 "        <Result href=\"#id0\"/>" + 
 "      </n:echoDateResponse>" +  
 "      <id0 id=\"id0\" soapenc:root=\"0\" xsi:type=\"xsd:dateTime\">2003-04-28T10:22:33.5Z</id0>" +  
 " </soap:Body>" +  
 "</soap:Envelope>";
		// The slot is given as the literal 12 rather than i; they agree because i was advanced to
		// 12 just above, so inserting a case before this one means changing the literal too. The
		// expected Result carries the date text and the xsi:type, together with the xsd and xsi
		// declarations that type needs.
		expectedMessage[12] = 
"<SOAP-ENV:Envelope " + 
"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
" <SOAP-ENV:Body>" +
"  <ns1:echoDateResponse xmlns:ns1=\"http://tempuri.org/soapservices.Echo\">" +
"    <Result xsi:type=\"xsd:dateTime\" " +
"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
"        2003-04-28T10:22:33.5Z" +
"    </Result>" +
"  </ns1:echoDateResponse>" +
" </SOAP-ENV:Body></SOAP-ENV:Envelope>";

		i++;
		// Case 13 combines the two previous shapes: an array whose single entry refers to a
		// text-only dateTime target.
		message[i] = 
	  "<soap:Envelope " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +  
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +  
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +  
            "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +  
"    <soap:Body>" +  
"        <n:echoDateArrayResponse xmlns:n=\"http://tempuri.org/soapservices.Echo\">" +  
"            <Result href=\"#id0\"/>" +  
"        </n:echoDateArrayResponse>" +  
"        <id0 id=\"id0\" soapenc:root=\"0\" " +  
"xmlns:ns2=\"http://www.themindelectric.com/package/java.util/\" " +  
"xsi:type=\"soapenc:Array\" " +  
"soapenc:arrayType=\"xsd:dateTime[1]\">" +  
"            <i href=\"#id1\"/>" +  
"        </id0>" +  
"        <id1 id=\"id1\" soapenc:root=\"0\" xsi:type=\"xsd:dateTime\">2003-04-28T10:14:27.743Z</id1>" +  
"    </soap:Body></soap:Envelope>";
		// The entry becomes item holding the date text directly, inside a Result that carries the
		// array attributes.
		expectedMessage[i] = 
			"<SOAP-ENV:Envelope " +
			"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
			" <SOAP-ENV:Body>" +
			"  <ns1:echoDateArrayResponse xmlns:ns1=\"http://tempuri.org/soapservices.Echo\">" + 
			"      <Result SOAP-ENC:arrayType=\"xsd:dateTime[1]\" xsi:type=\"SOAP-ENC:Array\" " +
			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
			"        <item xsi:type=\"xsd:dateTime\">2003-04-28T10:14:27.743Z</item>" +
			"            </Result>" +
			"        </ns1:echoDateArrayResponse>" +
			"    </SOAP-ENV:Body></SOAP-ENV:Envelope>";
	
		i++;
		// Case 14 lies past LAST_VALIDMESSAGE_INDEX yet is a well-formed message with one
		// resolvable reference to id0.
		message[i] = 
		  "<soap:Envelope " +
	  	 "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +  
		 "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +  
		 "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +  
		 "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +  
 "    <soap:Body>" +  
 "        <n:echoDemoResponse xmlns:n=\"http://tempuri.org/soapservices.Echo\">" +  
 "            <Result href=\"#id0\"/>" +  
 "        </n:echoDemoResponse>" +  
 "        <id0 id=\"id0\" soapenc:root=\"0\" xmlns:ns2=\"http://www.themindelectric.com/package/soapservices/\" xsi:type=\"ns2:DemoBean\">" +  
 "            <str1 xsi:type=\"xsd:string\">val</str1>" +  
 "            <num1 xsi:type=\"xsd:float\">1.1</num1>" +  
 "            <int1 xsi:type=\"xsd:int\">2</int1>" +  
 "        </id0>" +  
 "    </soap:Body></soap:Envelope>";
		// Its expected text is the input unchanged. Because the slot is not empty, a run that
		// resolves without throwing goes on to the comparison with differs set to true, which
		// passes only if resolution changed the tree, for example by inlining id0 into Result; a
		// JDOMException passes it as well.
		expectedMessage[i] = "<soap:Envelope " +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
		 "    <soap:Body>" +
		 "        <n:echoDemoResponse xmlns:n=\"http://tempuri.org/soapservices.Echo\">" +
		 "            <Result href=\"#id0\"/>" +
		 "        </n:echoDemoResponse>" +
		 "        <id0 id=\"id0\" soapenc:root=\"0\" xmlns:ns2=\"http://www.themindelectric.com/package/soapservices/\" xsi:type=\"ns2:DemoBean\">" +
		 "            <str1 xsi:type=\"xsd:string\">val</str1>" +
		 "            <num1 xsi:type=\"xsd:float\">1.1</num1>" +
		 "            <int1 xsi:type=\"xsd:int\">2</int1>" +
		 "        </id0>" +
		 "    </soap:Body></soap:Envelope>";

		// From here on the indices exceed LAST_VALIDMESSAGE_INDEX. Case 15 matches case 10 except
		// that id1's reference-within points back at id1, so expanding it would have to nest id1
		// inside itself without end.
		i++;
		// multiRef referencing itself, should be invalid
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex2\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
                		 "<reference-within href=\"#id1\"/>" +
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		// No expected text is given for rejected cases. Resolution must throw a JDOMException
		// for them.
		expectedMessage[i] = "";
		// Case 16 traced: getbackResult1 leads to id0, whose reference-within leads to id1, whose
		// reference-within leads back to id0, so following the hrefs revisits id0.
		i++;
		// two multiRefs referencing each other, should be invalid
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
                		 "<reference-within href=\"#id1\"/>" +
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex2\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
                		 "<reference-within href=\"#id0\"/>" +
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		expectedMessage[i] = "";
		// Case 17 traced: id0 leads to id1, id1 to id2 and id2 back to id0, a cycle three steps
		// long.
		i++;
		// three multiRefs referencing each other in a cycle, should be invalid
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
                		 "<reference-within href=\"#id1\"/>" +
            			 "</multiRef>" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex2\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">2.2</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">Somebody else</str>" + 
                		 "<reference-within href=\"#id2\"/>" +
            			 "</multiRef>" +
            			 "<multiRef id=\"id2\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex3\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">3.3</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">somthing else 2</str>" + 
                		 "<reference-within href=\"#id0\"/>" +
            			 "</multiRef>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		expectedMessage[i] = "";
		// In case 18, id0's reference-within names id2, but the only ids defined are id0 and id1,
		// the latter wrapped in someElement, so that href has no target.
		i++;
		// reference to an id that is not defined, should be invalid
		message[i] = "<SOAP-ENV:Envelope " + 
							"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
							"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
    					 "<SOAP-ENV:Body>" + 
        				 "<ns1:getbackResponse SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://SOAP.ColdFusion\">" +
            			 "<level-down>\n" + 
                		 "<level2-down>\n" + 
                		 "<getbackResult1 href=\"#id0\"/>" + 
                		 "</level2-down>\n" + 
                		 "<getbackResult2 href=\"#id1\"/>" + 
                		 "</level-down>\n" + 
        				 "</ns1:getbackResponse>" + 
            			 "<multiRef id=\"id0\" SOAP-ENC:root=\"0\" xsi:type=\"ns2:complex\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://SOAP.ColdFusion\">" + 
                		 "<num xsi:type=\"xsd:double\">1.1</num>" + 
                		 "<str xsi:type=\"xsd:string\">Dana</str>" + 
                		 "<reference-within href=\"#id2\"/>" +
            			 "</multiRef>" +
            			 "<someElement xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            			 "<multiRef id=\"id1\" SOAP-ENC:root=\"0\" xsi:type=\"ns3:complex3\" " +
                			"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns3=\"http://SOAP.ColdFusion\">" + 
                		 "<sub1 someAttribute=\"some value just for the sake of it\">" + 
                		 "<num xsi:type=\"xsd:double\">3.3</num>" + 
                		 "</sub1>" + 
                		 "<str xsi:type=\"xsd:string\">somthing else 2</str>" + 
            			 "</multiRef>" +
            			 "</someElement>" +
   						 "</SOAP-ENV:Body>" + 
						 "</SOAP-ENV:Envelope>";
		expectedMessage[i] = "";

		// All nineteen cases go through the shared loop; a case that fails throws out of it, so
		// later cases are not run.
		testResolveSoapReferences(message, expectedMessage);
	}
	
	/**
	 * Runs each case in index order: parse, resolve references, then either accept a JDOMException
	 * or write the tree out and diff it against the expected text. Every failure is raised as an
	 * exception rather than returned.
	 */
	protected void testResolveSoapReferences(String[] message, String[] expectedMessage)throws Exception
	{
		// The bound is the array length, so every slot up to TOTAL_NUMBER_TESTS must have been
		// filled by the caller.
		for(int i = 0; i < message.length; i++)
		{
			// The label states which outcome the index implies, using the same threshold as the
			// checks below.
			if(verbose){ System.out.print("\ttesting with message " + i + " (message should be " + (i<=LAST_VALIDMESSAGE_INDEX ? "valid)" : "invalid and should throw JDOMException)")); }		
			// Parsing happens before the try, so a message that cannot be parsed throws straight
			// out of the method whatever its index; only exceptions from resolution get the
			// valid/invalid handling.
			Element elem = JDOMUtil.buildDocument(new TextUsable(message[i]), false, null).getRootElement();
			
			try
			{
				// Works on the parsed tree in place and returns nothing; the same element is what
				// gets written out afterwards.
				JDOMUtil.resolveSoapReferences(elem);
			}catch(JDOMException jdome){
				// For invalid cases the exception is the expected outcome and the loop moves on to
				// the next case. A case that is meant to be invalid but resolves without throwing is
				// failed below when it has no expected text, and otherwise has to differ from it.
				if(i <= LAST_VALIDMESSAGE_INDEX)
				{
					// A case at or below the threshold must not be rejected, so its expected text
					// is printed for context and the resolver's own exception is rethrown, making
					// the test error with that message.
					System.out.println("\nGiven SOAP message should be valid and expected Message:");
					System.out.println(expectedMessage[i]);
					System.out.println("\nBut instead throwed a JDOMException was thrown");
					throw jdome;
				}
				if(verbose){ System.out.println(" -- success"); }
				// Skips writing and comparing, since a rejected message leaves no result to check.
				continue;
			}
			// Example: case 15 has empty expected text, so if resolution returned normally it
			// lands here and fails. Case 14 has text and goes on to the comparison instead.
			if(i > LAST_VALIDMESSAGE_INDEX && expectedMessage[i].length() == 0)
			{
				throw new Exception("Given SOAP message " + i + " should be invalid but no JDOMException was thrown");
			}
			
			// The element is written only when resolution did not throw, so the comparison sees
			// the tree as resolveSoapReferences left it.
			Writer writer = new StringWriter();
			// Serialises the resolved root element into the StringWriter; its text is then parsed
			// again inside test() for the tree comparison.
			JDOMUtil.write(elem, writer);

			// SOAP mode and number-sensitive first. The last argument expects a difference only
			// for indices above the threshold.
			boolean equal =  test(expectedMessage[i], writer.toString(),          true,  true, i>LAST_VALIDMESSAGE_INDEX);
				    // The same comparison again, number-insensitive; &= evaluates its right side
				    // unconditionally, so both modes are always checked.
				    equal  &=test(expectedMessage[i], writer.toString(),          true, false, i>LAST_VALIDMESSAGE_INDEX); 
			// Progress only: test either returns true or throws, so reaching this point means both
			// comparisons agreed with the expectation.
			if(verbose)
			{
				if(equal)
				{
					System.out.println(" -- success");
				}
				else
				{
					System.out.println(" -- failure");
				}
			}
		}

	}
	
	/**
	 * Shorthand used by testDiff for a non-SOAP, number-insensitive comparison.
	 */
	protected boolean test(String first, String second, boolean differs) throws Exception
	{
		return test(first, second, false, false, differs);
	}

	/**
	 * Parses both strings, diffs the trees with the given mode flags and asserts that differs()
	 * equals the expected value. It returns true whenever it returns at all and reports mismatches
	 * by throwing.
	 */
	protected boolean test(String first, String second, 
						   boolean soapMode, boolean numberSensitive, 
						   boolean differs) throws Exception
	{
		try
		{
			// first is the expected text and second the actual one, which is why the failure
			// output below labels them that way; a JDOMException from parsing either string or
			// from the diff goes to the first handler.
			DiffResult result = JDOMDiffUtil.diff(JDOMUtil.getElement(first), JDOMUtil.getElement(second),
					null, soapMode,
					numberSensitive, false, null, null);
			assertEquals(differs, result.differs());
		}catch(JDOMException jdome){
			// A JDOMException is tolerated only when a difference was expected: with differs true
			// it is swallowed and the method returns true, so text that fails to parse counts as
			// different.
			if(!(differs))
			{
				// An exception thrown from this handler is not caught by the handlers below it, so
				// the JDOMException leaves the method unchanged after this output.
				System.out.println("\nGiven SOAP message should be valid and the expected Message is:");
				System.out.println(first);
				System.out.println("\nBut instead ");
				throw jdome;
			}
		}catch(Exception e)
		{
			// Other Exceptions from parsing or diffing print both texts and are rethrown
			// unchanged.
			System.out.println("\nExpected Message:");
			System.out.println(first);
			System.out.println("\nBut instead returned:");
			System.out.println(second);
			throw e;
		}catch(Throwable t)
		{
			// Throwables that are not Exceptions, such as Errors, print both texts and are
			// rethrown as a plain Exception carrying only the message, so the original type and
			// stack trace are not kept.
			System.out.println("\nExpected Message is:");
			System.out.println(first);
			System.out.println("\nBut instead returned");
			System.out.println(second);
			throw new Exception(t.getMessage());
		}
		return true;
	}

	/**
	 * JUnit's TestSuite collects the public no-argument methods whose names start with test, here
	 * testDiff and testResolveSoapReferences(); the helpers that take parameters are not run on
	 * their own.
	 */
	public static Test suite()
	{
		return new TestSuite(JDOMUtilTest.class);
	}

	public static void main(String args[])
	{
		// Set before start so that progress lines print for every test run from the command line.
		verbose = true;
		start(JDOMUtilTest.class, args);
	}
}
