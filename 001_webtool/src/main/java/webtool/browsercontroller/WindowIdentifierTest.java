/*
 * JUnit tests of WindowIdentifier covering locator parsing, the default and constructor values,
 * and the display labels, including null input turning into an empty name.
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;

public class WindowIdentifierTest extends TestCase {

    public WindowIdentifierTest(String name) {
        super(name);
    }

    public void testCreateFromWindowLocator() {
        WindowIdentifier wid = WindowIdentifier.createFromWindowLocator("nameSansIndex");
        assertEquals("nameSansIndex", wid.getWindowName());
        assertEquals(-1, wid.getWindowIndex());

        // A colon on its own is not the separator, so the whole text stays the name and the index
        // is -1.
        wid = WindowIdentifier.createFromWindowLocator("_No__Name:1");
        assertEquals("_No__Name:1", wid.getWindowName());
        assertEquals(-1, wid.getWindowIndex());

        wid = WindowIdentifier.createFromWindowLocator("_No__Name:1;index:3");
        assertEquals("_No__Name:1", wid.getWindowName());
        assertEquals(3, wid.getWindowIndex());

        // Nothing before the separator gives an empty name together with the parsed index.
        wid = WindowIdentifier.createFromWindowLocator(";index:4");
        assertEquals("", wid.getWindowName());
        assertEquals(4, wid.getWindowIndex());

        wid = WindowIdentifier.createFromWindowLocator("something;index:2");
        assertEquals("something", wid.getWindowName());
        assertEquals(2, wid.getWindowIndex());

        // Null is treated as empty text and gives the default values.
        wid = WindowIdentifier.createFromWindowLocator(null);
        assertEquals("", wid.getWindowName());
        assertEquals(-1, wid.getWindowIndex());
    }

    public void testCreateDefault() {
        WindowIdentifier wid = WindowIdentifier.createDefault();
        assertEquals("", wid.getWindowName());
        assertEquals(-1, wid.getWindowIndex());
    }

    public void testConstructor() {
        WindowIdentifier wid = new WindowIdentifier("_No__Name:1", 3);
        assertEquals("_No__Name:1", wid.getWindowName());
        assertEquals(3, wid.getWindowIndex());

        wid = new WindowIdentifier("something", 2);
        assertEquals("something", wid.getWindowName());
        assertEquals(2, wid.getWindowIndex());

        // A null name becomes empty text while the index is kept.
        wid = new WindowIdentifier(null, 2);
        assertEquals("", wid.getWindowName());
        assertEquals(2, wid.getWindowIndex());
    }

    /**
     * The expected labels show the index plus one and use "(anonymous)" for an empty name, as
     * formatted through BrowserControllerConstants.
     */
    public void testDisplayName() {
        assertEquals("Window 2: alpha", new WindowIdentifier("alpha", 1).getDisplayName());
        assertEquals("Window: alpha", new WindowIdentifier("alpha", -1).getDisplayName());
        assertEquals("Window 2: (anonymous)", new WindowIdentifier("", 1).getDisplayName());
        assertEquals("Window: (anonymous)", WindowIdentifier.createDefault().getDisplayName());
    }
}
