/*
 * Records one HTML cleanup failure as an error-view entry carrying a message, with its source
 * location held by the ErrorContext base. It supplies a fixed label and a single suppression
 * choice covering every violation with the same message, which it turns into an
 * HTMLCleanupSuppression. Persistence is versioned, so writeExternal and readExternal must keep
 * the same field order.
 */
package webtool.html.cleanup;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.StaticAnalysisError;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

public class CleanupError
extends ErrorContext
implements StaticAnalysisError {
    private static final String STR_UNABLE_CLEAN_FILE=WebtoolConstants.get("unable.to.clean.file");
    private static final String STR_HTML_CLEANUP_ERRORS=WebtoolConstants.get("html.cleanup.errors");
    private static final byte VERSION=1;

    protected String msg;

    public CleanupError() { }

    public CleanupError(WebItemReference handle, ErrorContextSourceRange range, String msg) {
        super(handle, range,0);
        // A null or empty message falls back to the generic unable-to-clean text, so msg is never
        // null after this constructor.
        if ((msg == null) || (msg.length() == 0)) {
            msg=STR_UNABLE_CLEAN_FILE;
        }
        this.msg = msg;
    }
    
    public String getMessage() {
        return msg;
    }

    public int getID() {
        return CLEANUP_ERROR_ID;
    }

    public int compareTo(ErrorContext e) {
        // Entries of other types sort by the difference of their IDs; two cleanup errors sort
        // alphabetically by message via String.compareTo.
        if(!(e instanceof CleanupError)) return getID() - e.getID();
        else {
            return msg.compareTo(((CleanupError)e).msg);
        }
    }

    public String getHelp() {
        return null;
    }
    
    public String getLabel() {
        return STR_HTML_CLEANUP_ERRORS;
    }
    
    public JRadioButton[] getSpecificSuppressions() {
        JRadioButton[] b = new JRadioButton[1];
        b[0] = new JRadioButton(WebtoolConstants.get("all.violations.with.compound", getMessage()));
        b[0].setMnemonic('i');
        return b;
    }

    public Suppression createSuppression(int suppressWhat) {
        return new HTMLCleanupSuppression(this,suppressWhat);
    }
    
	//VERSION 1:
	protected void readExternal(ErrorContextLoader loader,
		SerializationInput in) throws IOException, ClassNotFoundException
    {
        // The version byte is read first, then the base fields, then the message, matching the
        // order written by writeExternal.
        byte version = in.readByteVersion();
        switch (version) {
        case 1:
          super.readExternal(loader,in);
	        msg=loader.readUTF(in);
	        break;
	      default:
	        throw new UnsupportedVersion(version);
	      }
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out,scw);
        scw.write(out, msg);
    }

    public void copyFrom(ErrorContext error) {
        // Only the message is copied; the argument must be a CleanupError or the cast throws
        // ClassCastException.
        msg=((CleanupError)error).msg;
    }
}
