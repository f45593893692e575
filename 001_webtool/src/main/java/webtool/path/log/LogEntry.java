package webtool.path.log;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One request read from a server log: who asked (ip), when (date), for
 * what (file, with its query), how it went (code, size) and where the user
 * came from (referrer). The entries of one user's visit form a tree: each
 * page holds the pages reached from it and the images, style sheets and
 * scripts it loaded (the subitems).
 */
class LogEntry
{
    private static final String NL_POST = "POST";
    private static final String NL_NONE = "-";
    private static final String NL_ROBOTS_TXT = "/robots.txt";
    private static final String NL_FAVICON = "/favicon.ico";

    /** Endings (lowercase) of files that a page loads rather than one a user asks for. */
    static final String[] subitemExt = {
        ".gif", ".jpg", ".jpeg", ".png", ".bmp", ".ico", ".css", ".js", ".swf", ".class"
    };

    /** The client address, as written in the log. */
    String ip;
    /** Time of the request, in ms. */
    long date;
    /** The method of the request (GET, POST, ...). */
    String method;
    /** The requested path, with its query ("/a.jsp?x=1"). */
    String file;
    /** The HTTP status code. */
    int code;
    /** The bytes sent, or -1 when the log has none. */
    long size;
    /** The referring URL as the log gives it, or null. */
    String referrer;
    /** Whether the log format records referrers at all. */
    boolean hasReferrers;
    String agent;
    /** Index of the log file (and site) the entry came from. */
    int id;

    /** The entries reached from this one, in order. */
    Vector children = new Vector();
    private LogEntry parent;
    /** The entry read before this one in the same path. */
    private LogEntry previous;

    private LogFileReader reader;

    // Delay before this request, from the request that led to it: smallest, sum and largest
    // over the equal paths merged into this one.
    private long minDelay = -1;
    private long maxDelay = -1;
    private long sumDelay = 0;
    private int delayCount = 0;

    /**
     * An entry from the fields an Apache log line parses into: 0 address, 3 date, 4 request line,
     * 5 status, 6 size, 7 referrer, 8 user agent.
     */
    LogEntry(Object[] fields, LogFileReader reader, int id)
    {
        this.reader = reader;
        this.id = id;
        ip = string(fields, 0);
        Object d = fields.length > 3 ? fields[3] : null;
        date = d instanceof Date ? ((Date)d).getTime() : 0;
        String request = string(fields, 4);
        if (request != null) {
            String[] parts = request.trim().split(" +");
            if (parts.length >= 2) {
                method = parts[0];
                file = parts[1];
            }
            else if (parts.length == 1 && parts[0].length() > 0)
                file = parts[0];
        }
        Object c = fields.length > 5 ? fields[5] : null;
        code = c instanceof Number ? ((Number)c).intValue() : parseInt(string(fields, 5));
        size = parseInt(string(fields, 6));
        hasReferrers = fields.length > 7;
        referrer = referrerPath(string(fields, 7));
        agent = string(fields, 8);
    }

    /**
     * An entry from separate values, as IIS logs give them.
     */
    LogEntry(String ip, long date, String method, String file, int code, long size,
             String referrer, boolean hasReferrers, String agent, LogFileReader reader, int id)
    {
        this.ip = ip;
        this.date = date;
        this.method = method;
        this.file = file;
        this.code = code;
        this.size = size;
        this.hasReferrers = hasReferrers;
        this.referrer = referrerPath(referrer);
        this.agent = agent;
        this.reader = reader;
        this.id = id;
    }

    private static String string(Object[] fields, int i)
    {
        if (i >= fields.length || fields[i] == null)
            return null;
        return fields[i].toString();
    }

