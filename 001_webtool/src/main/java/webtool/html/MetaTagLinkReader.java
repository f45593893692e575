package webtool.html;

import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLUtil;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.StringUtil;

import webtool.link.OtherLink;
import webtool.site.WebItemReference;

public class MetaTagLinkReader extends HTMLLinkReader {

    private static final String NL_META = "<META";
    private static final String NL_URL = "url";



    int originatingLine;
    WebItemReference ref;


    /**
     * The line and reference are kept so found links can be traced to where the meta tag appeared.
     */
    public MetaTagLinkReader(int selection, MessageStrategy ms, int delay, WebItemReference ref, int line) {
        super(selection, ms);
        this.ref = ref;
        originatingLine = line;
        metaRefresh.setDelay(delay);
    }


    /**
     * Always returns null. The length check guards charAt(5), and the whitespace test keeps longer
     * names such as "<METADATA" from matching.
     */
    protected HTMLNode doBeginAnchor(StringBuffer sb) throws InterruptedException {
        if (StringUtil.startsWithIgnoreCase(sb, NL_META) &&
            sb.length() > 5 &&
            HTMLUtil.isValidWhitespace(sb.charAt(5))) {
            // Yes - this is a meta tag.

            links.check(sb, 6, NL_URL, OtherLink.META_URL);

            // Some meta tags are used for client side pull.  In this case, the actual
            // URL we want is within the content attribute.

            metaRefresh.checkContent(sb, 6);
        }

        return null;
    }


    /**
     * Same test as the StringBuffer overload. Keep the two in step.
     */
    protected void doBeginAnchor(String s) throws InterruptedException {
        if (StringUtil.startsWithIgnoreCase(s, NL_META) &&
            s.length() > 5 &&
            HTMLUtil.isValidWhitespace(s.charAt(5))) {
            // Yes - this is a meta tag.

            links.check(s, 6, NL_URL, OtherLink.META_URL);

            // Some meta tags are used for client side pull.  In this case, the actual
            // URL we want is within the content attribute.

            metaRefresh.checkContent(s, 6);
        }
    }



    public int getOriginatingLine() {
        return originatingLine;
    }



    public WebItemReference getOriginatingReference() {
        return ref;
    }
}
