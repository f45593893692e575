/*
 * Checks which MIME type a scripted tool gives its text output, going by the text alone: XHTML for
 * markup-like text, JSON for brace- or bracket-wrapped text, and HTML otherwise. Each check stores
 * a string in a static field that the scripted method returns, applies the tool, and reads the
 * type from the output captured by a redirect consumer. The performance tests repeat one check
 * until a time limit is reached, then require a minimum rate of checks per second.
 */
package webtool.scripting;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.scripting.java.JavaCode;
import com.ellelia.scripting.java.JavaMethodIdentifier;
import com.ellelia.test.TestCase;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.RedirectionConsumer;
import com.ellelia.tool.Redirector;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.ref.MutableReference;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import webtool.ecmascript.json.JSONUtil;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.tool.WebtoolUtil;

public final class OutputMimeTypeTest {

	/**
	 * Target of the scripted method; it is built from the class name, so the test reaches it only
	 * through the static field.
	 */
	public static final class TestScript
	{
		/**
		 * Static, so every instance the tool creates returns the string set just before the call.
		 */
		static String result = "";

		public String run() {
			return result;
		}
	}

	private MethodTool tool;
	private MutableReference<TextUsable> output;
	private ToolUsable input;

	@Before
	public void setUp()
	{
		final UserCode code = new JavaCode(TestScript.class.getName());
		final UserMethodIdentifier methodId = new JavaMethodIdentifier("run", new String[0]);
		final UserMethod method = new UserMethod(code, methodId);
		// Wraps the no-argument run method of TestScript, named by class name, in a tool named
		// toolX.
		tool = new MethodTool("toolX", method);

		output = new MutableReference<TextUsable>();
		// Keeps each usable the tool emits in output, casting it to TextUsable, so any other
		// output type throws ClassCastException.
		final RedirectionConsumer target = new RedirectionConsumer() {
			@Override
			public Object redirected(final ToolUsable input, final BatchContext batchContext, final Context context)
					throws InterruptedException
			{
				output.set((TextUsable) input);
				return true;
			}
			public boolean isSuccessIndicator() {
				return true;
			}
		};
		// Makes the redirector the tool's output, so each applyTool call ends up in the consumer
		// above.
		OutputProviderUtil.attach(tool, Redirector.createTool("out", target));

		// run takes no parameters, so this empty input has no effect on the string being typed.
		input = new TextUsable();
	}