    private static int parseInt(String s)
    {
        if (s == null)
            return -1;
        try {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Returns the referrer as written, or null for "-" and blanks. */
    private static String referrerPath(String ref)
    {
        if (ref == null)
            return null;
        ref = ref.trim();
        if (ref.length() == 0 || ref.equals(NL_NONE))
            return null;
        return ref;
    }

    /** Returns the path part of the referrer when it is a URL, the referrer itself otherwise. */
    private String getReferrerFile()
    {
        if (referrer == null)
            return null;
        int idx = referrer.indexOf("://");
        if (idx < 0)
            return referrer;
        int slash = referrer.indexOf('/', idx + 3);
        return slash < 0 ? "/" : referrer.substring(slash);
    }

    /** True when the entry is a request that a path can be built from, from an address not filtered out. */
    boolean isOk()
    {
        if (file == null || file.length() == 0 || date == 0)
            return false;
        return reader == null || reader.tool == null || reader.tool.accept(ip);
    }

    /** True for robots and icon requests, which take no part in a path. */
    boolean checkExt()
    {
        String f = getFilePath();
        return !f.equals(NL_ROBOTS_TXT) && !f.equals(NL_FAVICON);
    }

    /** The requested path without its query. */
    String getFilePath()
    {
        int q = file.indexOf('?');
        return q < 0 ? file : file.substring(0, q);
    }

    /** True for an image, style sheet, script and the like, which a page loads. */
    boolean isSubitem()
    {
        String f = getFilePath().toLowerCase();
        for (int i = 0; i < subitemExt.length; i++) {
            if (f.endsWith(subitemExt[i]))
                return true;
        }
        return false;
    }

    /**
     * Tells whether this entry continues the visit that last ended with the given entry (of
     * the same address): it must follow within the reader's longest delay, and a page must
     * be reached from a page of the visit, where the log has referrers.
     * When it does, last becomes this entry's previous one and sets its delay.
     */
    boolean isSamePath(LogEntry last)
    {
        if (last == null || last.id != id)
            return false;
        long delay = date - last.date;
        if (delay < 0 || delay > LogFileReader.maxDelay)
            return false;
        if (hasReferrers && !isSubitem()) {
            if (referrer == null || !refersTo(last))
                return false;
        }
        previous = last;
        setDelay(delay);
        return true;
    }

    /** True when the referrer names a page that the path ending with last asked for. */
    private boolean refersTo(LogEntry last)
    {
        String f = getReferrerFile();
        for (LogEntry e = last; e != null; e = e.previous) {
            if (e.file.equals(f))
                return true;
        }
        return false;
    }

    private void setDelay(long delay)
    {
        minDelay = delay;
        maxDelay = delay;
        sumDelay = delay;
        delayCount = 1;
    }

    /** Adds the delays of the matching entry of an equal path. */
    void addDelays(LogEntry other)
    {
        if (other.delayCount == 0)
            return;
        if (delayCount == 0) {
            minDelay = other.minDelay;
            maxDelay = other.maxDelay;
        }
        else {
            minDelay = Math.min(minDelay, other.minDelay);
            maxDelay = Math.max(maxDelay, other.maxDelay);
        }
        sumDelay += other.sumDelay;
        delayCount += other.delayCount;
    }

    /** The average time (ms) between the request that led here and this one, or 0 when unknown. */
    long getDelay()
    {
        return delayCount == 0 ? 0 : sumDelay / delayCount;
    }

    long getMinDelay()
    {
        return delayCount == 0 ? 0 : minDelay;
    }

    long getMaxDelay()
    {
        return delayCount == 0 ? 0 : maxDelay;
    }

    /** Returns {smallest, average, largest} delay in ms. */
    int[] getDelays()
    {
        return new int[] {(int)getMinDelay(), (int)getDelay(), (int)getMaxDelay()};
    }

    /** The entry this one was read after in its path, or null for the first one. */
    LogEntry getPrevious()
    {
        return previous;
    }

    /** The page of the path that this entry's referrer names, searched from the latest back. */
    LogEntry findReferrer()
    {
        String f = getReferrerFile();
        if (f == null)
            return null;
        for (LogEntry e = previous; e != null; e = e.previous) {
            if (!e.isSubitem() && e.file.equals(f))
                return e;
        }
        return null;
    }

    /** The time since the given entry, and makes it the base of this entry's delay. */
    void setDelayFrom(LogEntry from)
    {
        if (from != null && date >= from.date)
            setDelay(date - from.date);
    }

    boolean isPost()
    {
        return NL_POST.equalsIgnoreCase(method);
    }

    boolean isRedirect()
    {
        return code == 301 || code == 302 || code == 303 || code == 307;
    }

    /** For a redirect, the file the user was sent to: the next request of the path. */
    String getRedirect()
    {
        if (!isRedirect())
            return null;
        if (children.size() > 0)
            return ((LogEntry)children.elementAt(0)).file;
        return null;
    }

    /** The client address as a number, or the hash of the host name when it is no IPv4 address. */
    long getIp()
    {
        try {
            return IPFilter.parseIP(ip);
        }
        catch (NumberFormatException e) {
            return ip == null ? 0 : ip.hashCode();
        }
    }

    LogEntry getParent()
    {
        return parent;
    }

    /** Moves this entry under another entry, as its last child. */
    void setParent(LogEntry p)
    {
        if (parent != null)
            parent.children.removeElement(this);
        parent = p;
        if (p != null && !p.children.contains(this))
            p.children.addElement(this);
    }

    void removeFromParent()
    {
        if (parent != null)
            parent.children.removeElement(this);
        parent = null;
    }

    Enumeration getChildren()
    {
        return children.elements();
    }

    public String toString()
    {
        return ip + " " + new Date(date) + " " + method + " " + file + " " + code;
    }
}
