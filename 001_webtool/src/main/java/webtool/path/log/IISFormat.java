/*
 * Reads and writes lines of the W3C extended log format, in which whitespace-separated values
 * follow the column order named by the latest "#Fields:" line. The constructor sets that order,
 * and split resets it whenever such a header reappears. Each value is looked up by its column
 * name, ignoring case, so a missing column yields null. parse builds a LogEntry from the date and
 * time (read as UTC), the stem plus query, status, bytes, referrer and user agent; format writes
 * an entry back in the current column order, with "-" for absent values.
 */
package webtool.path.log;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The W3C extended log format that IIS writes: a "#Fields:" line names the
 * space-separated columns of the lines below it. Dates and times are in
 * UTC.
 */
class IISFormat extends Format
{
    private static final String NL_FIELDS = "#Fields:";
    private static final String NL_DATE = "date";
    private static final String NL_TIME = "time";
    private static final String NL_CLIENT_IP = "c-ip";
    private static final String NL_METHOD = "cs-method";
    private static final String NL_URI_STEM = "cs-uri-stem";
    private static final String NL_URI_QUERY = "cs-uri-query";
    private static final String NL_STATUS = "sc-status";
    private static final String NL_BYTES = "sc-bytes";
    private static final String NL_REFERER = "cs(Referer)";
    private static final String NL_USER_AGENT = "cs(User-Agent)";
    private static final String NL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String NL_NONE = "-";

    private final LogFileReader reader;
    /**
     * Column names in header order; a data line must hold exactly this many values.
     */
    private String[] fields = new String[0];
    private final SimpleDateFormat dateFormat;

    /**
     * @param fieldsLine the "#Fields:" line of the log
     */
    IISFormat(String fieldsLine, LogFileReader reader)
    {
        this.reader = reader;
        dateFormat = new SimpleDateFormat(NL_DATE_FORMAT);
        // Dates are read and written in UTC, whatever the default time zone of the JVM is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setFields(fieldsLine);
    }

    private void setFields(String fieldsLine)
    {
        // "#Fields: date time c-ip" gives {"date", "time", "c-ip"}; a line without the prefix is
        // taken as a bare list of names.
        String s = fieldsLine.startsWith(NL_FIELDS) ? fieldsLine.substring(NL_FIELDS.length()) : fieldsLine;
        StringTokenizer st = new StringTokenizer(s);
        Vector v = new Vector();
        while (st.hasMoreTokens())
            v.addElement(st.nextToken());
        fields = new String[v.size()];
        v.copyInto(fields);
    }

    /** The pattern of the dates this format reads. */
    String getDateFormat()
    {
        return NL_DATE_FORMAT;
    }

