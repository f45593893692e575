package webtool.form;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Collects the body of a form submission: url-encoded name=value pairs, or the parts of a
 * multipart/form-data body separated by the boundary. Each character stands for one byte of
 * the body (text of multipart parts is put in as its UTF-8 bytes).
 */
public class FormBuffer
{
    /** The boundary used for multipart bodies unless another one is set. */
    public static final String DEFAULT_BOUNDARY = "---------------------------7d1167f40270";
    private static final String NL_DASHES = "--";
    private static final String NL_CRLF = "\r\n";

    private final StringBuilder buffer;
    private String boundary = DEFAULT_BOUNDARY;
    private Charset charset = StandardCharsets.ISO_8859_1;

    public FormBuffer()
    {
        buffer = new StringBuilder();
    }

    /**
     * A buffer starting with data already collected, e.g. recorded post data.
     */
    public FormBuffer(String start)
    {
        buffer = new StringBuilder(start != null ? start : "");
    }

    public void append(String s)
    {
        buffer.append(s);
    }

    public int length()
    {
        return buffer.length();
    }

    public String getBoundary()
    {
        return boundary;
    }

    public void setBoundary(String boundary)
    {
        // A boundary line taken from a body starts with the two extra dashes.
        if (boundary.startsWith(NL_DASHES + NL_DASHES))
            boundary = boundary.substring(NL_DASHES.length());
        this.boundary = boundary;
    }

    /**
     * Starts a new part of a multipart body.
     */
    public void appendBoundary()
    {
        buffer.append(NL_DASHES).append(boundary).append(NL_CRLF);
    }

    /**
     * Ends a multipart body.
     */
    public void appendLastBoundary()
    {
        buffer.append(NL_DASHES).append(boundary).append(NL_DASHES).append(NL_CRLF);
    }

    public void setCharset(Charset charset)
    {
        this.charset = charset;
    }

    public String getString()
    {
        return buffer.toString();
    }

    public byte[] getBytes()
    {
        return buffer.toString().getBytes(charset);
    }

    public String toString()
    {
        return buffer.toString();
    }
}
