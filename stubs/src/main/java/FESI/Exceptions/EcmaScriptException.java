// Stand-in: replaces FESI.Exceptions.EcmaScriptException of the FESI EcmaScript interpreter
// (no registry serves it). Written from the callers; scripts run on Rhino (rhino:js).
package FESI.Exceptions;

import java.util.Vector;

/**
 * An error raised while parsing or running a script, or by Java code called from a script.
 * It may carry the source name and line of the script where it happened.
 */
public class EcmaScriptException extends Exception
{
    private final String rawMessage;

    private String sourceName;

    private int lineNumber = -1;

    private final Vector<String> scriptStack = new Vector<String>();

    public EcmaScriptException(String message)
    {
        super(message);
        rawMessage = message;
    }

    public EcmaScriptException(String message, Throwable cause)
    {
        super(message, cause);
        rawMessage = message;
    }

    /**
     * An error located in a script: sourceName may be null, line is -1 when unknown.
     */
    public EcmaScriptException(String message, String sourceName, int line)
    {
        this(message);
        setLocation(sourceName, line);
    }

    /** Records where in the script the error happened, and adds it to the script stack. */
    public void setLocation(String source, int line)
    {
        if (lineNumber < 0 && sourceName == null) {
            sourceName = source;
            lineNumber = line;
        }
        if (source != null || line >= 0) {
            scriptStack.addElement((source == null ? "<script>" : source) + ":" + line);
        }
    }

    /** The message without location details. */
    public String getRawMessage()
    {
        return rawMessage == null ? "" : rawMessage;
    }

    /** The message, followed by the source and line where known. */
    public String getMessage()
    {
        String msg = getRawMessage();
        if (msg.length() == 0 && getCause() != null) {
            msg = getCause().toString();
        }
        if (sourceName != null || lineNumber >= 0) {
            msg = msg + " (" + (sourceName == null ? "" : sourceName + ", ") + "line " + lineNumber + ")";
        }
        return msg;
    }

    /** The script line of the error, or -1 if unknown. */
    public int getLineNumber()
    {
        return lineNumber;
    }

    /** The name of the script source of the error, or null if unknown. */
    public String getSourceName()
    {
        return sourceName;
    }

    /** The script locations ("source:line") the error passed through, innermost first. */
    public Vector getStackTraceVector()
    {
        return new Vector<String>(scriptStack);
    }

    /** True if a script may catch this error with try/catch. */
    public boolean isCatchable()
    {
        return true;
    }
}
