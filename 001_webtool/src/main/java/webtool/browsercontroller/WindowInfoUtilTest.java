/*
 * Tests that WindowInfoUtil turns a loose or partly wrong window identifier into the exact
 * identifier of a window held in a BrowserContents, and finds a window's URL from an identifier.
 * Each check resolves an input identifier, compares the result with the expected identifier, then
 * looks the window up again to confirm it is the same object.
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;

import webtool.browser.BrowserContext;
import webtool.browser.BrowserWindow;

/*
 * Browser controller framework test cases.
 */
public class WindowInfoUtilTest extends TestCase
{

	public WindowInfoUtilTest(String name)
	{
		super(name);
	}

	public void testCreateMatchingWindowIdentifier()
	{
		BrowserContents contents = new BrowserContents();
		BrowserContext context = contents.getBrowserContext();
		BrowserWindow window1 = context.createWindow(null);
		BrowserWindow window2 = context.createWindow("beta");
		// The expected identifiers pair each window's name with the number matching its creation
		// order; the window created with a null name is expected under the empty name.
		WindowIdentifier matchingWindow1Id = new WindowIdentifier("", 0);
		WindowIdentifier matchingWindow2Id = new WindowIdentifier("beta", 1);

		assertMatchingIdentifierFound(contents, window1, new WindowIdentifier("", 0),
				matchingWindow1Id);
		assertMatchingIdentifierFound(contents, window1, WindowIdentifier.createDefault(),
				matchingWindow1Id);
		// The name "foo" matches no window, yet the number 0 still resolves to the first window.
		assertMatchingIdentifierFound(contents, window1, new WindowIdentifier("foo", 0),
				matchingWindow1Id);
		assertMatchingIdentifierFound(contents, window2, new WindowIdentifier("beta", 1),
				matchingWindow2Id);
		// A -1 number with a matching name still resolves to the second window by name.
		assertMatchingIdentifierFound(contents, window2, new WindowIdentifier("beta", -1),
				matchingWindow2Id);
		assertMatchingIdentifierFound(contents, window2, new WindowIdentifier("", 1),
				matchingWindow2Id);
	}

	private void assertMatchingIdentifierFound(BrowserContents contents,
			BrowserWindow targetWindow, WindowIdentifier inputWindowId,
			WindowIdentifier expectedMatchingWindowId)
	{
		WindowIdentifier matchingWindowId = WindowInfoUtil
				.createMatchingWindowIdentifierFromBrowserContents(inputWindowId, contents);
		// Equal identifiers alone are not enough, so the lookup below also checks that getWindow
		// returns this exact window instance.
		assertEquals(matchingWindowId, expectedMatchingWindowId);
		BrowserWindow foundWindow = contents.getWindow(matchingWindowId);
		assertTrue("Matching WindowIdentifier did not find window: " + matchingWindowId.toString(),
				targetWindow == foundWindow);
	}

	public void testFindUrl()
	{
		BrowserContents contents = new BrowserContents();
		contents.addWindowContents(new WindowContents("http://alpha.example", "alphaWindow",
				"alphaWindow", null, null, "<html/>", "charset", true));
		contents.addWindowContents(new WindowContents("http://beta.example", "betaWindow",
				"betaWindow", null, null, "<html/>", "charset", true));
		assertEquals("http://alpha.example", WindowInfoUtil.findWindowUrlFromWindowIdentifier(
				new WindowIdentifier("alphaWindow", 0), contents));
		// The default identifier resolves to the first window added, so its URL is the alpha one.
		assertEquals("http://alpha.example", WindowInfoUtil.findWindowUrlFromWindowIdentifier(
				WindowIdentifier.createDefault(), contents));
		assertEquals("http://beta.example", WindowInfoUtil.findWindowUrlFromWindowIdentifier(
				new WindowIdentifier("betaWindow", 1), contents));
	}
}
