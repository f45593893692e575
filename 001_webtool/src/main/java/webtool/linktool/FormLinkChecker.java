package webtool.linktool;

import com.ellelia.html.BeginAnchor;

import java.net.MalformedURLException;

import webtool.app.WebtoolConstants;
import webtool.errview.SpecificBadURL;
import webtool.html.TagAction;
import webtool.link.LinkType;
import webtool.site.Location;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * This class checks the form link.
 */
public class FormLinkChecker {
    private static final String NL_METHOD = "method";
    private static final String NL_GET = "get";

    private static final String STR_FORM_ACTION_CONTAINS = WebtoolConstants.get("form.action.contains.a");

    private LinkChecker linkChecker = null;
    private LinkTool linkTool = null;
    private TagAction formAction = null;

    /**
     * Creates a {@link FormLinkChecker}.
     * 
     * @param linkChecker           LinkChecker
     * @param linkTool              LinkTool
     */
    FormLinkChecker(LinkChecker linkChecker, LinkTool linkTool) {
        this.linkChecker = linkChecker;
        this.linkTool = linkTool;
    }

    /**
     * Action to check <code>&lt;form action="anchor"&gt;</code>.
     */
    TagAction getFormTagAction() {
        // Created once on first use; every later call returns the same instance.
        if (formAction == null) {
            formAction = new TagAction() {

                // Holds the text of the whole tag from the most recent check call. The text is
                // saved before super.check runs, so that action can later read the method
                // attribute from it.
                private String tag = null;

                @Override
                protected void check(StringBuffer sb, int offset, String match, LinkType type) throws InterruptedException {
                    tag = sb.toString();
                    super.check(sb, offset, match, type);
                }

                @Override
                protected void check(String str, int offset, String match, LinkType type) throws InterruptedException {
                    tag = str;
                    super.check(str, offset, match, type);
                }

                @Override
                protected void action(String s, LinkType type) throws InterruptedException {
                    if (linkTool.processForms && s.length() != 0) {
                        linkChecker.setOffset(index);
                        if (linkChecker.checkWhitespace(s)) {
                            checkForm(tag, s);
                        }
                    }
                }

            };
        }
        return formAction;
    }

    /**
     * Checks whether a form link is referring to an existing resource.
     * 
     * @param tag    HTML tag that includes the link (needed to determine the <code>method</code>)
     * @param s      form link that should be checked
     */
    void checkForm(String tag, String s) throws InterruptedException {
        // mailto links are checked as mail addresses
        if (LinkCheckerUtil.isMailto(s)) {
            linkChecker.checkMailto(LinkCheckerUtil.trimMailto(s));
        } else {
            // Relative actions on local-directory or FTP sites are resolved and checked as URLs.
            // Otherwise only the part before the arguments is tested for backslashes.
            if (isNonHTTPSite() && isRelativeAddress(s)) {
                try {
                    linkChecker.checkURL(s);
                } catch (MalformedURLException mue) {
                    linkChecker.malformedURL(s, mue);
                }
            } else {
                String s1 = s;
                int idx = linkChecker.findURLArguments(s);
                // Both -1 (no arguments) and 0 keep the whole string. For "cgi\run?x=1", s1 is
                // "cgi\run" and is reported for wrong slashes.
                if (idx > 0) {
                    s1 = s.substring(0, idx);
                }
                if (linkTool.checkBadURL) {
                    if (s1.indexOf("\\") != -1) {
                        linkChecker.reportBadURL(s, SpecificBadURL.WRONGSLASHES);
                    }
                }
            }
            // This runs after either branch above, so a relative GET action with arguments is
            // reported as well.
            if (linkTool.checkBadURL && isGetWithArguments(tag, s)) {
                linkChecker.reportBadURL(s, STR_FORM_ACTION_CONTAINS);
            }
        }
    }

    /**
     * Checks whether an address is relative.
     * 
     * @param url             URL to check
     * @return true if the URL is relative
     */
    private boolean isRelativeAddress(String url) {
        url = LinkCheckerUtil.trimAnchor(url);
        int index = linkChecker.findURLArguments(url);
        if (index > -1) {
            url = url.substring(0, index);
        }
        if (url.indexOf("://") == -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the site comes from a local directory or an FTP connection rather than an HTTP server.
     */
    private boolean isNonHTTPSite() {
        boolean isNonHTTPSite = false;
        WebItem page = linkChecker.getPage();
        if (page != null) {
            WebSite site = page.getSite();
            if (site != null) {
                Location source = site.getSource();
                // getSource is dereferenced without a null test, so every site reaching here must
                // have a source. Either a local directory or an FTP connection makes the site
                // non-HTTP.
                isNonHTTPSite = source.getLocalDirectory() != null;
                isNonHTTPSite |= source.hasFTPConnection();
            }
        }
        return isNonHTTPSite;
    }

    /**
     * Checks whether the method is GET and the action contains arguments.
     * 
     * @param tag             HTML tag <code>&lt;form ...
     * @param s               form link that should be checked
     * @return true if the method is GET and the action contains arguments
     */
    boolean isGetWithArguments(String tag, String s) {
        boolean isGet;
        String method = BeginAnchor.getTokenValue(tag, NL_METHOD);
        // A form with no method attribute counts as GET, the HTML default.
        isGet = method == null || method.equalsIgnoreCase(NL_GET);
        if (isGet && linkChecker.findURLArguments(s) != -1) {
            return true;
        }
        return false;
    }

}
