/*
 * Checks the XML builder's round trip from text to a node tree and back: each case loads a string
 * with setContent, serializes it, and compares the result with an exact expected string. The
 * shared helper test also serializes a copy of the builder. It then parameterizes the tree and
 * compares serialized byte snapshots, confirming that setContent(..., true) keeps those settings
 * while setContent(..., false) drops them. Further tests cover builder and node equality, loading
 * documents that carry DTDs, and the XPath strings generated for elements and attributes. Each of
 * those XPath strings is checked by evaluating it against a DOM built from the same text.
 */
package webtool.xml.builder;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.DTDException;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathFactoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The expected strings in the namespace tests fix the serializer's layout: a newline after the XML
 * declaration, one space of indentation per nesting level however the input was spaced, and
 * self-closing tags for empty elements.
 */
public class XMLBuilderTest extends TestCase {

    /**
     * Reused by every call to test within one test method, so each setContent must replace all
     * earlier content, including the parameterization that testSetContent applies and then removes
     * again.
     */
    private XMLBuilder builder = new XMLBuilder(null);
    /**
     * Scratch holders for the current case; the parameters of test with the same names shadow
     * these fields, so test always works on the values passed in.
     */
    private String original, expected;

    /**
     * JUnit 3's TestSuite calls this name constructor once for each test method it finds.
     */
    public XMLBuilderTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        // Passes the class and the command-line arguments to the inherited start helper.
        start(XMLBuilderTest.class, args);
    }

    public static Test suite() {
        // Builds the suite by reflection from every public method whose name starts with test.
        return new TestSuite(XMLBuilderTest.class);
    }
    
    /**
     * Default-namespace cases on a root with at most one child. An xmlns="" on the root, or on a
     * child whose parent has no default namespace, is dropped, and so is a repeat of the parent's
     * default URI. A child that switches to another URI, or undeclares an inherited default, keeps
     * its declaration.
     */
    public void testNamespaces1() throws Exception {
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root/>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root/>";
        test(original, expected);

        // The root has no enclosing default namespace, so undeclaring one changes nothing and the
        // attribute disappears from the output.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"\"/>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root/>";
        test(original, expected);

        // The single input space before a is not copied; the serializer writes a newline and one
        // indent space because a sits one level deep.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <a/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);

        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <a xmlns=\"\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);
        
        // The undeclaration on the root is dropped, but the child's switch to a real URI is
        // written. The last case of this method repeats this exact input and expectation.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"\"> <a xmlns=\"http://www.maker.example\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <a xmlns=\"http://www.maker.example\"/>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <a/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);
        
        // The child restates the URI it already inherits from the root, so only the root keeps the
        // declaration.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <a xmlns=\"http://www.maker.example\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);
        
        // A child that moves to a different default URI keeps its own xmlns, because the inherited
        // binding does not match.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <a xmlns=\"http://www.othersoft.com\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <a xmlns=\"http://www.othersoft.com\"/>\n" + 
                "</root>";
        test(original, expected);
        
        // Here xmlns="" has an effect: it takes the child out of the root's default namespace, so
        // it survives serialization.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <a xmlns=\"\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <a xmlns=\"\"/>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"\"> <a xmlns=\"http://www.maker.example\"/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <a xmlns=\"http://www.maker.example\"/>\n" + 
                "</root>";
        test(original, expected);
    }
    
    public void testNamespaces2() throws Exception {
        // Three-level trees. This input and the next three differ only in where a no-op xmlns=""
        // appears, and all must give the same text, so expected is reassigned only when the output
        // changes.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1> <a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <L1>\n" + 
                "  <a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);

        // The first three inputs in this group, including this one, place xmlns="" where no
        // default namespace is in scope, so each declaration is removed.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"\"> <L1> <a/> </L1></root>";
        test(original, expected);

        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1 xmlns=\"\"> <a/> </L1></root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1> <a xmlns=\"\"/> </L1></root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);

        // L1 introduces the default namespace under a root without one, so L1 carries the
        // declaration and a inherits it silently.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1 xmlns=\"http://www.maker.example\"> <a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <L1 xmlns=\"http://www.maker.example\">\n" + 
                "  <a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1> <a xmlns=\"http://www.maker.example\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <L1>\n" + 
                "  <a xmlns=\"http://www.maker.example\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);

        // Repeating the root's URI on L1 is redundant, so only the root keeps it. The next input,
        // which repeats the URI on a instead, reuses this expected text.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"http://www.maker.example\"> <a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <a xmlns=\"http://www.maker.example\"/> </L1></root>";
        test(original, expected);
        
        // L1 switches to a second URI and a inherits that switch, so only L1 gains a declaration
        // in the output.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"http://www.othersoft.com\"> <a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <a xmlns=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a xmlns=\"http://www.othersoft.com\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // L1 undeclares the default inherited from the root, so xmlns="" is kept; a then declares
        // its own URI explicitly.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"\"> <a xmlns=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns=\"\">\n" + 
                "  <a xmlns=\"http://www.othersoft.com\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // a undeclares the second URI that L1 set up, so the empty declaration is meaningful and
        // written.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"http://www.othersoft.com\"> <a xmlns=\"\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <a xmlns=\"\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1 xmlns=\"http://www.othersoft.com\"> <a xmlns=\"\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <a xmlns=\"\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // a returns to the root's URI after L1 switched away. Redundancy is judged against the
        // nearest binding in scope, so a keeps its declaration even though the root has the same
        // one.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"http://www.othersoft.com\"> <a xmlns=\"http://www.maker.example\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <a xmlns=\"http://www.maker.example\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
    }
    
    /**
     * Prefixed declarations. The output writes the declaration for the element's own namespace
     * first and the others after it. In the third case, with an unprefixed root, xmlns moves ahead
     * of xmlns:ns. In the fourth, with an ns-prefixed root, xmlns:ns stays first.
     */
    public void testNamespaces3() throws Exception {
        // For a root whose only declaration binds a prefix to the empty URI, the expected result
        // is an empty element named NewElement.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns=\"\"/>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NewElement/>";
        test(original, expected);
        
        // A prefix bound on the root but not used by any element is still written on the root.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns=\"http://www.maker.example\"> <a/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns=\"http://www.maker.example\">\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <a/></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.othersoft.com\" xmlns:ns=\"http://www.maker.example\">\n" + 
                " <a/>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <a/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <a/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // a uses the ns prefix bound on the root and needs no declaration of its own.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <ns:a/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <ns:a/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // Redeclaring ns with the URI it already has is dropped; rebinding it to a different URI,
        // as in the next case, is kept.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <ns:a xmlns:ns=\"http://www.maker.example\"/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <ns:a/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <ns:a xmlns:ns=\"http://www.othersoft.com\"/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <ns:a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // The unprefixed a binds ns to a URI different from the one inherited for that prefix, so
        // the declaration is kept even though a does not use it.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <a xmlns:ns=\"http://www.othersoft.com\"/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // A second prefix for a URI that is already bound is still written, so redundancy is
        // decided per prefix and not per URI.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\"> <ns2:a xmlns:ns2=\"http://www.maker.example\"/></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\" xmlns=\"http://www.othersoft.com\">\n" + 
                " <ns2:a xmlns:ns2=\"http://www.maker.example\"/>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // ns is still bound to the same URI two levels up, across an element that uses ns2, so the
        // declaration on a is removed.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\"> <ns2:L1 xmlns:ns2=\"http://www.othersoft.com\"> <ns:a xmlns:ns=\"http://www.maker.example\"/> </ns2:L1></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\">\n" + 
                " <ns2:L1 xmlns:ns2=\"http://www.othersoft.com\">\n" + 
                "  <ns:a/>\n" + 
                " </ns2:L1>\n" + 
                "</ns:root>";
        test(original, expected);
        
        // Same URI as ns but under the new prefix ns3, so this declaration is kept.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:root xmlns:ns=\"http://www.maker.example\"> <ns2:L1 xmlns:ns2=\"http://www.othersoft.com\"> <ns3:a xmlns:ns3=\"http://www.maker.example\"/> </ns2:L1></ns:root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ns:root xmlns:ns=\"http://www.maker.example\">\n" + 
                " <ns2:L1 xmlns:ns2=\"http://www.othersoft.com\">\n" + 
                "  <ns3:a xmlns:ns3=\"http://www.maker.example\"/>\n" + 
                " </ns2:L1>\n" + 
                "</ns:root>";
        test(original, expected);
    }
    
    /**
     * Mixes default and prefixed bindings. A prefix declaration is kept unless an ancestor already
     * binds that same prefix to the same URI, even when the URI equals the current default
     * namespace.
     */
    public void testNamespaces4() throws Exception {
        // The URI matches the inherited default, but no ancestor binds the prefix ns, so xmlns:ns
        // stays on a.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <ns:a xmlns:ns=\"http://www.maker.example\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <ns:a xmlns:ns=\"http://www.maker.example\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <ns:a xmlns:ns=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <ns:a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // Declared on L1 and used by its child, the binding is written once, on L1 only.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns:ns=\"http://www.othersoft.com\"> <ns:a/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns:ns=\"http://www.othersoft.com\">\n" + 
                "  <ns:a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // L1's default and a's ns prefix share a URI, but they are different bindings, so both
        // declarations appear.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns=\"http://www.othersoft.com\"> <ns:a xmlns:ns=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <ns:a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // a undeclares the default and also binds ns. xmlns:ns is written first because it is a's
        // own namespace, followed by xmlns="".
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <L1 xmlns=\"http://www.othersoft.com\"> <ns:a xmlns=\"\" xmlns:ns=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <L1 xmlns=\"http://www.othersoft.com\">\n" + 
                "  <ns:a xmlns:ns=\"http://www.othersoft.com\" xmlns=\"\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // Two spaces before a in the input still yield exactly two at depth two, which shows the
        // indentation is regenerated. The repeated binding of ns to the same URI is removed.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <ns:L1 xmlns:ns=\"http://www.othersoft.com\">  <ns:a xmlns:ns=\"http://www.othersoft.com\"/> </ns:L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <ns:L1 xmlns:ns=\"http://www.othersoft.com\">\n" + 
                "  <ns:a/>\n" + 
                " </ns:L1>\n" + 
                "</root>";
        test(original, expected);
        
        // Same prefix, different URI from L1's, so a's rebinding must be written.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <ns:L1 xmlns:ns=\"http://www.maker.example\">  <ns:a xmlns:ns=\"http://www.othersoft.com\"/> </ns:L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <ns:L1 xmlns:ns=\"http://www.maker.example\">\n" + 
                "  <ns:a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                " </ns:L1>\n" + 
                "</root>";
        test(original, expected);
        
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root> <ns1:L1 xmlns:ns1=\"http://www.maker.example\">  <ns:a xmlns:ns=\"http://www.othersoft.com\"/> </ns1:L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root>\n" + 
                " <ns1:L1 xmlns:ns1=\"http://www.maker.example\">\n" + 
                "  <ns:a xmlns:ns=\"http://www.othersoft.com\"/>\n" + 
                " </ns1:L1>\n" + 
                "</root>";
        test(original, expected);
        
        // Rebinding ns1 below the root to a different URI keeps the declaration on a.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns1=\"http://www.maker.example\"> <L1>  <ns1:a xmlns:ns1=\"http://www.othersoft.com\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns1=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <ns1:a xmlns:ns1=\"http://www.othersoft.com\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // ns1 is rebound to the same URI the root gave it, so the declaration is dropped.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns1=\"http://www.maker.example\"> <L1>  <ns1:a xmlns:ns1=\"http://www.maker.example\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns1=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <ns1:a/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // ns2 names a URI already bound as ns1, but the prefix itself is new, so it is kept.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns1=\"http://www.maker.example\"> <L1>  <ns2:a xmlns:ns2=\"http://www.maker.example\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns1=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <ns2:a xmlns:ns2=\"http://www.maker.example\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
    }
    
    public void testAttributes() throws Exception {
        // Attribute cases. A namespace declaration stays on whichever element declared it in the
        // input, prefixed attribute names are kept as written, and declarations precede ordinary
        // attributes on the same tag.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <a atr=\"value\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a atr=\"value\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // The binding lives on L1 while only a's attribute uses it, so nothing is added to a.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1 xmlns:ns=\"http://www.othersoft.com\"> <a ns:atr=\"value\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1 xmlns:ns=\"http://www.othersoft.com\">\n" + 
                "  <a ns:atr=\"value\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // When a declares the prefix that its own attribute uses, the declaration stays on a,
        // ahead of the attribute.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://www.maker.example\"> <L1> <a xmlns:ns=\"http://www.othersoft.com\" ns:atr=\"value\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a xmlns:ns=\"http://www.othersoft.com\" ns:atr=\"value\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // The root's binding covers the attribute two levels down, so no declaration is repeated
        // on a.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns=\"http://www.maker.example\"> <L1> <a ns:atr=\"value\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a ns:atr=\"value\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
        
        // a rebinds ns locally, so ns:atr refers to the second URI and both the declaration and
        // the attribute are written on a.
        original = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns:ns=\"http://www.maker.example\"> <L1> <a xmlns:ns=\"http://www.othersoft.com\" ns:atr=\"value\"/> </L1></root>";
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<root xmlns:ns=\"http://www.maker.example\">\n" + 
                " <L1>\n" + 
                "  <a xmlns:ns=\"http://www.othersoft.com\" ns:atr=\"value\"/>\n" + 
                " </L1>\n" + 
                "</root>";
        test(original, expected);
    }
    
    public void testElementNamespaceWithNoPrefix() throws Exception {
        // Passing the same text as input and expectation checks an exact round trip. The default
        // namespace goes ns1, then ns2, then back to ns1 inside a prefixed element, and e inherits
        // ns1 without a declaration of its own.
        String xml = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<r:root xmlns:r=\"root_ns\">\n" +
        " <a xmlns=\"ns1\">\n" +
        "  <b xmlns=\"ns2\">\n" +
        "   <cns:c xmlns:cns=\"ns3\">\n" +
        "    <d xmlns=\"ns1\">\n" +
        "     <e/>\n" +
        "    </d>\n" +
        "   </cns:c>\n" +
        "  </b>\n" +
        " </a>\n" +
        "</r:root>";
        test(xml, xml);
    }
    
    public void testIntuitCreateJournalEntryMessage() throws Exception {
        // The second file holds the expected serialization of the first. Both are normalized to
        // Unix newlines because the serializer writes \n, so line endings from the file system
        // cannot cause a mismatch.
        File literalXmlFile = getFile("CreateJournalEntry.xml");
        File formXmlFile = getFile("CreateJournalEntryFormXML.xml");
        String literalXml = getUtf8Contents(literalXmlFile);
        String formXml = getUtf8Contents(formXmlFile);
        test(StringUtil.convertToUnixNewLines(literalXml), StringUtil.convertToUnixNewLines(formXml));
    }

    private String getUtf8Contents(File file) throws IOException {
        // Reads a whole file as UTF-8 whatever the platform's default charset is; the finally
        // block closes the file stream even when reading throws.
        FileInputStream fis = new FileInputStream(file);
        try {
            return FileUtil.getContents(new InputStreamReader(fis, "UTF-8"));
        }
        finally {
            fis.close();
        }
    }

    /**
     * Performs tests for an original string and its expected result
     * @param original the original string
     * @param expected the expected result
     * @throws Exception
     */
    private void test(String original, String expected) throws Exception {
        // Step one: parse and serialize. The result must match character for character, including
        // indentation and the order of declarations.
        builder.setContent(original);
        String serialized = builder.serialize();
        assertEquals(expected, serialized);
        
        // Step two: a copy made through CopyUtil must serialize identically, so whatever state
        // serialize depends on has to survive the copy.
        XMLBuilder copy = (XMLBuilder) CopyUtil.copy(builder);
        serialized = copy.serialize();
        assertEquals(expected, serialized);
        
        // Step three reloads the expected text, not the original, so the reloaded tree matches the
        // current serialization. It leaves builder holding that text without parameters, ready for
        // the next case.
        testSetContent(expected, builder);
    }
    
    /** 
     * Test setContent on a fully parameterized XMLBuilder.
     * If setContent(..., true), the XML is parameterized with the same
     * parameters as the existing content.
     * If setContent(..., false), the XML is not parameterized.
     */
    private void testSetContent(String newContent, XMLBuilder builder) throws Exception {
        //test not-parameterized
        byte[] bytes0 = CopyUtil.getBytesCopy(builder);
        //parameterize XMLBuilder
        parameterize(builder.getXMLTreeModel().getRootXMLNode());
        // bytes0 holds the plain state from before parameterize, and bytes1 the state after the
        // leaves and attributes received column names and mode 2.
        byte[] bytes1 = CopyUtil.getBytesCopy(builder);
        //setContent via setContent(..., true)
        builder.setContent(newContent, true);
        //check that XMLBuilder is parameterized after setContent
        byte[] bytes2 = CopyUtil.getBytesCopy(builder);
        // Reloading the same text with the keep flag set must reproduce the parameterized builder
        // byte for byte, so the parameters survive setContent.
        assertEquals(bytes1.length, bytes2.length);
        for (int i = 0; i < bytes1.length; i++) {
            assertEquals(bytes1[i], bytes2[i]);
        }
        //setContent via setContent(..., false)
        builder.setContent(newContent, false);
        //check that XMLBuilder is no longer parameterized
        byte[] bytes3 = CopyUtil.getBytesCopy(builder);
        // With the keep flag off, the builder must match the snapshot taken before parameterize,
        // byte for byte.
        assertEquals(bytes0.length, bytes3.length);
        // The sizes must differ so that the comparison with bytes2 cannot pass by accident; this
        // requires parameterize to have changed at least one node.
        assertTrue(bytes3.length != bytes2.length);
        for (int i = 0; i < bytes0.length; i++) {
            assertEquals(bytes0[i], bytes3[i]);
        }
    }
    
    /** 
     * Recursively parameterize the values and attributes
     */
    private void parameterize(XMLElementNode element){
        // Recurses depth first. For <foo><bar>1</bar></foo>, bar has no element children, so it
        // gets column name bar, while foo is left without a value column.
        List<XMLElementNode> childElements = element.getElementNodeChildren();
        if (childElements.size() > 0) {
            for (XMLElementNode child : childElements) {
                parameterize(child);
            }
        } else {
            element.setValueColumnName(element.getName());
            element.setValueMode(2);
        }
        // Attributes are parameterized on every element, leaf or not, each taking its own name as
        // its column name.
        List<XMLAttributeNode> attributes = element.getAttributeNodes();
        for (XMLAttributeNode attr : attributes) {
            attr.setValueColumnName(attr.getName());
            attr.setValueMode(2);
        }
    }
    
    /**
     * Walks two builders built from the same text through paired edits. After each edit to one
     * side they must differ, and after the same edit to the other side they must be equal again,
     * checked both ways to confirm equals is symmetric.
     */
    public void testEquals1() {
        // setup and initial condition
        String xml = "<foo><bar>1</bar><bar>2</bar></foo>";
        XMLBuilder builder1 = new XMLBuilder(xml, null);
        XMLBuilder builder2 = new XMLBuilder(xml, null);
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // add an attribute and reverify a difference
        XMLElementNode node1 = builder1.getXMLTreeModel().getRootXMLNode();
        // Builder equality reaches the root's attributes, so adding one on one side only breaks
        // it.
        node1.addAttribute(new Attribute("foo", "bar"));
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // update the other node and revalidate equality
        XMLElementNode node2 = builder2.getXMLTreeModel().getRootXMLNode();
        node2.addAttribute(new Attribute("foo", "bar"));
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // add a namespace and reverify a difference
        node2.addNamespace(Namespace.getNamespace("foo", "bar"));
        // Namespace nodes count too: one extra binding on node2 alone makes the builders unequal.
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // update the other node and revalidate equality
        node1.addNamespace(Namespace.getNamespace("foo", "bar"));
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // modify node1 and reverify the difference
        node1.setEncodeChildren(2);
        // Changing only node1's encode-children setting makes the builders unequal, so that
        // setting takes part in equality.
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // modify node2 and reverify equality
        node2.setEncodeChildren(2);
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // change the encode value flag of node1, then of node2
        node1.setEncodeValue(false);
        // The encode-value flag likewise takes part in equality.
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        node2.setEncodeValue(false);
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // update the child node and reverify difference
        node1 = (XMLElementNode)node1.getElementNodeChildren().get(0);
        // node1 and node2 now point at the first bar under each root, so the following edits sit
        // one level down and show that equality compares descendants.
        XMLElementNode child1 = new XMLElementNode(new Element("baz"), null);
        node1.addChild(child1);
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // add the same child to node2 and reverify equality
        node2 = (XMLElementNode)node2.getElementNodeChildren().get(0);
        // Adding an identical baz child under the matching bar restores equality.
        XMLElementNode child2 = new XMLElementNode(new Element("baz"), null);
        node2.addChild(child2);
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
        
        // update node name verify difference
        child1.setName("qux");
        // Renaming only child1, two levels below the root, breaks equality, so names are compared
        // at every depth.
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // update node2 and reverify equality
        child2.setName("qux");
        assertTrue(builder1.equals(builder2));
        assertTrue(builder2.equals(builder1));
        
        // update node value verify difference
        child1.setValue("quux");
        // Text values of nested nodes are compared as well, as this pair of edits shows.
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        // update node2 and reverify equality
        child2.setValue("quux");
        assertTrue(builder1.equals(builder2));
        assertTrue(builder2.equals(builder1));
    }
    
    public void testEquals2() {
        // check that two nodes wiht same content but different
        // namespace nodes and attribute nodes are considered equal
        // once the namespace and attribute nodes are made the same
        String xml1 = "<foo><bar xmlns:baz=\"qux\" quux=\"corge\"/></foo>";
        // Both bar elements bind a prefix to the URI qux, but the prefixes differ (baz against
        // qux), and so do the attribute names and values.
        String xml2 = "<foo><bar xmlns:qux=\"qux\" corge=\"grault\"/></foo>";
        
        // Initial state: unequal
        XMLBuilder builder1 = new XMLBuilder(xml1, null);
        // Starting unequal shows that the prefix name, the attribute name and the attribute value
        // each take part in equality.
        XMLBuilder builder2 = new XMLBuilder(xml2, null);
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
        
        XMLElementNode node = (XMLElementNode)builder2.getXMLTreeModel().getRootXMLNode().getElementNodeChildren().get(0);
        // The enumeration yields the namespace node before the attribute node; the casts below
        // depend on that order.
        Enumeration<?> children = node.children();
        
        // change the namespace name and the attribute, then reverify equality
        XMLNamespaceNode namespace = (XMLNamespaceNode)children.nextElement();
        namespace.setName("baz");
        
        // After renaming the prefix to baz and setting the attribute to quux="corge", both bar
        // elements carry the same content, and the builders must compare equal.
        XMLAttributeNode attribute = (XMLAttributeNode)children.nextElement();
        attribute.setName("quux");
        attribute.setValue("corge");
        
        assertEquals(builder1, builder2);
        assertEquals(builder2, builder1);
    }
    
    public void testEquals3() {
        // Verify that two nodes with different number of children are
        // different
        String xml1 = "<foo><bar>123</bar></foo>";
        // One bar against two: a different number of children alone makes the builders unequal, in
        // both directions.
        String xml2 = "<foo><bar>123</bar><bar>456</bar></foo>";
        
        XMLBuilder builder1 = new XMLBuilder(xml1, null);
        XMLBuilder builder2 = new XMLBuilder(xml2, null);
        assertFalse(builder1.equals(builder2));
        assertFalse(builder2.equals(builder1));
    }

    /**
     * Verify that two sibling elements with the same name and value
     * are not considered equal.
     */
    public void testEquals4() {
        // Both bar children share the name bar and the text 123.
        String xml1 =
            "<foo><bar>123</bar><bar>123</bar></foo>";
        XMLBuilder builder = new XMLBuilder(xml1, null);
        XMLTreeModel model = builder.getXMLTreeModel();
        assertNotNull(model);
        if (model != null) {
            XMLElementNode root = model.getRootXMLNode();
            XMLElementNode node1 = (XMLElementNode) root.getChildAt(0);
            XMLElementNode node2 = (XMLElementNode) root.getChildAt(1);
            // Same name and same text, yet the siblings must not be equal, so node equality is not
            // decided by name and value alone.
            assertFalse(node1.equals(node2));
            assertFalse(node2.equals(node1));
        }

    }
    
    public void testEquals5() {
        String xml1 = "<foo><bar>123</bar><bar>123</bar></foo>";
        
        XMLBuilder builder = new XMLBuilder(xml1, null);
        // Two builders built from identical text start out equal before the doctype is touched.
        XMLBuilder destroyer = new XMLBuilder(xml1, null);
        
        assertTrue(builder.equals(destroyer));
        
        // null on one side and the empty string on the other still compare equal.
        builder.setDoctypeDeclaration(null);
        destroyer.setDoctypeDeclaration("");
        // eqaul because null and "" are the same for empty XML
        assertTrue(builder.equals(destroyer));
        
        // A non-empty doctype on only one side makes the builders differ.
        builder.setDoctypeDeclaration("foobar");
        assertFalse(builder.equals(destroyer));
    }
    
    public void testSetContentDTD() throws Exception {
        // Must match the number of numbered files getFile can find; test1.xml through test7.xml
        // are loaded.
        final int NUM_TESTS = 7;
        for (int i = 1; i <= NUM_TESTS; i++) {
            File testFile = getFile("test"+i+".xml");
            String literalXml = getUtf8Contents(testFile);
            // Only DTDException is turned into a failure; any other exception propagates and
            // errors the whole test.
            try {
                new XMLBuilder(literalXml, null);
            } catch (DTDException e) {
                fail(testFile.getName() + "threw a DTDException");
            }
        }
    }
    
    /**
     * Each generated XPath is checked twice: against an exact expected string, and by evaluating
     * it on a DOM of the same text to confirm that it selects the intended value.
     */
    public void testXPathEvaluation() throws XPathExpressionException, IOException, ParserConfigurationException, SAXException {
        String xml = "<root>" +
                            "<a xmlns=\"ns\">1</a>" +
                            "<a>2</a>" +
                            "<a xmlns=\"ns\">3</a>" +
                            "<a>4</a>" +
                         "</root>";
        // The four a elements alternate between namespace ns and no namespace.
        XMLTreeModel treeModel = new XMLBuilder(xml, null).getXMLTreeModel();
        assertNotNull(treeModel);
        XMLElementNode root = treeModel.getRootXMLNode();
        // getXPath uses the *: wildcard, so the step matches a in any namespace, and the position
        // counts every such sibling; the third a, in ns, is therefore [3], not [2].
        // getDiffIgnoreXPath gives the same steps without the wildcard.
        String xpath = ((XMLElementNode)root.getElementNodeChildren().get(0)).getXPath().toString();
        String xpathDiff = ((XMLElementNode)root.getElementNodeChildren().get(0)).getDiffIgnoreXPath().toString();
        assertEquals("/root/*:a[1]", xpath);
        assertEquals("/root/a[1]", xpathDiff);
        evaluateStringXPath(xml, xpath, "1");
        xpath = ((XMLElementNode)root.getElementNodeChildren().get(1)).getXPath().toString();
        xpathDiff = ((XMLElementNode)root.getElementNodeChildren().get(1)).getDiffIgnoreXPath().toString();
        assertEquals("/root/*:a[2]", xpath);
        assertEquals("/root/a[2]", xpathDiff);
        evaluateStringXPath(xml, xpath, "2");
        xpath = ((XMLElementNode)root.getElementNodeChildren().get(2)).getXPath().toString();
        xpathDiff = ((XMLElementNode)root.getElementNodeChildren().get(2)).getDiffIgnoreXPath().toString();
        assertEquals("/root/*:a[3]", xpath);
        assertEquals("/root/a[3]", xpathDiff);
        evaluateStringXPath(xml, xpath, "3");
        xpath = ((XMLElementNode)root.getElementNodeChildren().get(3)).getXPath().toString();
        xpathDiff = ((XMLElementNode)root.getElementNodeChildren().get(3)).getDiffIgnoreXPath().toString();
        assertEquals("/root/*:a[4]", xpath);
        assertEquals("/root/a[4]", xpathDiff);
        evaluateStringXPath(xml, xpath, "4");
        
        // Three attributes share the local name attr. The two in namespaces get a namespace-uri
        // predicate to tell them apart, and the unqualified one is plain @attr. Indexes 0 to 2
        // follow the order in which the attributes are written.
        xml = "<root xmlns:g=\"ns1\" xmlns:h=\"ns2\"><a g:attr=\"for-ns1\" attr=\"no-ns\" h:attr=\"for-ns2\"/></root>";
        treeModel = new XMLBuilder(xml, null).getXMLTreeModel();
        assertNotNull(treeModel);
        root = treeModel.getRootXMLNode();
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(0)).getXPath().toString();
        assertEquals("/root/a[1]/@*:attr[namespace-uri(.)=\"ns1\"]", xpath);
        evaluateStringXPath(xml, xpath, "for-ns1");
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(1)).getXPath().toString();
        assertEquals("/root/a[1]/@attr", xpath);
        evaluateStringXPath(xml, xpath, "no-ns");
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(2)).getXPath().toString();
        assertEquals("/root/a[1]/@*:attr[namespace-uri(.)=\"ns2\"]", xpath);
        evaluateStringXPath(xml, xpath, "for-ns2");
        
        // The namespace URI contains double quotes, so the generated predicate quotes it with
        // single quotes, which keeps the XPath string literal valid.
        xml = "<root xmlns:i='a \"b\" c'><a i:attr=\"for-ns3\" attr=\"for-no-ns\"/></root>";
        treeModel = new XMLBuilder(xml, null).getXMLTreeModel();
        assertNotNull(treeModel);
        root = treeModel.getRootXMLNode();
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(0)).getXPath().toString();
        assertEquals("/root/a[1]/@*:attr[namespace-uri(.)='a \"b\" c']", xpath);
        evaluateStringXPath(xml, xpath, "for-ns3");
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(1)).getXPath().toString();
        assertEquals("/root/a[1]/@attr", xpath);
        evaluateStringXPath(xml, xpath, "for-no-ns");
        
        // No other attribute is named attr here, so the namespaced one needs no namespace-uri
        // predicate and gets only the wildcard step @*:attr.
        xml = "<root xmlns:i='a \"b\" c'><a i:attr=\"for-ns3\" rtta=\"for-no-ns\"/></root>";
        treeModel = new XMLBuilder(xml, null).getXMLTreeModel();
        assertNotNull(treeModel);
        root = treeModel.getRootXMLNode();
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(0)).getXPath().toString();
        assertEquals("/root/a[1]/@*:attr", xpath);
        evaluateStringXPath(xml, xpath, "for-ns3");
        xpath = ((XMLAttributeNode)((XMLElementNode)root.getElementNodeChildren().get(0)).getAttributeNodes().get(1)).getXPath().toString();
        assertEquals("/root/a[1]/@rtta", xpath);
        evaluateStringXPath(xml, xpath, "for-no-ns");
    }

    private void evaluateStringXPath(String xml, String path, String correct) throws XPathExpressionException, IOException, ParserConfigurationException, SAXException {
        // Parses the text into a W3C DOM and evaluates the path as a string through the cached
        // XPath factory. A path that selects nothing yields the empty string, so it fails the
        // comparison instead of throwing.
        Document dom = XMLUtil.buildDocument(new StringReader(xml));
        String result = (String) XPathFactoryCache.getFactory().newXPath().evaluate(path, dom, XPathConstants.STRING);
        assertEquals(correct, result);
    }
}
