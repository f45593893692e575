/*
 * Checks that the ECMAScript interpreter builds a scriptable document from parsed HTML and runs
 * the page's scripts with the results each test expects. Each test first fills an
 * ECMAConfiguration from a user-agent string. The getInterpreter helpers then read a page, parse
 * it into HTMLData and load it into a new ECMAInterpreter, passing the test itself as the
 * DOMContent that exposes the cookies and config fields. Most tests add an AlertLogger to the
 * static Alert.alertHook before loading, compare the strings it collected in order, and remove it
 * in a finally block. A few tests also change static switches on App, ECMAInterpreter, ECMATag or
 * ECMAWindow and restore the saved value afterwards, because those switches outlive a single test.
 */
package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.site.CookieJar;

public class DOMTest extends TestCase implements DOMContent {
	/**
	 * Cookie jar that getCookieJar hands to every interpreter this test builds. setUp creates a
	 * new empty one for each test and tearDown drops it, so no CookieJar object is carried from
	 * one test into the next.
	 */
	CookieJar cookies;
	/**
	 * Configuration that getConfiguration hands to the interpreter. It is null until a test body
	 * assigns it, and each test below assigns and fills it with create before its first
	 * getInterpreter call. tearDown sets it back to null.
	 */
	ECMAConfiguration config;

	public DOMTest(String name) {
		super(name);
	}

	// implements DOMContent
	public CookieJar getCookieJar() {
		return cookies;
	}

