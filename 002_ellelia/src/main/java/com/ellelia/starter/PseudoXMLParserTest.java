/*
 * JUnit tests for PseudoXMLParser that cover reading attributes, splitting out top-level tags and
 * matching element names, each test using a fresh parser from setUp.
 */
package com.ellelia.starter;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PseudoXMLParserTest extends TestCase {
    protected PseudoXMLParser parser;

    public PseudoXMLParserTest(String arg) {
        super(arg);
    }

    protected void setUp() {
        parser = new PseudoXMLParser();
    }

    public void testGetAttribute() throws PseudoXMLParserException {
        String host = "buildhost.example";
        String port = "8899";
        // Values are single-quoted with no space around '=', the only form getAttributeValue
        // accepts.
        String element = "<server host='" + host + "' port='" + port + "'/>";
        assertTrue(parser.getAttributeValue(element, "host").equals(host));
        assertTrue(parser.getAttributeValue(element, "port").equals(port));
    }

    public void testGetElements() {
        String elem_0 = "<begin/>";
        String elem_1 = "<command code='start' target='loadtest'/>";
        String elem_2 = "<end/>";
        // The leading newline and the text after the last '>' contain no tag: parsing stops when
        // no further '<' is found, so exactly three tags come back.
        String buffer = "\n" + elem_0 + elem_1 + elem_2 + "\nfasdf";
        Vector elements = parser.getElements(buffer);
        assertTrue(elements.size() == 3);
        assertTrue(elements.elementAt(0).equals(elem_0));
        assertTrue(elements.elementAt(1).equals(elem_1));
        assertTrue(elements.elementAt(2).equals(elem_2));
    }

    public void testIsElementName() {
        String elem = "<command code='start' target='loadtest'/>";
        // Matches because the characters right after '<' are compared with the name, here
        // "command".
        assertTrue(parser.isElementName(elem, "command"));
    }

    public static Test suite() {
        return new TestSuite(PseudoXMLParserTest.class);
    }

    public static void main(final String[] args) {
        TestRunner.run(PseudoXMLParserTest.suite());
    }
}