    private int indexOf(String name)
    {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    /**
     * Splits a line into its values; a "#Fields:" line (logs restarted by the server repeat
     * it) replaces the columns instead.
     */
    private String[] split(String line) throws ParseException
    {
        // Empty lines, any '#' directive and lines of the wrong width all throw ParseException at
        // offset 0, so callers skip them alike; a "#Fields:" line still updates the columns before
        // it throws.
        if (line == null || line.length() == 0)
            throw new ParseException(String.valueOf(line), 0);
        if (line.startsWith("#")) {
            if (line.startsWith(NL_FIELDS))
                setFields(line);
            throw new ParseException(line, 0);
        }
        StringTokenizer st = new StringTokenizer(line);
        String[] values = new String[st.countTokens()];
        for (int i = 0; i < values.length; i++)
            values[i] = st.nextToken();
        // Values cannot contain spaces, because spaces separate the values; this is why the user
        // agent is handled with '+' in place of spaces.
        if (values.length != fields.length)
            throw new ParseException(line, 0);
        return values;
    }

    private static String value(String[] values, int idx)
    {
        // A missing column (index -1) and a "-" value both give null.
        if (idx < 0 || values[idx].equals(NL_NONE))
            return null;
        return values[idx];
    }

    private Date getDate(String[] values, String line) throws ParseException
    {
        String date = value(values, indexOf(NL_DATE));
        String time = value(values, indexOf(NL_TIME));
        if (date == null || time == null)
            throw new ParseException(line, 0);
        // SimpleDateFormat keeps mutable state, so parsing and formatting lock the shared
        // instance.
        synchronized (dateFormat) {
            return dateFormat.parse(date + " " + time);
        }
    }

    /** The time of a log line. */
    Date getDate(String line) throws ParseException
    {
        return getDate(split(line), line);
    }

    /**
     * Reads a log line into an entry.
     * @param id index of the log file the line came from
     */
    LogEntry parse(String line, int id) throws ParseException
    {
        String[] values = split(line);
        Date date = getDate(values, line);
        // The stem is required; stem "/a.asp" with query "x=1" becomes file "/a.asp?x=1".
        String file = value(values, indexOf(NL_URI_STEM));
        if (file == null)
            throw new ParseException(line, 0);
        String query = value(values, indexOf(NL_URI_QUERY));
        if (query != null)
            file = file + "?" + query;
        // -1 marks an absent status or byte count, while a value that is not a number rejects the
        // whole line.
        int code = -1;
        long size = -1;
        try {
            String s = value(values, indexOf(NL_STATUS));
            if (s != null)
                code = Integer.parseInt(s);
            s = value(values, indexOf(NL_BYTES));
            if (s != null)
                size = Long.parseLong(s);
        }
        catch (NumberFormatException e) {
            throw new ParseException(line, 0);
        }
        String agent = value(values, indexOf(NL_USER_AGENT));
        if (agent != null)
            agent = agent.replace('+', ' ');
        // hasReferrers depends only on whether the header names a referrer column, so it is true
        // even when this line's value is "-".
        return new LogEntry(value(values, indexOf(NL_CLIENT_IP)), date.getTime(),
                            value(values, indexOf(NL_METHOD)), file, code, size,
                            value(values, indexOf(NL_REFERER)), indexOf(NL_REFERER) >= 0,
                            agent, reader, id);
    }

    /** Writes an entry as a line of this format. */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        if (!(obj instanceof LogEntry))
            throw new IllegalArgumentException(String.valueOf(obj));
        LogEntry e = (LogEntry)obj;
        String stamp;
        synchronized (dateFormat) {
            stamp = dateFormat.format(new Date(e.date));
        }
        // Splits the file at its first '?': "/a.asp?x=1" writes stem "/a.asp" and query "x=1";
        // without a '?' the query is written as "-".
        int q = e.file.indexOf('?');
        for (int i = 0; i < fields.length; i++) {
            if (i > 0)
                toAppendTo.append(' ');
            String f = fields[i];
            String v = null;
            // The stamp has the form "yyyy-MM-dd HH:mm:ss", so the date column takes the text
            // before its space and the time column the text after it.
            if (f.equalsIgnoreCase(NL_DATE))
                v = stamp.substring(0, stamp.indexOf(' '));
            else if (f.equalsIgnoreCase(NL_TIME))
                v = stamp.substring(stamp.indexOf(' ') + 1);
            else if (f.equalsIgnoreCase(NL_CLIENT_IP))
                v = e.ip;
            else if (f.equalsIgnoreCase(NL_METHOD))
                v = e.method;
            else if (f.equalsIgnoreCase(NL_URI_STEM))
                v = q < 0 ? e.file : e.file.substring(0, q);
            else if (f.equalsIgnoreCase(NL_URI_QUERY))
                v = q < 0 ? null : e.file.substring(q + 1);
            else if (f.equalsIgnoreCase(NL_STATUS))
                v = Integer.toString(e.code);
            else if (f.equalsIgnoreCase(NL_BYTES))
                v = e.size < 0 ? null : Long.toString(e.size);
            else if (f.equalsIgnoreCase(NL_REFERER))
                v = e.referrer;
            else if (f.equalsIgnoreCase(NL_USER_AGENT))
                v = e.agent == null ? null : e.agent.replace(' ', '+');
            // Columns that no branch above handles are written as "-".
            toAppendTo.append(v == null ? NL_NONE : v);
        }
        return toAppendTo;
    }

    /** Reads the rest of the line from pos into an entry; on failure pos shows the error. */
    public Object parseObject(String source, ParsePosition pos)
    {
        // Takes the text from pos up to the next newline or the end. On success pos is left at
        // that newline, not past it, and the entry gets file index 0; on failure the error index
        // is the starting position.
        int start = pos.getIndex();
        int end = source.indexOf('\n', start);
        if (end < 0)
            end = source.length();
        try {
            LogEntry e = parse(source.substring(start, end).trim(), 0);
            pos.setIndex(end);
            return e;
        }
        catch (ParseException pe) {
            pos.setErrorIndex(start);
            return null;
        }
    }
}
