package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;

/**
 * An error made from an exception thrown while a tool ran. It keeps the exception's message,
 * class name and stack trace as text, so that it can be saved and read back.
 */
public class ExceptionError extends ErrorContext
{
    private static final String STR_EXCEPTIONS = WebtoolConstants.get("exceptions");
    private static final String NL_HELP = "exception.htm";
    private static final String NL_SEPARATOR = ": ";
    private static final byte VERSION = 1;

    /** The message of the exception, or its class name when it has none. */
    protected String message;
    /** The class name of the exception. */
    protected String exceptionClass;
    /** The stack trace, or an explicit detail. */
    protected String detail;
    /** The exception itself; not saved. */
    protected transient Throwable exception;

    /**
     * Constructor for deserialization.
     */
    public ExceptionError()
    {
    }

    public ExceptionError(Throwable t)
    {
        this(null, -1, t);
    }

    public ExceptionError(WebItemReference ref, Throwable t)
    {
        this(ref, -1, t);
    }

    public ExceptionError(WebItemReference ref, int line, Throwable t)
    {
        super(ref, new ErrorContextSourceRange(line), System.currentTimeMillis());
        exception = t;
        if (t != null) {
            exceptionClass = t.getClass().getName();
            message = t.getMessage();
            if (!StringUtil.hasContent(message))
                message = t.toString();
            detail = stackTrace(t);
        }
    }

    /**
     * An error for the exception, with a detail given by the caller instead of the stack trace.
     */
    public ExceptionError(Throwable t, String detail)
    {
        this(null, -1, t);
        if (detail != null)
            this.detail = detail;
    }

    private static String stackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * @return the exception, or null when this error was read back from a file
     */
    public Throwable getException()
    {
        return exception;
    }

    public String getExceptionClass()
    {
        return exceptionClass;
    }

    public String getMessage()
    {
        return message;
    }

    protected String getDetails()
    {
        return detail;
    }

    public int getID()
    {
        return EXCEPTION_ID;
    }

    public int compareTo(ErrorContext e)
    {
        if (!(e instanceof ExceptionError))
            return getID() - e.getID();
        return String.valueOf(toText()).compareTo(String.valueOf(((ExceptionError)e).toText()));
    }

    private String toText()
    {
        return exceptionClass + NL_SEPARATOR + message;
    }

    public String getHelp()
    {
        return NL_HELP;
    }

    public String getLabel()
    {
        return STR_EXCEPTIONS;
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        message = loader.readUTF(in);
        exceptionClass = loader.readUTF(in);
        detail = loader.readUTF(in);
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, message);
        scw.write(out, exceptionClass);
        scw.write(out, detail);
    }

    public void copyFrom(ErrorContext error)
    {
        ExceptionError other = (ExceptionError)error;
        message = other.message;
        exceptionClass = other.exceptionClass;
        detail = other.detail;
        exception = other.exception;
    }
}
