/*
 * Groups a URL with its page, base item, source location, line, offsets and timestamp in
 * package-visible fields.
 */
package webtool.linktool;

import webtool.site.Location;
import webtool.site.StaticItem;
import webtool.site.WebItem;

class DeferredVerification
{
    String url;
    WebItem page;
    StaticItem base;
    Location source;
    int line, start, end, offset;
    long timestamp;

    /**
     * Stores each argument unchanged; s sets source, while s1 sets start.
     */
    DeferredVerification(String u, WebItem p, StaticItem b, Location s,
            int ln, int s1, int e, int o, long t)
    {
        url = u;
        page = p;
        base = b;
        source = s;
        line = ln;
        start = s1;
        end = e;
        offset = o;
        timestamp = t;
    }
}
