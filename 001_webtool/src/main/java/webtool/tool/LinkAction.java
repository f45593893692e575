package webtool.tool;

import java.util.Locale;

import webtool.site.WebItem;

/**
 * Reads the link of one HTML tag for the {@link Localizer} and tells it how to rewrite the
 * link. A link to the page's own host is localized: it becomes a link relative to the page. A
 * site-relative link ("/dir/page.html") is generalized, the host being put in front of it,
 * unless the localizer keeps site-relative links. Any other link is left alone.
 */
public class LinkAction
{
    /** The attributes that hold links, in the order they are looked for. */
    private static final String[] NL_LINK_ATTRIBUTES = {
        "href", "src", "action", "background", "codebase", "data", "longdesc", "usemap", "cite",
    };

    private String link;
    private int index = -1;

    /**
     * Reads the tag's link and sets the localizer's transformation for it.
     *
     * @param localizer the localizer rewriting the page
     * @param page the page the tag is on
     * @param tag the whole tag, from "&lt;" to "&gt;"
     */
    public LinkAction(Localizer localizer, WebItem page, StringBuffer tag)
    {
        if (!findLink(tag.toString())) {
            return;
        }
        localizer.setOriginalLink(link, index);
        String host = localizer.host;
        if (host != null && link.toLowerCase(Locale.ENGLISH).startsWith(host.toLowerCase(Locale.ENGLISH))) {
            int offset = localizer.getOffset();
            String target = (offset <= link.length()) ? link.substring(offset) : "";
            localizer.setLink(true, relativize(page.getRelativePath(), target));
        } else if (link.startsWith("/") && !link.startsWith("//")) {
            if (!localizer.getKeepSRL()) {
                localizer.setGeneralize(true, null);
            }
        }
    }

    /**
     * @return the link found in the tag, or null
     */
    public String getLink()
    {
        return link;
    }

    /**
     * @return where the link starts in the tag, or -1
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Looks for the first link attribute of the tag and its value, quoted or not.
     */
    private boolean findLink(String tag)
    {
        String lower = tag.toLowerCase(Locale.ENGLISH);
        for (String attribute : NL_LINK_ATTRIBUTES) {
            int from = 0;
            while (true) {
                int at = lower.indexOf(attribute, from);
                if (at < 0) {
                    break;
                }
                from = at + attribute.length();
                // the attribute name must stand alone
                if (at > 0 && !Character.isWhitespace(lower.charAt(at - 1))) {
                    continue;
                }
                int i = from;
                while (i < lower.length() && Character.isWhitespace(lower.charAt(i))) {
                    i++;
                }
                if (i >= lower.length() || lower.charAt(i) != '=') {
                    continue;
                }
                i++;
                while (i < lower.length() && Character.isWhitespace(lower.charAt(i))) {
                    i++;
                }
                if (i >= tag.length()) {
                    return false;
                }
                char quote = tag.charAt(i);
                int start;
                int end;
                if (quote == '"' || quote == '\'') {
                    start = i + 1;
                    end = tag.indexOf(quote, start);
                } else {
                    start = i;
                    end = start;
                    while (end < tag.length() && !Character.isWhitespace(tag.charAt(end)) && tag.charAt(end) != '>') {
                        end++;
                    }
                }
                if (end < start) {
                    return false;
                }
                link = tag.substring(start, end);
                index = start;
                return link.length() > 0;
            }
        }
        return false;
    }

    /**
     * @return the path of the target relative to the directory of the page; both are paths
     *         below the site's root, "/"-separated
     */
    static String relativize(String pagePath, String targetPath)
    {
        String page = (pagePath == null) ? "" : pagePath.replace('\\', '/');
        String target = (targetPath == null) ? "" : targetPath;
        while (page.startsWith("/")) {
            page = page.substring(1);
        }
        while (target.startsWith("/")) {
            target = target.substring(1);
        }
        String[] pageDirs = page.split("/");
        String[] targetParts = target.split("/", -1);
        // The last segment of the page path is the page itself.
        int dirs = Math.max(0, pageDirs.length - 1);
        int common = 0;
        while (common < dirs && common < targetParts.length - 1 && pageDirs[common].equals(targetParts[common])) {
            common++;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = common; i < dirs; i++) {
            sb.append("../");
        }
        for (int i = common; i < targetParts.length; i++) {
            sb.append(targetParts[i]);
            if (i < targetParts.length - 1) {
                sb.append('/');
            }
        }
        return (sb.length() == 0) ? "./" : sb.toString();
    }
}
