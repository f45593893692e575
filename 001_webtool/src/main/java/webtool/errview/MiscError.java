package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.site.FileReference;
import webtool.site.WebItemReference;
import webtool.tool.WebTool;

/**
 * A general error: a message, an optional detail that is appended to it, an optional longer
 * text shown by "View Details", and an optional help page.
 */
public class MiscError extends ErrorContext
{
    private static final String STR_MISC_ERRORS = WebtoolConstants.get("misc.errors");
    private static final String NL_DEFAULT_HELP = "miscerr.htm";
    private static final String NL_DETAIL_SEPARATOR = ": ";
    private static final byte VERSION = 1;

    /** The main message. */
    protected String message;
    /** A detail appended to the message, such as a file name or a value. */
    protected String detail;
    /** A longer description, shown in the details of the error. */
    protected String viewDetail;
    /** The help page, or null for the default one. */
    protected String help;

    /**
     * Constructor for deserialization.
     */
    public MiscError()
    {
    }

    public MiscError(WebItemReference ref, int line, String message, String detail, String help)
    {
        this(ref, line, message, detail, null, help);
    }

    public MiscError(WebItemReference ref, int line, String message, String detail,
                     String viewDetail, String help)
    {
        super(ref, new ErrorContextSourceRange(line), System.currentTimeMillis());
        this.message = message;
        this.detail = detail;
        this.viewDetail = viewDetail;
        this.help = help;
    }

    /**
     * An error with no line number.
     */
    public MiscError(WebItemReference ref, String message, String detail, String help)
    {
        this(ref, -1, message, detail, null, help);
    }

    /**
     * Creates a MiscError for any object naming where the error is: a WebItemReference, a
     * File, a ToolUsable or null.
     */
    public static MiscError create(Object specific, int line, String message, String detail,
                                   String help)
    {
        return create(specific, line, message, detail, null, help);
    }

    /**
     * Creates a MiscError with a detailed description, for any object naming where the error
     * is: a WebItemReference, a File, a ToolUsable or null.
     */
    public static MiscError create(Object specific, int line, String message, String detail,
                                   String viewDetail, String help)
    {
        return new MiscError(toReference(specific), line, message, detail, viewDetail, help);
    }

    /**
     * @return the reference for the object an error is about, or null
     */
    static WebItemReference toReference(Object specific)
    {
        if (specific instanceof File)
            return new FileReference((File)specific);
        if (specific instanceof ToolUsable)
            return WebTool.getWebItemReference((ToolUsable)specific);
        if (specific instanceof WebItemReference)
            return (WebItemReference)specific;
        return null;
    }

    /**
     * The message, followed by the detail when there is one.
     */
    public String getMessage()
    {
        if (message == null)
            return detail;
        if (StringUtil.hasContent(detail))
            return message + NL_DETAIL_SEPARATOR + detail;
        return message;
    }

    /**
     * @return the message without its detail
     */
    public String getPrimaryMessage()
    {
        return message;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getViewDetail()
    {
        return viewDetail;
    }

    protected String getDetails()
    {
        return viewDetail;
    }

    public int getID()
    {
        return MISCERROR_ID;
    }

    public int compareTo(ErrorContext e)
    {
        if (!(e instanceof MiscError))
            return getID() - e.getID();
        String a = getMessage();
        String b = e.getMessage();
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }

    public String getHelp()
    {
        return help != null ? help : NL_DEFAULT_HELP;
    }

    public String getLabel()
    {
        return message != null ? message : STR_MISC_ERRORS;
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        message = loader.readUTF(in);
        detail = loader.readUTF(in);
        viewDetail = loader.readUTF(in);
        help = loader.readUTF(in);
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, message);
        scw.write(out, detail);
        scw.write(out, viewDetail);
        scw.write(out, help);
    }

    public void copyFrom(ErrorContext error)
    {
        MiscError other = (MiscError)error;
        message = other.message;
        detail = other.detail;
        viewDetail = other.viewDetail;
        help = other.help;
    }
}
