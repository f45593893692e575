package webtool.browser;

import java.awt.Dimension;

/**
 * A frame (or inline frame) of a simulated browser window. A frame of a
 * FRAMESET takes the next slot of the set; an inline frame has no set.
 */
public class BrowserFrame extends BrowserContainer
{
    private static final String NL_SEPARATOR = "&";

    private final BrowserContainer parent;
    private final FrameSet frameset;
    private final int offset;

    /**
     * Creates a frame and adds it to its parent container.
     * @param frameset the set the frame belongs to, or null for an inline frame
     */
    public BrowserFrame(BrowserContext context, BrowserContainer parent, String name, FrameSet frameset)
    {
        super(context, name);
        this.parent = parent;
        this.frameset = frameset;
        if (frameset != null) {
            this.offset = frameset.pos;
            frameset.push();
        } else {
            this.offset = -1;
        }
        parent.addChild(this);
    }

    public BrowserWindow getParentWindow()
    {
        return parent.getParentWindow();
    }

    public BrowserContainer getParent()
    {
        return parent;
    }

    /** @return the size of the frame's slot in its set, within the size of its window */
    public Dimension getSize(int width, int height)
    {
        if (frameset == null) {
            return parent.getSize(width, height);
        }
        Dimension d = parent.getSize(width, height);
        return frameset.getSize(d.width, d.height, offset);
    }

    /** @return the signature of the parent followed by this frame's */
    public String signature()
    {
        return parent.signature() + NL_SEPARATOR + simpleSignature();
    }
}
