/*
 * Checks how MIMEManager classifies MIME strings it has no entry for, and how it resolves a
 * registered type from a header-style string. The default-type test shows that a text primary
 * type, an +xml suffix or an html subtype each mark the type as text, while application alone does
 * not. The lookup test passes a string carrying whitespace and a charset parameter and expects the
 * shared TEXT_XML constant back.
 */
package webtool.mime;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * MIMEManager tester.
 */
public class MIMEManagerTest extends TestCase
{
	private static final String NL_TEXT_CHOCOLATE = "text/chocolate";
	private static final String NL_APPLICATION_CHOCOLATE = "application/chocolate";
	private static final String NL_APPLICATION_CHOCOLATE_XML = "application/chocolate+xml";
	private static final String NL_SOMEGOOFY_HTML = "somegoofy/html";

	public MIMEManagerTest(String name)
	{
		super(name);
	}

	public static Test suite()
	{
		return new TestSuite(MIMEManagerTest.class);
	}

	public void testCreateDefaultMIMEType()
	{
		MIMEManager man = new MIMEManager();
		MIMEType type = man.createDefaultType(NL_TEXT_CHOCOLATE);
		assertTrue(type.isText());
		assertTrue(!type.isXML());
		assertTrue(!type.isHTML());

		type = man.createDefaultType(NL_APPLICATION_CHOCOLATE);
		assertTrue(!type.isText());
		assertTrue(!type.isXML());
		assertTrue(!type.isHTML());

		// The +xml suffix alone makes an application type both text and XML.
		type = man.createDefaultType(NL_APPLICATION_CHOCOLATE_XML);
		assertTrue(type.isText());
		assertTrue(type.isXML());
		assertTrue(!type.isHTML());

		// An html subtype makes the type text and HTML even under an unrecognised primary type.
		type = man.createDefaultType(NL_SOMEGOOFY_HTML);
		assertTrue(type.isText());
		assertTrue(!type.isXML());
		assertTrue(type.isHTML());
	}

	public void testGetType()
	{
		MIMEManager manager = MIMEManager.getDefault();
		assertNotNull(manager);

		// The space and the charset parameter after the base type must not stop the lookup from
		// resolving to the registered text/xml type.
		MIMEType type = manager.getType("text/xml ;charset=utf-8");
		assertEquals(MIMEType.TEXT_XML, type);
	}

	/**
	 * Runs the tests in this class.
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		start(MIMEManagerTest.class, args);
	}
}
