package webtool.browser;

import java.awt.Dimension;

/**
 * A top-level window of a simulated browser.
 */
public class BrowserWindow extends BrowserContainer
{
    BrowserWindow(BrowserContext context, String name)
    {
        super(context, name);
    }

    public BrowserWindow getParentWindow()
    {
        return this;
    }

    public BrowserContainer getParent()
    {
        return null;
    }

    /** A window takes the whole size given. */
    public Dimension getSize(int width, int height)
    {
        return new Dimension(width, height);
    }
}
