package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;

/**
 * Test class for BrowserContents class.
 * 
 * @see BrowserContents
 */
public class BrowserContentsTest 
        extends TestCase 
{
    public BrowserContentsTest(String pName) 
    {
        super(pName);
    }
    
    /**
     * Ensure that browser container display names are correct and consistent.
     */    
    public void testBrowserContainerDisplayName() {
    	final BrowserContents contents = new BrowserContents();
    	final BrowserContext context = contents.getBrowserContext();
		context.createWindow("window1");
		// An empty name is shown as "(anonymous)". The window label number comes from its
		// position, so this is Window 2.
		BrowserWindow newWindow = context.createWindow("");
		BrowserFrame frame1 = newWindow.createFrame("frame1", false);
		frame1.createFrame("frame1_1", false);
		frame1.createFrame("frame1_2", false);
		// Created with true rather than false, yet it still gets an ordinary frame label.
		newWindow.createFrame("frame2", true);
		newWindow.createFrame("", false);
		context.createWindow("window3");
		// The order follows getBrowserContainers: each window, then its frames depth-first. That
		// is 3 windows and 5 frames, 8 in all.
		String[] expectedDisplayNames = { 
				"Window 1: window1", 
				"Window 2: (anonymous)",
				"Window 2: (anonymous), Frame: frame1", 
				"Window 2: (anonymous), Frame: frame1, Frame: frame1_1", 
				"Window 2: (anonymous), Frame: frame1, Frame: frame1_2", 
				"Window 2: (anonymous), Frame: frame2",
				"Window 2: (anonymous), Frame: (anonymous)", 
				"Window 3: window3" };
		final List<BrowserContainer> containers = contents.getBrowserContainers();
		assertEquals(expectedDisplayNames.length, containers.size());
		List<String> displayNames = new ArrayList<String>();
		for (BrowserContainer container : containers) {
			displayNames.add(contents.getDisplayName(container));
		}
		assertEquals(Arrays.asList(expectedDisplayNames), displayNames);
    }

    /**
     * Test handling of temporary file paths that contain non-ASCII characters.
     * The file is created, but does not have to exist.
     * The {@link BrowserContents#getBrowserContainerFromTempFile(String)} method
     * should be able to resolve the window, after "normalizing" the URLs. 
     * This method also tests lookup with the ASCII (percent-encoded) form of
     * the URL string.
     * 
     * @throws Throwable throws on error
     */
    public void testNonAsciiBrowserTempFilePath() throws Throwable {
    	
    	// The file name contains non-ASCII characters, so its URL has both a raw and a
    	// percent-encoded form.
    	String baseFileName = "file_\u00C3\u00A4\u00C3\u00A5\u00C3\u00B6.html";

    	final BrowserContents contents = new BrowserContents();
    	final BrowserContext context = contents.getBrowserContext();
    	BrowserContainer window = context.createWindow("");
    	
		File file = new File(baseFileName);
		window.setTempFile(file);
		final String nonAsciiUrl = FileUtil.toURLString(file);
		// The URL string is expected to keep the characters unencoded.
		assertTrue("URL '" + nonAsciiUrl + "' does not end with '" + baseFileName + "'", 
				nonAsciiUrl.endsWith(baseFileName));

		// Search for the window by with a temp file matching the non-ASCII URL.
		final String lookupFailErrMsg = 
				"Cannot find window for non-ASCII URL: " + nonAsciiUrl;
		assertEquals(lookupFailErrMsg, window, contents.getBrowserContainerFromTempFile(nonAsciiUrl));
		
		// Create an ASCII encoded URL string.
		final String asciiUrl = URI.create(nonAsciiUrl).toASCIIString();
		assertNotNull("Could not create ASCII URL.", asciiUrl);
		
		// Search for the window by with a temp file matching the ASCII encoded URL.
		final String asciiLookupFailErrMsg = 
				"Cannot find window for ASCII URL: " + asciiUrl;
		assertEquals(asciiLookupFailErrMsg, window, contents.getBrowserContainerFromTempFile(asciiUrl));
    }

    /**
     * Ensure that browser container can be found using a temp file. 
     */    
    public void testGetBrowserContainerFromTempFile() {
    	final BrowserContents contents = new BrowserContents();
    	final BrowserContext context = contents.getBrowserContext();
    	BrowserContainer window = context.createWindow("");
    	// The window also has a temp file, so the test proves that the frame's own URL selects the
    	// frame and not its window.
    	window.setTempFile(new File("fake.html"));
    	BrowserContainer frame = window.createFrame("left", false);
    	File file = new File("fakeLeft.html");
		frame.setTempFile(file);
		final String url = FileUtil.toURLString(file);
		assertEquals(frame, contents.getBrowserContainerFromTempFile(url));
    }

    public static Test suite() {
        return new TestSuite(BrowserContentsTest.class);
    }

    static public void main(String[] args) {
        start(BrowserContentsTest.class, args);
    }
}
