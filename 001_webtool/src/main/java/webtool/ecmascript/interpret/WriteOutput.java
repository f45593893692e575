package webtool.ecmascript.interpret;

import com.ellelia.html.HTMLNode;

/**
 * Text that scripts wrote with document.write and that is not parsed yet. When an earlier
 * parse of written text stopped inside unfinished markup, the rest is kept here with the state
 * of the reader (see HTMLDataReader.getResumableState) and the last node parsed so far.
 */
public class WriteOutput
{
    private final StringBuffer text = new StringBuffer();
    private int state = -1;
    private HTMLNode lastParsedNode = null;

    public WriteOutput()
    {
    }

    public WriteOutput(String written)
    {
        append(written);
    }

    /**
     * @param rest - the text that is left to parse
     * @param state - the reader state to resume with
     * @param lastParsedNode - the last node that the earlier parse made
     */
    public WriteOutput(String rest, int state, HTMLNode lastParsedNode)
    {
        append(rest);
        this.state = state;
        this.lastParsedNode = lastParsedNode;
    }

    public void append(String written)
    {
        if (written != null)
            text.append(written);
    }

    public String getText()
    {
        return text.toString();
    }

    /**
     * @return the reader state to resume with, -1 for a fresh start
     */
    public int getState()
    {
        return state;
    }

    public HTMLNode getLastParsedNode()
    {
        return lastParsedNode;
    }
}