	// implements DOMContent
	public ECMAConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Runs the superclass setup first, then gives the test its own empty CookieJar before any page
	 * is loaded.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		cookies = new CookieJar();
	}

	/**
	 * Runs the superclass teardown, then clears both fields so this instance no longer holds the
	 * last test's cookies or configuration.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		cookies = null;
		config = null;
	}

	// Helper function for the unit tests.
	private ECMAInterpreter getInterpreter(String filename)
		throws IOException, EcmaScriptException, InterruptedException {
		// Resolves the bare file name through getTestFile, then uses the File overload with this
		// test as content. Only testIE, testNetscape, testInsertInnerHTML and testImage take this
		// route. The numbered tests call getFile themselves and pass the resulting File.
		return getInterpreter(
			getTestFile(filename));
	}

	// Helper function for the unit tests.
	private ECMAInterpreter getInterpreter(File file)
		throws IOException, EcmaScriptException, InterruptedException {
		// Passes this test as the DOMContent, so the interpreter is given the current cookies and
		// config fields through getCookieJar and getConfiguration.
		return getInterpreter(file, this);
	}

	// Helper function for the unit test classes.
	public static ECMAInterpreter getInterpreter(File file, DOMContent content)
		throws IOException, EcmaScriptException, InterruptedException {
		// FileReader decodes with the platform default charset. testLatinChars needs a different
		// reader, so it skips this overload and calls the Reader overload directly.
		FileReader reader = new FileReader(file);
		// The finally block closes the file whether parsing and loading succeed or throw
		// IOException, EcmaScriptException or InterruptedException, so a failing page never leaves
		// the reader open.
		try {
			return getInterpreter(reader, file, content);
		} finally {
			reader.close();
		}
	}

	// Helper function for the unit test classes.
	public static ECMAInterpreter getInterpreter(Reader reader, File file, DOMContent content)
		throws IOException, EcmaScriptException, InterruptedException {
		// Builds the interpreter around the supplied content object; the second constructor
		// argument is passed as null.
		ECMAInterpreter interpreter = new ECMAInterpreter(content, null);
		// Asks HTMLDataReader for a reader with a null argument, then parses the whole page from
		// reader. Only the file's name, not its path, is given to parse.
		HTMLDataReader htmlReader = HTMLDataReader.getReader(null);
		HTMLData data = htmlReader.parse(reader, file.getName());
		// load receives the file's location as a URL together with the parsed data. The tests
		// expect the page's alerts to have been raised by the time any getInterpreter overload
		// returns, which is why they register their loggers before calling one.
		interpreter.load(FileUtil.toURL(file), data);
		// Leaves reader open: the caller that opened it must close it. The caller also keeps the
		// returned interpreter, as testIE and testSetTimeout do.
		return interpreter;
	}

	/**
	 * Under the user-agent string given here, loads test1.html and queries the document directly
	 * with eval instead of collecting alerts.
	 */
	public void testIE() throws IOException, EcmaScriptException, InterruptedException {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		ECMAInterpreter interpreter = getInterpreter("test1.html");
		// eval returns a value whose toString must read "1", i.e. the page exposes exactly one
		// anchor.
		assertEquals("1", interpreter.eval("document.anchors.length").toString());
		// Each document.all lookup by element id must yield a non-null id. If a lookup fails
		// inside the script, eval throws an EcmaScriptException, which propagates and fails the
		// test. The ids cover lists, headings, forms, objects and every table part.
		assertNotNull(interpreter.eval("document.all.dirtest.id"));
		assertNotNull(interpreter.eval("document.all.dltest.id"));
		assertNotNull(interpreter.eval("document.all.fstest.id"));
		assertNotNull(interpreter.eval("document.all.legendtest.id"));
		assertNotNull(interpreter.eval("document.all.litest.id"));
		assertNotNull(interpreter.eval("document.all.linktest.id"));
		assertNotNull(interpreter.eval("document.all.menutest.id"));
		assertNotNull(interpreter.eval("document.all.metatest.id"));
		assertNotNull(interpreter.eval("document.all.oltest.id"));
		assertNotNull(interpreter.eval("document.all.ultest.id"));
		assertNotNull(interpreter.eval("document.all.h1test.id"));
		assertNotNull(interpreter.eval("document.all.h2test.id"));
		assertNotNull(interpreter.eval("document.all.h3test.id"));
		assertNotNull(interpreter.eval("document.all.h4test.id"));
		assertNotNull(interpreter.eval("document.all.h5test.id"));
		assertNotNull(interpreter.eval("document.all.h6test.id"));
		assertNotNull(interpreter.eval("document.all.qtest.id"));
		assertNotNull(interpreter.eval("document.all.pretest.id"));
		assertNotNull(interpreter.eval("document.all.brtest.id"));
		assertNotNull(interpreter.eval("document.all.basefonttest.id"));
		assertNotNull(interpreter.eval("document.all.fonttest.id"));
		assertNotNull(interpreter.eval("document.all.hrtest.id"));
		assertNotNull(interpreter.eval("document.all.instest.id"));
		assertNotNull(interpreter.eval("document.all.deltest.id"));
		assertNotNull(interpreter.eval("document.all.objtest.id"));
		assertNotNull(interpreter.eval("document.all.paramtest.id"));
		assertNotNull(interpreter.eval("document.all.tabletest.id"));
		assertNotNull(interpreter.eval("document.all.captiontest.id"));
		assertNotNull(interpreter.eval("document.all.colgrouptest.id"));
		assertNotNull(interpreter.eval("document.all.coltest.id"));
		assertNotNull(interpreter.eval("document.all.trtest.id"));
		assertNotNull(interpreter.eval("document.all.tdtest.id"));
		assertNotNull(interpreter.eval("document.all.tbodytest.id"));
		assertNotNull(interpreter.eval("document.all.tfoottest.id"));
		assertNotNull(interpreter.eval("document.all.theadtest.id"));
	}

	/**
	 * Loads the same test1.html under the bracketed user-agent string. The anchor count must still
	 * be 1, but document.all must be unavailable to script.
	 */
	public void testNetscape() throws IOException, EcmaScriptException, InterruptedException {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.75 [en] (Windows NT 5.0; U)");
		ECMAInterpreter interpreter = getInterpreter("test1.html");
		assertEquals("1", interpreter.eval("document.anchors.length").toString());
		// fail() sits inside the try. It throws a JUnit assertion error, not an
		// EcmaScriptException, so the catch below does not swallow it. The test therefore fails if
		// document.all.length evaluates without error.
		try {
			interpreter.eval("document.all.length");
			fail();
		} catch (EcmaScriptException e) {
			// expected
		}
	}

	/**
	 * Under the user-agent string of testNetscape, passes when test2.html loads without throwing.
	 * No value or alert is checked.
	 */
	public void testInsertInnerHTML()
		throws IOException, EcmaScriptException, InterruptedException {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.75 [en] (Windows NT 5.0; U)");
		getInterpreter("test2.html");
	}

	/**
	 * Same pass condition as testInsertInnerHTML, applied to test3.html.
	 */
	public void testImage()
		throws IOException, EcmaScriptException, InterruptedException {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.75 [en] (Windows NT 5.0; U)");
		getInterpreter("test3.html");
	}

	/**
	 * First of many tests with the same shape: fill config, add an AlertLogger to Alert.alertHook,
	 * load, compare logger.results by position, then remove the logger in finally. Here exactly
	 * one alert reading history.go is expected.
	 */
	public void test9386() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		// The hook is static and shared by all tests. The logger must be added before the load
		// that raises the alerts, and removed in finally so a failed assertion does not leave it
		// registered for later tests.
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test1.html"));
			assertEquals(1, logger.results.size());
			assertEquals("history.go", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects exactly one alert, the string "undefined".
	 */
	public void test11785() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test1.html"));
			assertEquals(1, logger.results.size());
			assertEquals("undefined", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts counting "0", "1", "2" in that order. A count other than three fails
	 * before any text is compared.
	 */
	public void test11790() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test1.html"));
			assertEquals(3, logger.results.size());
			assertEquals("0", logger.results.elementAt(0));
			assertEquals("1", logger.results.elementAt(1));
			assertEquals("2", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "hey" twice, then "you", then "2".
	 */
	public void test11799() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test1.html"));
			assertEquals(4, logger.results.size());
			assertEquals("hey", logger.results.elementAt(0));
			assertEquals("hey", logger.results.elementAt(1));
			assertEquals("you", logger.results.elementAt(2));
			assertEquals("2", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts: "Hello World", then "hey hey", then "Hello World" again.
	 */
	public void test13105() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test1.html"));
			assertEquals(3, logger.results.size());
			assertEquals("Hello World", logger.results.elementAt(0));
			assertEquals("hey hey", logger.results.elementAt(1));
			assertEquals("Hello World", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts, "1" then "2", from test.html, loaded through getFile and the File
	 * overload like the remaining tests.
	 */
	public void test14354() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("1", logger.results.elementAt(0));
			assertEquals("2", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects a single alert, "0".
	 */
	public void test14359() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("0", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects five alerts in order: 1, 1, 2, 3, 3.
	 */
	public void test14389() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(5, logger.results.size());
			assertEquals("1", logger.results.elementAt(0));
			assertEquals("1", logger.results.elementAt(1));
			assertEquals("2", logger.results.elementAt(2));
			assertEquals("3", logger.results.elementAt(3));
			assertEquals("3", logger.results.elementAt(4));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Loads the page twice with the same ECMAConfiguration object, calling create again with the
	 * bracketed user-agent string between the loads. The second interpreter is therefore built
	 * after the object handed out by getConfiguration has been re-created.
	 */
	public void test14425() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			config.create("Mozilla/4.75 [en] (Windows NT 5.0; U)");
			getInterpreter(getFile("test.html"));
			// The logger stays registered across both loads, so the two expected alerts, "null"
			// then "undefined", are the combined output of both loads in load order.
			assertEquals(2, logger.results.size());
			assertEquals("null", logger.results.elementAt(0));
			assertEquals("undefined", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts: "false", "true", "false".
	 */
	public void test14475() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("false", logger.results.elementAt(0));
			assertEquals("true", logger.results.elementAt(1));
			assertEquals("false", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "false" followed by "true" three times.
	 */
	public void test14529() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("false", logger.results.elementAt(0));
			assertEquals("true", logger.results.elementAt(1));
			assertEquals("true", logger.results.elementAt(2));
			assertEquals("true", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "false" then "null".
	 */
	public void test15082() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("false", logger.results.elementAt(0));
			assertEquals("null", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Turns App.loggingExceptions off for the load, and expects one alert naming "test.css".
	 */
	public void test16257() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		// The prior value is saved before it is changed, so the finally block restores whatever
		// other tests had, not a fixed value.
		boolean old = App.loggingExceptions;
		App.loggingExceptions = false;
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("test.css", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
			App.loggingExceptions = old;
		}
	}

	/**
	 * Here the logger is registered before the configuration is built. The page is then loaded
	 * twice with one shared config, first under the user-agent string of testIE and then under
	 * that of testNetscape, as in test14425.
	 */
	public void test16360() throws Exception {
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			config = new ECMAConfiguration();
			config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
			getInterpreter(getFile("test.html"));
			config.create("Mozilla/4.75 [en] (Windows NT 5.0; U)");
			getInterpreter(getFile("test.html"));
			// Eight alerts come from both loads together. Positions 0 to 4 and 6 must read
			// "first"; positions 5 and 7 must read "second".
			assertEquals(8, logger.results.size());
			assertEquals("first", logger.results.elementAt(0));
			assertEquals("first", logger.results.elementAt(1));
			assertEquals("first", logger.results.elementAt(2));
			assertEquals("first", logger.results.elementAt(3));
			assertEquals("first", logger.results.elementAt(4));
			assertEquals("second", logger.results.elementAt(5));
			assertEquals("first", logger.results.elementAt(6));
			assertEquals("second", logger.results.elementAt(7));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects exactly four alerts. The loop checks every one of them against the empty string.
	 */
	public void test16411() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			for(int i = 0; i < logger.results.size(); i++) {
				assertEquals("", logger.results.elementAt(i));
			}
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "2".
	 */
	public void test16417() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("2", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects seven alerts: "2", "null", "2", "1", "1", "[object Object]", "2". "[object Object]"
	 * is the standard ECMAScript string form of a plain script object.
	 */
	public void test16418() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(7, logger.results.size());
			assertEquals("2", logger.results.elementAt(0));
			assertEquals("null", logger.results.elementAt(1));
			assertEquals("2", logger.results.elementAt(2));
			assertEquals("1", logger.results.elementAt(3));
			assertEquals("1", logger.results.elementAt(4));
			assertEquals("[object Object]", logger.results.elementAt(5));
			assertEquals("2", logger.results.elementAt(6));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects a single alert that is the empty string.
	 */
	public void test16446() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts counting "0" through "3".
	 */
	public void test16448() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("0", logger.results.elementAt(0));
			assertEquals("1", logger.results.elementAt(1));
			assertEquals("2", logger.results.elementAt(2));
			assertEquals("3", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Enables ECMAInterpreter.useBehaviors for this load only. Three alerts must each read
	 * "false". The saved value is restored in finally.
	 */
	public void testHomepageBehaviors() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		boolean oldBehaviors = ECMAInterpreter.useBehaviors;
		try {
			ECMAInterpreter.useBehaviors = true;
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("false", logger.results.elementAt(0));
			assertEquals("false", logger.results.elementAt(1));
			assertEquals("false", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
			ECMAInterpreter.useBehaviors = oldBehaviors;
		}
	}

	/**
	 * Expects six alerts, each checked individually to be the empty string.
	 */
	public void test17156() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(6, logger.results.size());
			assertEquals("", logger.results.elementAt(0));
			assertEquals("", logger.results.elementAt(1));
			assertEquals("", logger.results.elementAt(2));
			assertEquals("", logger.results.elementAt(3));
			assertEquals("", logger.results.elementAt(4));
			assertEquals("", logger.results.elementAt(5));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "foo", then the text a=" (the Java literal escapes the double quote).
	 */
	public void test17949() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("foo", logger.results.elementAt(0));
			assertEquals("a=\"", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Passes when test.html loads under the user-agent string of testIE without throwing. No
	 * logger is registered.
	 */
	public void test17953() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Same load-only pass condition as test17953.
	 */
	public void test17958() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Expects one alert reading "480".
	 */
	public void test17768() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("480", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Loads test.html and then test2.html, each into its own interpreter. Both loads get this test
	 * as DOMContent, so they share the CookieJar from setUp and the same config. Passes when
	 * neither load throws.
	 */
	public void test18116() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
		getInterpreter(getFile("test2.html"));
	}

	/**
	 * Same two-page sequence as test18156, with one logger across both loads. Four alerts in
	 * total: "hi", "[object Object]", "1", "0".
	 */
	public void test18156() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			getInterpreter(getFile("test2.html"));
			assertEquals(4, logger.results.size());
			assertEquals("hi", logger.results.elementAt(0));
			assertEquals("[object Object]", logger.results.elementAt(1));
			assertEquals("1", logger.results.elementAt(2));
			assertEquals("0", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * num is used both for the size check and as the loop bound. Exactly 94 alerts, and every one
	 * must read "pig".
	 */
	public void test19236() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			int num = 94;
			assertEquals(num, logger.results.size());
			for(int i = 0; i < num; i++) {
				assertEquals("pig", logger.results.elementAt(i));
			}
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Unlike test16411, no count is asserted. Each recorded alert, however many there are, must be
	 * the empty string.
	 */
	public void test21981() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			for(int i = 0; i < logger.results.size(); i++) {
				assertEquals("", logger.results.elementAt(i));
			}
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts. The loop checks positions 0 to 2 for "hi", then position 3 must be
	 * "undefined".
	 */
	public void test22021() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			for(int i = 0; i < 3; i++) {
				assertEquals("hi", logger.results.elementAt(i));
			}
			assertEquals("undefined", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts: "0: false", "1: true", "selectedIndex: 1".
	 */
	public void test22462() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("0: false", logger.results.elementAt(0));
			assertEquals("1: true", logger.results.elementAt(1));
			assertEquals("selectedIndex: 1", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "selected index: 1".
	 */
	public void test22967() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("selected index: 1", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "length: 0" then "length: 1".
	 */
	public void test28703() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("length: 0", logger.results.elementAt(0));
			assertEquals("length: 1", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "is:2", "is:5", "is:15", then "null".
	 */
	public void test17058() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("is:2", logger.results.elementAt(0));
			assertEquals("is:5", logger.results.elementAt(1));
			assertEquals("is:15", logger.results.elementAt(2));
			assertEquals("null", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Both alerts are compared with values computed on the Java side. The first only has to split
	 * into three colon-separated tokens; e.g. "10:42:07" yields 3 tokens, so its digits are not
	 * checked. The second must equal today's date in DateFormat FULL style for the JVM's default
	 * locale.
	 */
	public void test32292() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			String str = logger.results.elementAt(0);
			StringTokenizer st = new StringTokenizer(str, ":");
			assertEquals(3, st.countTokens());
			str = logger.results.elementAt(1);
			// The expected text comes from a new Date created at assertion time, so the check
			// assumes the page's alert and this line fall on the same calendar day.
			DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
			assertEquals(format.format(new Date()), str);
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * With ECMATag.modifyStaticHTML on, the four alerts are markup strings compared exactly. The
	 * mixed-case First and Second tags keep their case, and id values are double-quoted.
	 */
	public void test32292b() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		// The old value is read before the flag is set, and the finally block puts it back so
		// later tests run with the original setting.
		boolean oldModify = ECMATag.modifyStaticHTML;
		ECMATag.modifyStaticHTML = true;
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("<First></First><Second></Second>", logger.results.elementAt(0));
			assertEquals("<div id=\"inner1\"><First></First><Second></Second></div>", logger.results.elementAt(1));
			assertEquals("<div id=\"inner2\"><First></First><Second></Second></div>", logger.results.elementAt(2));
			assertEquals("<div id=\"inner3\"><br><First></First><Second></Second></div>", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
			ECMATag.modifyStaticHTML = oldModify;
		}
	}

	/**
	 * Expects two alerts: "scrollLeft: 0" and "scrollTop: 0".
	 */
	public void testScrollProperties() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("scrollLeft: 0", logger.results.elementAt(0));
			assertEquals("scrollTop: 0", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "4".
	 */
	public void testTRCount() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("4", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects exactly two alerts, and the loop requires both to read "TBODY".
	 */
	public void testTBodies() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			for(int i = 0; i < 2; i++) {
				assertEquals("TBODY", logger.results.elementAt(i));
			}
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts: "hidden", "text", "undefined".
	 */
	public void test33641() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("hidden", logger.results.elementAt(0));
			assertEquals("text", logger.results.elementAt(1));
			assertEquals("undefined", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "after for".
	 */
	public void test33802() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("after for", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects three alerts in order: "catch 1", "catch 2", "catch 3".
	 */
	public void test33803() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("catch 1", logger.results.elementAt(0));
			assertEquals("catch 2", logger.results.elementAt(1));
			assertEquals("catch 3", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "10", "5", "5", "10".
	 */
	public void test34727() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("10", logger.results.elementAt(0));
			assertEquals("5", logger.results.elementAt(1));
			assertEquals("5", logger.results.elementAt(2));
			assertEquals("10", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "blank.htm".
	 */
	public void testGeneralAllArray() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("blank.htm", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects thirteen alerts mixing tag names and counts, in order: INPUT, 2, 1, null, 2, TBODY,
	 * TBODY, 2, TR, TR, 2, TEXTAREA, INPUT.
	 */
	public void test33803MiscIssues() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(13, logger.results.size());
			assertEquals("INPUT", logger.results.elementAt(0));
			assertEquals("2", logger.results.elementAt(1));
			assertEquals("1", logger.results.elementAt(2));
			assertEquals("null", logger.results.elementAt(3));
			assertEquals("2", logger.results.elementAt(4));
			assertEquals("TBODY", logger.results.elementAt(5));
			assertEquals("TBODY", logger.results.elementAt(6));
			assertEquals("2", logger.results.elementAt(7));
			assertEquals("TR", logger.results.elementAt(8));
			assertEquals("TR", logger.results.elementAt(9));
			assertEquals("2", logger.results.elementAt(10));
			assertEquals("TEXTAREA", logger.results.elementAt(11));
			assertEquals("INPUT", logger.results.elementAt(12));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Loads test.html, test2.html and test3.html in that order with one logger. The nine alerts
	 * are checked as a single sequence: "1", "1", "form1", "1", "1", "form1", "2", "0", "form1".
	 */
	public void test35088() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			getInterpreter(getFile("test2.html"));
			getInterpreter(getFile("test3.html"));
			assertEquals(9, logger.results.size());
			assertEquals("1", logger.results.elementAt(0));
			assertEquals("1", logger.results.elementAt(1));
			assertEquals("form1", logger.results.elementAt(2));
			assertEquals("1", logger.results.elementAt(3));
			assertEquals("1", logger.results.elementAt(4));
			assertEquals("form1", logger.results.elementAt(5));
			assertEquals("2", logger.results.elementAt(6));
			assertEquals("0", logger.results.elementAt(7));
			assertEquals("form1", logger.results.elementAt(8));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * The load itself must throw EcmaScriptException. fail() sits inside the try but throws an
	 * assertion error, which the catch does not take. Inside the catch, exactly one alert, "null",
	 * must have been raised before the exception.
	 */
	public void testUndefinedGlobal() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			fail("Undefined global should have caused an exception");
		} catch (EcmaScriptException e) {
			// expected
			assertEquals(1, logger.results.size());
			assertEquals("null", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	public void test36641() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		// This test will throw an exception if it fails
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Expects two alerts, both the empty string.
	 */
	public void test36810() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("", logger.results.elementAt(0));
			assertEquals("", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts in execution order: "before function", "in new function", "after
	 * function", "in printAlert".
	 */
	public void testNewFunction() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("before function", logger.results.elementAt(0));
			assertEquals("in new function", logger.results.elementAt(1));
			assertEquals("after function", logger.results.elementAt(2));
			assertEquals("in printAlert", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "applet: [object Object]".
	 */
	public void testAppletRef() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("applet: [object Object]", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects six alerts alternating "true", "false" three times.
	 */
	public void testIsNaNAndIsFinite() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(6, logger.results.size());
			assertEquals("true", logger.results.elementAt(0));
			assertEquals("false", logger.results.elementAt(1));
			assertEquals("true", logger.results.elementAt(2));
			assertEquals("false", logger.results.elementAt(3));
			assertEquals("true", logger.results.elementAt(4));
			assertEquals("false", logger.results.elementAt(5));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "SPAN", "TD", "TR", "TR".
	 */
	public void testDefaultTBody() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("SPAN", logger.results.elementAt(0));
			assertEquals("TD", logger.results.elementAt(1));
			assertEquals("TR", logger.results.elementAt(2));
			assertEquals("TR", logger.results.elementAt(3));

		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "[object Object]".
	 */
	public void test43374Issue4() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("[object Object]", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "new".
	 */
	public void test43374Issue7() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("new", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * The single alert is passed through HTMLUtil.replaceHTMLWhitespace with a single space before
	 * comparison. The page's text therefore only has to read "Add Company" after that replacement.
	 */
	public void test43622() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			String temp = logger.results.elementAt(0);
			temp = HTMLUtil.replaceHTMLWhitespace(temp, " ");
			assertEquals("Add Company", temp);
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Turns on ECMAWindow.emulateActiveX for the load and restores the saved value in finally. Two
	 * alerts are expected: "94" then "2".
	 */
	public void test44035() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		boolean oldEmulate = ECMAWindow.emulateActiveX;
		ECMAWindow.emulateActiveX = true;
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("94", logger.results.elementAt(0));
			assertEquals("2", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
			ECMAWindow.emulateActiveX = oldEmulate;
		}
	}

	/**
	 * Expects four alerts: "foo", "bar", the empty string, then "undefined".
	 */
	public void test44156() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("foo", logger.results.elementAt(0));
			assertEquals("bar", logger.results.elementAt(1));
			assertEquals("", logger.results.elementAt(2));
			assertEquals("undefined", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects 57 alerts framed by "start" at position 0 and "finish" at position 56.
	 */
	public void test38412() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			final int ALERT_COUNT = 57;
			assertEquals(ALERT_COUNT, logger.results.size());
			assertEquals("start", logger.results.elementAt(0));
			// Positions 1 to 55 alternate: odd positions (1, 3, ... 55, 28 of them) read "/[a]/"
			// and even positions (2, 4, ... 54, 27 of them) read "working". 1 + 28 + 27 + 1 gives
			// the 57 of ALERT_COUNT.
			for(int i = 1; i < ALERT_COUNT-1; i++) {
				if((i%2) == 1) {
					assertEquals("/[a]/", logger.results.elementAt(i));
				} else {
					assertEquals("working", logger.results.elementAt(i));
				}
			}
			assertEquals("finish", logger.results.elementAt(ALERT_COUNT-1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "src" then "test.png".
	 */
	public void test44460() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("src", logger.results.elementAt(0));
			assertEquals("test.png", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "BODY".
	 */
	public void test44509() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("BODY", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "undefined" then "true".
	 */
	public void test45001() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("undefined", logger.results.elementAt(0));
			assertEquals("true", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Passes when test.html loads without throwing.
	 */
	public void test45182() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Expects one alert, "hi|there".
	 */
	public void testArraySyntax() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("hi|there", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * The two expected strings differ only in reserved characters. The first percent-encodes the
	 * space and each of , / ? : @ & = + $ ; # (e.g. a comma becomes %2C). The second encodes only
	 * the space as %20 and keeps those characters literal. Letters, digits and - _ . ! ~ * ( ) '
	 * are unchanged in both.
	 */
	public void testEncodeURIComponent() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("abcdefghijklmnopqrstuvwxyz0123456789-_.!~*()'%20%2C%2F%3F%3A%40%26%3D%2B%24%3B%23",
						 logger.results.elementAt(0));
			assertEquals("abcdefghijklmnopqrstuvwxyz0123456789-_.!~*()'%20,/?:@&=+$;#",
						 logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Keeps the returned interpreter and calls handleTimeouts on it before asserting. The single
	 * expected alert "hi" is checked only after that call.
	 */
	public void testSetTimeout() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			ECMAInterpreter ei = getInterpreter(getFile("test.html"));
			ei.handleTimeouts();
			assertEquals(1, logger.results.size());
			assertEquals("hi", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts alternating "[object Object]" and "null".
	 */
	public void testRemoveChild() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			assertEquals("[object Object]", logger.results.elementAt(0));
			assertEquals("null", logger.results.elementAt(1));
			assertEquals("[object Object]", logger.results.elementAt(2));
			assertEquals("null", logger.results.elementAt(3));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * With ECMATag.modifyStaticHTML on, expects three alerts. The markup is compared exactly:
	 * empty elements appear as "<img />" and "<span />", id=2 is unquoted while id="divId" is
	 * quoted, and the last alert is "1". The saved flag is restored in finally.
	 */
	public void testModifyOuterHTML() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		boolean oldModify = ECMATag.modifyStaticHTML;
		ECMATag.modifyStaticHTML = true;
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("<img />", logger.results.elementAt(0));
			assertEquals("<div id=\"divId\"><span /><img id=2 /></div>", logger.results.elementAt(1));
			assertEquals("1", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
			ECMATag.modifyStaticHTML = oldModify;
		}
	}

	/**
	 * Expects three alerts: "1", "2", "3".
	 */
	public void test45385() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(3, logger.results.size());
			assertEquals("1", logger.results.elementAt(0));
			assertEquals("2", logger.results.elementAt(1));
			assertEquals("3", logger.results.elementAt(2));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "hi".
	 */
	public void test45443() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("hi", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	public void testWriteVBScript() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		// No alert handler is registered; the test passes as long as loading throws no exception.
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Passes when test.html loads without throwing.
	 */
	public void test45506() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Same load-only pass condition as test45506.
	 */
	public void test45507() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * The reverse of the load-only tests: passes only if loading throws EcmaScriptException. The
	 * flag records the catch so that assertTrue reports its message when nothing was thrown.
	 */
	public void test45854() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		boolean caughtException = false;
		try {
			getInterpreter(getFile("test.html"));
		} catch (EcmaScriptException e) {
			caughtException = true;
		}
		assertTrue("\"void()\" is not a legal expression.", caughtException);
	}

	/**
	 * No count is asserted. Entries are read through a running index i, so every expected line
	 * must arrive in exactly this order, and an added alert in the page shifts every expectation
	 * after it.
	 */
	public void testArrayMethods() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			int i = 0;
			assertEquals("new array", logger.results.elementAt(i++));
			assertEquals("len: 2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			// After concat the array has length 4 holding 1 to 4. join with no argument gives
			// "1,2,3,4" and join with ";" gives "1;2;3;4". pop then reports 4 and leaves length 3.
			assertEquals("concat", logger.results.elementAt(i++));
			assertEquals("len: 4", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("join: 1,2,3,4", logger.results.elementAt(i++));
			assertEquals("join 2: 1;2;3;4", logger.results.elementAt(i++));
			assertEquals("pop: 4", logger.results.elementAt(i++));
			assertEquals("pop", logger.results.elementAt(i++));
			assertEquals("len: 3", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("push: 4", logger.results.elementAt(i++));
			assertEquals("push", logger.results.elementAt(i++));
			assertEquals("len: 4", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			// Both the "orig reversed" and "new reversed" blocks expect 4, 3, 2, 1, i.e. the
			// source array is reversed as well as the result.
			assertEquals("orig reversed", logger.results.elementAt(i++));
			assertEquals("len: 4", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("new reversed", logger.results.elementAt(i++));
			assertEquals("len: 4", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			// shift reports 4 and leaves 3, 2, 1. After slicing, the original still lists 3, 2, 1
			// while the new array holds only 3, 2.
			assertEquals("shift: 4", logger.results.elementAt(i++));
			assertEquals("shift", logger.results.elementAt(i++));
			assertEquals("len: 3", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("orig sliced", logger.results.elementAt(i++));
			assertEquals("len: 3", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("new sliced", logger.results.elementAt(i++));
			assertEquals("len: 2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("sort 1", logger.results.elementAt(i++));
			assertEquals("len: 3", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("sort 2", logger.results.elementAt(i++));
			assertEquals("len: 3", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("toString: 3,2,1", logger.results.elementAt(i++));
			assertEquals("unshift: 4", logger.results.elementAt(i++));
			assertEquals("unshift", logger.results.elementAt(i++));
			assertEquals("len: 4", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			// Setting the length to 5 appends one position that alerts "undefined". After "set
			// element" that same position reads "0".
			assertEquals("set length", logger.results.elementAt(i++));
			assertEquals("len: 5", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("undefined", logger.results.elementAt(i++));
			assertEquals("set element", logger.results.elementAt(i++));
			assertEquals("len: 5", logger.results.elementAt(i++));
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("0", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "hi".
	 */
	public void test47065Issue1() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			assertEquals("hi", logger.results.elementAt(0));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects six alerts. The last one, "hi ", keeps a trailing space, and that space is part of
	 * the exact comparison.
	 */
	public void test47065Issue2() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(6, logger.results.size());
			assertEquals("hi jack, welcome", logger.results.elementAt(0));
			assertEquals("welcome", logger.results.elementAt(1));
			assertEquals("hi jill, greetings", logger.results.elementAt(2));
			assertEquals("greetings", logger.results.elementAt(3));
			assertEquals("hi jack", logger.results.elementAt(4));
			assertEquals("hi ", logger.results.elementAt(5));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts: "1" then "2".
	 */
	public void test47065Issue3() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			assertEquals("1", logger.results.elementAt(0));
			assertEquals("2", logger.results.elementAt(1));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects four alerts: "3", "1", "2", "9".
	 */
	public void test47065Issue4() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(4, logger.results.size());
			int i = 0;
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("2", logger.results.elementAt(i++));
			assertEquals("9", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "null".
	 */
	public void test47205() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			int i = 0;
			assertEquals("null", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects two alerts, both "function".
	 */
	public void test47215() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(2, logger.results.size());
			int i = 0;
			assertEquals("function", logger.results.elementAt(i++));
			assertEquals("function", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects eight alerts, repeating the group "[object Object]", "1", "[object Object]", "null"
	 * twice.
	 */
	public void test47215Issue2() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(8, logger.results.size());
			int i = 0;
			assertEquals("[object Object]", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("[object Object]", logger.results.elementAt(i++));
			assertEquals("null", logger.results.elementAt(i++));
			assertEquals("[object Object]", logger.results.elementAt(i++));
			assertEquals("1", logger.results.elementAt(i++));
			assertEquals("[object Object]", logger.results.elementAt(i++));
			assertEquals("null", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * With ECMATag.modifyStaticHTML on, expects ten alerts. The first nine are a count and element
	 * ids; the tenth is markup. The flag is restored in finally.
	 */
	public void testInsertAdjacentElement() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		boolean oldModify = ECMATag.modifyStaticHTML;
		ECMATag.modifyStaticHTML = true;
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(10, logger.results.size());
			int i = 0;
			assertEquals("4", logger.results.elementAt(i++));
			assertEquals("div1", logger.results.elementAt(i++));
			assertEquals("subDiv", logger.results.elementAt(i++));
			assertEquals("div4", logger.results.elementAt(i++));
			assertEquals("orig2", logger.results.elementAt(i++));
			assertEquals("3", logger.results.elementAt(i++));
			assertEquals("div2", logger.results.elementAt(i++));
			assertEquals("orig", logger.results.elementAt(i++));
			assertEquals("div3", logger.results.elementAt(i++));
			// The tenth alert goes through replaceHTMLWhitespace and then collapseWhitespace
			// before the exact comparison. The expected string fixes the final order: div1, then
			// subDiv holding div2, orig and div3, then div4 and orig2.
			String innerHTML = "<div id=\"div1\"></div> <div id=\"subDiv\"><div id=\"div2\"></div> <div id=\"orig\" /><div id=\"div3\"></div> </div><div id=\"div4\"></div><div id=\"orig2\" />";
			String str = HTMLUtil.replaceHTMLWhitespace(logger.results.elementAt(i++));
			str = StringUtil.collapseWhitespace(str);
			assertEquals(innerHTML, str);
		} finally {
			ECMATag.modifyStaticHTML = oldModify;
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects five alerts: "elm: 0", "elm: mainDiv", "elm: 2", then "divCt: 1" and "tagNameCt: 1".
	 */
	public void testDocumentAllIteration() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(5, logger.results.size());
			int i = 0;
			assertEquals("elm: 0", logger.results.elementAt(i++));
			assertEquals("elm: mainDiv", logger.results.elementAt(i++));
			assertEquals("elm: 2", logger.results.elementAt(i++));
			assertEquals("divCt: 1", logger.results.elementAt(i++));
			assertEquals("tagNameCt: 1", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "[object Object]".
	 */
	public void testBody() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			int i = 0;
			assertEquals("[object Object]", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects seven alerts: four "true" followed by three "false".
	 */
	public void testInOperator() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(7, logger.results.size());
			int i = 0;
			assertEquals("true", logger.results.elementAt(i++));
			assertEquals("true", logger.results.elementAt(i++));
			assertEquals("true", logger.results.elementAt(i++));
			assertEquals("true", logger.results.elementAt(i++));
			assertEquals("false", logger.results.elementAt(i++));
			assertEquals("false", logger.results.elementAt(i++));
			assertEquals("false", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Expects one alert, "[object Object]".
	 */
	public void testGetElementsByTagName() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			int i = 0;
			assertEquals("[object Object]", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Opens test.html with FileUtil.createUTF8FileReader instead of the FileReader of the File
	 * overload. It calls the Reader overload directly and closes the reader itself in finally,
	 * because that overload leaves closing to the caller. Passes when loading throws nothing.
	 */
	public void testLatinChars() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		File file = getFile("test.html");
		Reader reader = FileUtil.createUTF8FileReader(file);
		try {
			getInterpreter(reader, file, this);
		} finally {
			reader.close();
		}
	}

	/**
	 * Six alerts are compared with values formatted on the Java side from one Date taken after the
	 * load. The comparisons use the JVM's default locale and time zone.
	 */
	public void testDateToTimeString() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(6, logger.results.size());
			int i = 0;
			Date date = new Date();
			// Date.toString and the "HH:mm:ss z" pattern both include seconds, so these matches
			// assume the page's alerts and this Date fall within the same second.
			assertEquals(date.toString(), logger.results.elementAt(i++));
			// "EEE MMM d yyyy" gives e.g. "Tue Mar 4 2003": the abbreviated day, abbreviated
			// month, unpadded day and four-digit year. The remaining checks use the FULL
			// date-time, FULL date and default time styles of DateFormat.
			DateFormat df = new SimpleDateFormat("EEE MMM d yyyy");
			assertEquals(df.format(date), logger.results.elementAt(i++));
			df = new SimpleDateFormat("HH:mm:ss z");
			assertEquals(df.format(date), logger.results.elementAt(i++));
			df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
			assertEquals(df.format(date), logger.results.elementAt(i++));
			df = DateFormat.getDateInstance(DateFormat.FULL);
			assertEquals(df.format(date), logger.results.elementAt(i++));
			df = DateFormat.getTimeInstance();
			assertEquals(df.format(date), logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * Passes when test.html loads without throwing.
	 */
	public void test65139() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		getInterpreter(getFile("test.html"));
	}

	/**
	 * Expects one alert, the empty string.
	 */
	public void testMetaName() throws Exception {
		config = new ECMAConfiguration();
		config.create("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		AlertLogger logger = new AlertLogger();
		Alert.alertHook.add(logger);
		try {
			getInterpreter(getFile("test.html"));
			assertEquals(1, logger.results.size());
			int i = 0;
			assertEquals("", logger.results.elementAt(i++));
		} finally {
			Alert.alertHook.remove(logger);
		}
	}

	/**
	 * JUnit's TestSuite built from the class collects each public test method of DOMTest.
	 */
	public static Test suite() {
		return new TestSuite(DOMTest.class);
	}

	public static void main(String[] args) {
		// Hands the class and the command-line arguments to the inherited start method.
		start(DOMTest.class, args);
	}

}
