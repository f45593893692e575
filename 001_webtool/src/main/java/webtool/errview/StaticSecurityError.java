package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * A violation of a security rule found by static analysis during a security test. It takes the
 * place, page and message of the rule error it was made from, and keeps the rule's title and
 * the kind of security test.
 */
public class StaticSecurityError extends ErrorContext implements SeverityProvider
{
    private static final String STR_SECURITY = WebtoolConstants.get("security");
    private static final byte VERSION = 1;

    protected String message;
    protected String ruleTitle;
    protected String severity;
    protected String testType;
    protected String help;

    public StaticSecurityError()
    {
    }

    /**
     * @param source the error found by the rule
     * @param ruleTitle the title of the rule
     * @param severity the severity of the rule, or null
     * @param testType the kind of security test that ran
     */
    public StaticSecurityError(ErrorContext source, String ruleTitle, String severity, String testType)
    {
        super(source);
        message = source.getMessage();
        help = source.getHelp();
        this.ruleTitle = ruleTitle;
        this.severity = severity;
        this.testType = testType;
        setFatal(source.isFatal());
    }

    public String getRuleTitle()
    {
        return ruleTitle;
    }

    public String getTestType()
    {
        return testType;
    }

    public String getSeverity()
    {
        return severity;
    }

    public String getMessage()
    {
        return message;
    }

    public int getID()
    {
        return SECURITYSTATICERROR_ID;
    }

    public int compareTo(ErrorContext e)
    {
        if (!(e instanceof StaticSecurityError))
            return getID() - e.getID();
        int diff = TestSorter.compareStrings(ruleTitle, ((StaticSecurityError)e).ruleTitle);
        if (diff != 0)
            return diff;
        return TestSorter.compareStrings(message, e.getMessage());
    }

    public String getHelp()
    {
        return help;
    }

    public String getLabel()
    {
        return ruleTitle != null ? ruleTitle : STR_SECURITY;
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        message = loader.readUTF(in);
        ruleTitle = loader.readUTF(in);
        severity = loader.readUTF(in);
        testType = loader.readUTF(in);
        help = loader.readUTF(in);
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, message);
        scw.write(out, ruleTitle);
        scw.write(out, severity);
        scw.write(out, testType);
        scw.write(out, help);
    }

    public void copyFrom(ErrorContext error)
    {
        StaticSecurityError other = (StaticSecurityError)error;
        message = other.message;
        ruleTitle = other.ruleTitle;
        severity = other.severity;
        testType = other.testType;
        help = other.help;
    }
}