	@Test
	public void testOutputMimeType() throws Exception
	{
		// simple, valid XML documents
		runAndVerifyType(MIMEType.TEXT_XHTML, "<root>data</root>");
		runAndVerifyType(MIMEType.TEXT_XHTML, "<root/>");
		// Leading and trailing whitespace, including newlines and tabs, must not change the
		// detected type.
		runAndVerifyType(MIMEType.TEXT_XHTML, "  \t\n   <root>da\nta</root>   \n\n  ");
		runAndVerifyType(MIMEType.TEXT_XHTML, "<r><b>Hello World!</b><b>Line Two</b></r>");

		// valid JSON documents
		runAndVerifyType(MIMEType.APPLICATION_JSON, "{ \"root\" : \"data\" }");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "\t\t{ \"root\" : \n\"data\" \t}\r\n   ");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "\n\n{ \"root\" : \n\"data\" \t}\r\n   ");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "[ 33 ]");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "{\"body\":[\"Hello World\", \"Line Two\"]}");

		// simple text
		runAndVerifyType(MIMEType.TEXT_HTML, "abc");

		// invalid XML documents
		runAndVerifyType(MIMEType.TEXT_HTML, "<abc");
		runAndVerifyType(MIMEType.TEXT_HTML, "abc>");

		// invalid JSON documents
		runAndVerifyType(MIMEType.TEXT_HTML, "[ 33");
		runAndVerifyType(MIMEType.TEXT_HTML, "33 ]");
		runAndVerifyType(MIMEType.TEXT_HTML, "{ \"root\" : \"data\"");
		runAndVerifyType(MIMEType.TEXT_HTML, "\"root\" : \"data\" }");
		runAndVerifyType(MIMEType.TEXT_HTML, "{ \"eq\" : \"bad\" ]");
		runAndVerifyType(MIMEType.TEXT_HTML, "[ \"eq\" : \"bad\" }");

		// complex text that can be interpreted as XML because it looks like HTML
		runAndVerifyType(MIMEType.TEXT_XHTML, "<< hello world >>");
		runAndVerifyType(MIMEType.TEXT_XHTML, "<xyz>");
		runAndVerifyType(MIMEType.TEXT_XHTML, "<r><b>Hello World! bad/<>/bad </b><b>Line Two</b></r>");
		runAndVerifyType(MIMEType.TEXT_XHTML, "<HTML><BODY><P>With unmatched end element marker.<P>Paragraph 2.</BODY></HTML>");

		// complex text that can be interpreted as JSON
		runAndVerifyType(MIMEType.APPLICATION_JSON, "{ not JSON! }");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "[ not JSON! ]");
		runAndVerifyType(MIMEType.APPLICATION_JSON, "{\"body\":[\"Hello World\", \"Line Two\"], \"foo\": [1, bad]}");
	}

	@Test
	public void testXmlPerformance() throws Exception
	{
		final File f = new TestCase("t") {
		}.getLocalFile("_OutputMimeTypeTest_testRealXmlPerformance_test.xml");
		// The file is checked as non-empty and valid before timing, so a failure below comes only
		// from speed or type.
		final String xml = FileUtil.getContents(f);
		Assert.assertFalse("Empty file", xml.isEmpty());
		Assert.assertTrue("Is not good XML", XMLUtil.isGoodXML(xml, true));
		verifyPerformance(MIMEType.TEXT_XHTML, xml);
	}

	@Test
	public void testDefaultHtmlPerformance() throws Exception
	{
		verifyPerformance(MIMEType.TEXT_HTML, buildBigString());
	}

	@Test
	public void testNotXmlPerformance() throws Exception
	{
		verifyPerformance(MIMEType.TEXT_HTML, "<" + buildBigString());
	}

	@Test
	public void testNotJsonObjectPerformance() throws Exception
	{
		verifyPerformance(MIMEType.TEXT_HTML, "{" + buildBigString());
	}

	@Test
	public void testNotJsonArrayPerformance() throws Exception
	{
		verifyPerformance(MIMEType.TEXT_HTML, "[" + buildBigString());
	}

	@Test
	public void testJsonPerformance() throws Exception
	{
		final File f = new TestCase("test") {
		}.getLocalFile("_OutputMimeTypeTest_testJsonPerformance_test.json");
		final String json = FileUtil.getContents(f);
		Assert.assertFalse("file is empty", json.isEmpty());
		Assert.assertTrue("Not valid JSON", JSONUtil.isValidJSON(json));
		verifyPerformance(MIMEType.APPLICATION_JSON, json);
	}

	private static String buildBigString()
	{
		// 100 * 1024 = 102400 'x' characters, which gives a large input that is neither markup nor
		// JSON.
		final char[] data = new char[100 * 1024];
		Arrays.fill(data, 'x');
		return new String(data);
	}

	private void verifyPerformance(final MIMEType expectedType, final String result) throws Exception
	{
		final int maxHits = 1000000;
		final int maxTime = 25000;
		final int minHps = 3600;
		long startTime = System.currentTimeMillis();
		int hits;
		// The clock is read only when hits is a multiple of 1000 (including 0), so the loop can
		// run up to 999 checks past the 25000 ms limit.
		for (hits=0; hits<maxHits; ++hits)
		{
			runAndVerifyType(expectedType, result);
			if (hits % 1000 == 0)
			{
				if (System.currentTimeMillis() - startTime > maxTime) break;
			}
		}
		final long duration = System.currentTimeMillis() - startTime;
		// In int arithmetic the largest product is 1000000 * 1000 = 1e9, which fits; for example,
		// 90000 hits in 25000 ms gives 3600 hps, which fails because the rate must be strictly
		// greater.
		final long hps = hits * 1000 / duration;
		System.out.println(expectedType.toString() + " hps: " + hps);
		Assert.assertTrue(String.format("Terrible performance: %d hps < %d hps.  (Executed %d hits in %d ms.)",
			hps, minHps, hits, duration),
			hps > minHps
		);
	}

	private void runAndVerifyType(final MIMEType expectedType, final String result) throws Exception
	{
		TestScript.result = result;
		WebtoolUtil.applyTool(tool, input);
		// output holds the value from the most recent redirect, so each check reads only its own
		// run.
		Assert.assertEquals(expectedType, output.get().getType());
	}
}
