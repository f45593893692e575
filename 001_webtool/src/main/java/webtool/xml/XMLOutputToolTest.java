/*
 * Tests two concrete XMLOutputTool subclasses, XMLtoDataSource and XMLTransformer, each freshly
 * built per test so no tool state carries between tests. The checks cover which MIME-typed inputs
 * the tools accept, how the allow-alteration flag governs the list of alter XPaths, XPath
 * evaluation that fills in missing elements (through a minimal private subclass), and whether the
 * allow-alteration flag survives serialization. suite() and main let the class run under JUnit 3
 * or the project's own launcher.
 */
package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.gui.ToolControl;
import com.ellelia.test.TestCase;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.activemq.util.ByteArrayInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.InputUsable;
import webtool.tool.ObjectUsable;

public class XMLOutputToolTest extends TestCase {

	public XMLOutputToolTest(String testname) {
		super(testname);
	}

	/**
	 * Every default MIME type must be accepted when wrapped as an ObjectUsable; the textual
	 * families are also checked as a TextUsable with empty content and as an InputUsable wrapping
	 * that text.
	 */
	public void testXMLOutputToolsCanAcceptOtherMIMETypes() throws Exception {
		XMLOutputTool tools[] = new XMLOutputTool[2];
		tools[0] = new XMLtoDataSource();
		tools[1] = new XMLTransformer();

		MIMEManager mimeManager = MIMEManager.getDefault();
		Vector<MIMEType> types = mimeManager.getTypes();
		assertNotNull(types);
		assertFalse(types.isEmpty());

		for (XMLOutputTool tool : tools) {
			// Asserted before any acceptance check, so a failure here points to the type hierarchy
			// rather than to a rejected MIME type.
			assertTrue("Expected instanceof DefaultMIMETypeProvider",
					tool instanceof DefaultMIMETypeProvider);

			for (MIMEType type : types) {
				ObjectUsable object = new ObjectUsable(new Object(), type, "");
				assertTrue(tool.accepts(object));

				// Only these textual families are tried as text input; every other type is covered
				// solely by the ObjectUsable check above.
				if (type.isDTD() || type.isHTML() || type.isHTMLImplied()
						|| type.isJavaScript() || type.isJSON() || type.isPlainText()
						|| type.isPseudoHTML() || type.isText()
						|| type.isXML() || type.isXMLFormat()) {
					TextUsable text = new TextUsable("", type);
					assertTrue(tool.accepts(text));

					InputUsable input = new InputUsable(text);
					assertTrue(tool.accepts(input));
				}
			}
		}
	}

	/**
	 * Alteration starts disabled, and turning it off again must also drop the alter XPaths added
	 * while it was on, leaving size 0.
	 */
	public void testXMLOutputToolsAllowAlteration() throws Exception {
		XMLOutputTool tools[] = new XMLOutputTool[2];
		tools[0] = new XMLtoDataSource();
		tools[1] = new XMLTransformer();

		for (XMLOutputTool tool : tools) {
			assertFalse(tool.getAllowAlteration());
			tool.setAllowAlteration(true);
			assertTrue(tool.getAllowAlteration());
			tool.addSelectedAlter(new SelectedAlterXPath("/foo/bar[1]", 0, 0,
					","));
			assertNotNull(tool.getSelectedAlterXPath(0));
			assertEquals(1, tool.getAlterPathsSize());
			tool.setAllowAlteration(false);
			assertFalse("XMLOutputTool Allow Alteration should be false",
					tool.getAllowAlteration());
			assertEquals(
					"Alter XPaths remain after setting Allow alteration to false",
					0, tool.getAlterPathsSize());
			// If the getter returns null, fail() runs; if it returns non-null, assertNull fails;
			// only an IndexOutOfBoundsException lets the test pass.
			try {
				assertNull(tool.getSelectedAlterXPath(0));
				fail("Alter XPaths vector contained element after being cleared");
			} catch (IndexOutOfBoundsException ex) {
			}
		}
	}

