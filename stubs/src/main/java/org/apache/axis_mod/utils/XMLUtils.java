// Stand-in: replaces org.apache.axis_mod.utils.XMLUtils (a renamed copy of Apache Axis 1.x,
// which no registry serves). Only the member the project calls; written from the caller.
package org.apache.axis_mod.utils;

/**
 * XML text helpers.
 */
public final class XMLUtils
{
    private XMLUtils()
    {
    }

    /**
     * The text with the XML special characters replaced by entity references (&amp;amp;
     * &amp;lt; &amp;gt; &amp;quot; &amp;apos;) and other control characters than tab, line
     * feed and carriage return by character references, so it can stand in element content or
     * an attribute value. null gives null.
     */
    public static String xmlEncodeString(String orig)
    {
        if (orig == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(orig.length() + 16);
        for (int i = 0; i < orig.length(); i++) {
            char c = orig.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
