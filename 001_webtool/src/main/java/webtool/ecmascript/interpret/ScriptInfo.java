package webtool.ecmascript.interpret;

import java.net.URL;

import com.ellelia.html.BeginAnchor;

/**
 * An external script that a <script src="..."> tag loaded: its text, the src as written, the
 * URL it was read from and the tag.
 */
public class ScriptInfo
{
    private static final String NL_FOR = "for";

    final String text;
    final String source;
    final URL url;
    final BeginAnchor tag;

    public ScriptInfo(String text, String source, URL url, BeginAnchor tag)
    {
        this.text = text;
        this.source = source;
        this.url = url;
        this.tag = tag;
    }

    /**
     * @return true when the tag names an element and an event (for="..." event="..."): the
     *         script is then an event handler rather than code to run while loading
     */
    public boolean hasFor()
    {
        return tag != null && tag.tokenValue(NL_FOR) != null;
    }

    public String getText()
    {
        return text;
    }

    public URL getURL()
    {
        return url;
    }
}