	/**
	 * The document holds one bottom element, so asking for the second one matches nothing. With
	 * extraction of missing elements off, the result is an empty list. Once extraction is on with
	 * a replacement string, exactly one node comes back, and its text is that replacement.
	 */
	public void testExtractMissing() throws Exception {
		ExtractMissing tool = new ExtractMissing();
		Document doc = XMLUtil
				.buildDocument(new StringReader(
						"<top><middle><bottom>last!</bottom></middle></top>"));
		// local-name() predicates match element names whatever their namespace.
		String path = "/*[local-name()=\"top\"]/*[local-name()=\"middle\"]/*[local-name()=\"bottom\"][2]";
		NodeList evalMissing = tool.evalMissing(doc, path);
		assertTrue(evalMissing != null && evalMissing.getLength() == 0);

		final String EXPECTED = "expected";
		tool.setExtractMissingElements(true);
		tool.setMissingElementReplacement(EXPECTED);
		evalMissing = tool.evaluateXPathNodeList(doc, path);
		assertTrue(evalMissing != null && evalMissing.getLength() == 1);

		assertTrue(EXPECTED.equals(evalMissing.item(0).getTextContent()));
	}

	/**
	 * Minimal concrete XMLOutputTool; every abstract hook returns null or false because the test
	 * only uses XPath evaluation.
	 */
	private class ExtractMissing extends XMLOutputTool {

		public ExtractMissing() {
			super("ignoreMissing", "");
		}

		/**
		 * Delegates unchanged to evaluateXPathNodeList, so the result depends on the tool's
		 * current missing-element settings.
		 */
		public NodeList evalMissing(Document doc, String path)
				throws XPathExpressionException {
			return evaluateXPathNodeList(doc, path);
		}

		@Override
		public String getReplaceableName() {
			return null;
		}

		@Override
		protected boolean processXPaths(ErrorOutputBatchContext bc,
				Context context, org.w3c.dom.Document doc, boolean success)
				throws InterruptedException, DataSourceException, IOException,
				ParserConfigurationException, SAXException,
				XPathExpressionException, TransformerException {
			return false;
		}

		@Override
		public ToolControl getNewControl() {
			return null;
		}

		@Override
		protected String getExternalToolName() {
			return null;
		}

		@Override
		public String getCustomName(AbstractXPathConfiguration xpath) {
			return null;
		}

		@Override
		public boolean endBatch(BatchContext b, Context context,
				boolean toolResult) throws InterruptedException {
			return false;
		}
	}

	/**
	 * JUnit 3 TestSuite collects the public test* methods of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(XMLOutputToolTest.class);
	}

	public static void main(String args[]) {
		start(XMLOutputToolTest.class, args);
	}

	/**
	 * The tool is written twice to one stream but read once, so only the first record is consumed.
	 * The flag is reset to false before reading, so the final assert shows the true value came
	 * from the stream.
	 */
	public void testSaveAllowAlteration() throws Exception {
		XMLOutputTool tools[] = new XMLOutputTool[2];
		tools[0] = new XMLtoDataSource();
		tools[1] = new XMLTransformer();

		for (XMLOutputTool tool : tools) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SerializationOutput sout = new ObjectSerializationOutputStream(out);
			tool
					.setAllowAlteration(true);
			assertTrue(tool.getAllowAlteration());
			tool.writeExternal(sout);
			tool.writeExternal(sout);

			sout.flush();

			// This ByteArrayInputStream is the ActiveMQ utility class, not java.io's.
			ByteArrayInputStream in = new ByteArrayInputStream(out
					.toByteArray());
			SerializationInput sin = new ObjectSerializationInputStream(in);

			tool
					.setAllowAlteration(false);
			tool.readExternal(sin);
			assertTrue(tool.getAllowAlteration());
		}
	}
}
