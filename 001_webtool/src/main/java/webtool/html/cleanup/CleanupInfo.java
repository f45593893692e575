/*
 * Records one informational note from HTML cleanup as an error-view entry with its message and
 * source location. It follows the same suppression and versioned persistence pattern as
 * CleanupError, differing in its ID, its label and in keeping the message exactly as given.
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

public class CleanupInfo
extends ErrorContext
implements StaticAnalysisError {
    private static final String STR_HTML_CLEANUP_INFORMATION=WebtoolConstants.get("html.cleanup.information");
    private static final byte VERSION=1;

    protected String msg;

    public CleanupInfo() {}
    
    public CleanupInfo(WebItemReference handle, ErrorContextSourceRange range, String msg) {
        super(handle, range,0); 
        // Stored as passed, with no default text, so a null message stays null.
        this.msg = msg;
    }
    
    public String getMessage() { return msg; }

    public int getID() { return CLEANUP_INFO_ID; }

    public int compareTo(ErrorContext e) {
        // Other entry types order by the difference of IDs; two infos order by message text.
        if(!(e instanceof CleanupInfo)) return getID() - e.getID();
        else {
            return msg.compareTo(((CleanupInfo)e).msg);
        }
    }

    public String getHelp() { 
        return null; 
    }
    
    public String getLabel() {
        return STR_HTML_CLEANUP_INFORMATION;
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
	
	protected void readExternal(ErrorContextLoader loader,SerializationInput in) throws IOException, ClassNotFoundException {
        // Version 1 is the only readable layout: base fields, then the message. Any other byte
        // throws UnsupportedVersion.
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
        // The version byte must be written before the base fields so readExternal can choose the
        // layout before reading anything else.
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, msg);
    }

    public void copyFrom(ErrorContext error) {
        // Copies just the message from another CleanupInfo; an argument of a different type fails
        // the cast.
        msg = ((CleanupInfo)error).msg;
    }
}
