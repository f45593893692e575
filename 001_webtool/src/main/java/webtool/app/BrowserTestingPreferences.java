/*
 * Holds browser-testing settings and persists them through the
 * SerializationOutput/SerializationInput stream. The settings are ports, wait times, per-kind
 * timeouts, binary-content filters and browser executable paths. writeOn frames the data with an
 * outer format version 1 and the runtime class name, then writeExternal writes a data version and
 * the fields. readFrom reverses that: it creates the named class reflectively, lets readExternal
 * read fields according to the stored data version, and then reattaches the transient parent
 * branch. The Firefox path is kept in step with the AjaxTestConfiguration tool whenever the
 * running app provides one.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.preferences.BrowserTestingPreferenceProvider;
import com.ellelia.tool.Tool;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.gui.welcome.AjaxTestConfiguration;

public class BrowserTestingPreferences implements Branch,BrowserTestingPreferenceProvider {

    /**
     * Data version written by writeExternal and the highest one readExternal accepts; adding a
     * persisted field means raising it, writing the field first in writeExternal and adding a
     * matching case at the top of the readExternal switch.
     */
    private static final int VERSION = 7;

    private int defaultProxyPort = 55555;
    private int defaultReadyWaitTime = 60000;
    private int defaultUserActionResponseWaitTime = 12000;
    private int firefoxCommunicatorPort = 12345;
	private int htmlContentFetchMode = 3;

    private boolean printDebugInfo = false;
    private boolean reportScriptingErrors = true;

    private String ffExecutablePath = DEFAULT_FF_EXECUTABLE_PATH;
    private String chromeExecutablePath = DEFAULT_CHROME_EXECUTABLE_PATH;
    private String ieExecutablePath = DEFAULT_IE_EXECUTABLE_PATH;

    private int pageLoadDelayTimeout = 60000;
    private int asyncRequestDelayTimeout = 20000;
    private int elementDelayTimeout = 20000;
    private int dialogDelayTimeout = 10000;
    private int httpTrafficDelayTimeout = 60000;
    /**
     * Null until set or loaded; only streams of version 6 and later carry these two strings.
     */
    private String allowableBinaryExtensions;
    private String allowableBinaryMimeTypes;

    /**
     * browserForRecording, recordingStartPageHistory and chromeExecutablePath are never written by
     * writeExternal, so a loaded instance keeps whatever its constructor gives them.
     */
    private String browserForRecording = "Internet Explorer";
    private String[] recordingStartPageHistory = {};

    /**
     * Not part of the stream; readFrom assigns it after readExternal, so a freshly loaded object
     * knows its parent only once readFrom returns.
     */
    private transient Branch parentBranch;

    /**
     * readFrom calls this no-argument constructor through newInstance, so any subclass stored by
     * class name needs an accessible one as well.
     */
    public BrowserTestingPreferences() {
        this(null);
    }

    public BrowserTestingPreferences(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }

    @Override
    public Branch getParentBranch() {
        return parentBranch;
    }

    @Override
    public int getDefaultProxyPort() {
        return defaultProxyPort;
    }

    public void setDefaultProxyPort(int port) {
        defaultProxyPort = port;
    }

    @Override
    public int getDefaultReadyWaitTime() {
        return defaultReadyWaitTime;
    }

    public void setDefaultReadyWaitTime(int time) {
        defaultReadyWaitTime = time;
    }

    @Override
    public int getDefaultUserActionResponseWaitTime() {
        return defaultUserActionResponseWaitTime;
    }

    @Override
    public void setDefaultUserActionResponseWaitTime(int time) {
        defaultUserActionResponseWaitTime = time;
    }

    @Override
    public int getFirefoxCommunicatorPort() {
        return firefoxCommunicatorPort;
    }

    public void setFirefoxCommunicatorPort(int port) {
        firefoxCommunicatorPort = port;
    }

	@Override
	public int getHtmlContentFetchMode() {
		return htmlContentFetchMode;
	}

	public void setHtmlContentFetchMode(int mode) {
		this.htmlContentFetchMode = mode;
	}

    @Override
    public boolean getPrintDebugInfo() {
        return printDebugInfo;
    }

    public void setPrintDebugInfo(boolean value) {
        printDebugInfo = value;
    }

    public void setReportScriptingErrors(boolean value) {
        this.reportScriptingErrors = value;
    }

    @Override
    public boolean getReportScriptingErrors() {
        return reportScriptingErrors;
    }

    public int getPageLoadDelayTimeout() {
        return pageLoadDelayTimeout;
    }

    public void setPageLoadDelayTimeout(int pageLoadDelayTimeout) {
        this.pageLoadDelayTimeout = pageLoadDelayTimeout;
    }

    public int getAsyncRequestDelayTimeout() {
        return asyncRequestDelayTimeout;
    }

    public void setAsyncRequestDelayTimeout(int asyncRequestDelayTimeout) {
        this.asyncRequestDelayTimeout = asyncRequestDelayTimeout;
    }

    public int getElementDelayTimeout() {
        return elementDelayTimeout;
    }

    public void setElementDelayTimeout(int elementDelayTimeout) {
        this.elementDelayTimeout = elementDelayTimeout;
    }

    public int getDialogDelayTimeout() {
        return dialogDelayTimeout;
    }

    public void setDialogDelayTimeout(int dialogDelayTimeout) {
        this.dialogDelayTimeout = dialogDelayTimeout;
    }

    public int getHttpTrafficDelayTimeout() {
        return httpTrafficDelayTimeout;
    }

    public void setHttpTrafficDelayTimeout(int httpTrafficDelayTimeout) {
        this.httpTrafficDelayTimeout = httpTrafficDelayTimeout;
    }

    public String getAllowableBinaryExtensions() {
        return allowableBinaryExtensions;
    }

    public void setAllowableBinaryExtensions(String extensions) {
        this.allowableBinaryExtensions = extensions;
    }

    public String getAllowableBinaryMimeTypes() {
        return allowableBinaryMimeTypes;
    }

    public void setAllowableBinaryMimeTypes(String mimeTypes) {
        this.allowableBinaryMimeTypes = mimeTypes;
    }

    public String getBrowserForRecording() {
        return browserForRecording;
    }

    public void setBrowserForRecording(String browser) {
        this.browserForRecording = browser;
    }
    
    /**
     * Returns the stored array itself, so a caller that modifies its elements changes these
     * preferences directly.
     */
    public String[] getRecordingStartPageHistory() {
        return recordingStartPageHistory;
    }
    
    public void setRecordingStartPageHistory(String[] urls) {
        this.recordingStartPageHistory = urls;
    }

    /**
     * Outer frame: format version 1, then the class name that readFrom instantiates, then the
     * overridable payload; readFrom rejects any outer version other than 1.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Fields go out newest first, so readExternal's fall-through switch, entered at the stored
     * version, reads exactly the fields that version had, in the same order. Each call passes the
     * same name and default as the matching read.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        FileUtil.writeUTF(out, ieExecutablePath, "ieExecutablePath");
        FileUtil.writeUTF(out, allowableBinaryExtensions, "allowableBinaryExtensions");
        FileUtil.writeUTF(out, allowableBinaryMimeTypes, "allowableBinaryMimeTypes");
        out.writeInt(pageLoadDelayTimeout, "pageLoadDelayTimeout", 60000);
        out.writeInt(asyncRequestDelayTimeout, "asyncRequestDelayTimeout", 20000);
        out.writeInt(elementDelayTimeout, "elementDelayTimeout", 20000);
        out.writeInt(dialogDelayTimeout, "dialogDelayTimeout", 10000);
        out.writeInt(httpTrafficDelayTimeout, "httpTrafficDelayTimeout", 60000);
        out.writeInt(htmlContentFetchMode, "htmlContentFetchMode", 3);
        FileUtil.writeUTF(out, ffExecutablePath, "ffExecutablePath", DEFAULT_FF_EXECUTABLE_PATH);
        out.writeBoolean(printDebugInfo, "printDebugInfo", false);
        out.writeInt(defaultProxyPort, "defaultProxyPort", 55555);
        out.writeInt(defaultReadyWaitTime, "defaultReadyWaitTime", 60000);
        out.writeInt(defaultUserActionResponseWaitTime, "defaultUserActionResponseWaitTime", 12000);
        out.writeInt(firefoxCommunicatorPort, "firefoxCommunicatorPort", 12345);
    }

    /**
     * Throws UnsupportedVersion for an outer version other than 1 and wraps instantiation and
     * access failures in IOException. ClassNotFoundException passes through, and a class name that
     * is not a BrowserTestingPreferences subtype fails with ClassCastException at the cast.
     */
    public static BrowserTestingPreferences readFrom(SerializationInput in, Branch root) throws IOException, ClassNotFoundException {
        in.startClass();
        final int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }
        final String name = in.readClassName();
        BrowserTestingPreferences prefs;
        try {
            Class<?> preferencesClass = Class.forName(name);
            prefs = (BrowserTestingPreferences) preferencesClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        prefs.readExternal(in);
        in.endClass();
        // readExternal does not restore parentBranch, so the root supplied by the caller is set
        // here.
        prefs.parentBranch = root;
        return prefs;
    }

    protected void readExternal(SerializationInput in) throws IOException {
        int version = in.readIntVersion();
        // Accepts only data versions 1 through VERSION; any other value, including 0, raises
        // UnsupportedVersion before any field is read.
        if (!(version >= 1 && version <= VERSION)) {
            throw new UnsupportedVersion(version);
        }
        // Cases fall through on purpose: entering at the stored version reads that version's
        // fields and then every older one. For example, a version 5 stream reads the five
        // timeouts, the fetch mode and the Firefox path, and skips the guarded version 4 and 3
        // reads. It then reads printDebugInfo and the four version 1 values, leaving the IE path
        // and binary filters at their current values.
        switch (version) {
            case 7:
                ieExecutablePath = FileUtil.readUTF(in, "ieExecutablePath", DEFAULT_IE_EXECUTABLE_PATH);
            case 6:
                allowableBinaryExtensions = FileUtil.readUTF(in, "allowableBinaryExtensions");
                allowableBinaryMimeTypes = FileUtil.readUTF(in, "allowableBinaryMimeTypes");
            case 5:
                pageLoadDelayTimeout = in.readInt("pageLoadDelayTimeout", 60000);
                asyncRequestDelayTimeout = in.readInt("asyncRequestDelayTimeout", 20000);
                elementDelayTimeout = in.readInt("elementDelayTimeout", 20000);
                dialogDelayTimeout = in.readInt("dialogDelayTimeout", 10000);
                httpTrafficDelayTimeout = in.readInt("httpTrafficDelayTimeout", 60000);
                htmlContentFetchMode = in.readInt("htmlContentFetchMode", 3);
                ffExecutablePath = FileUtil.readUTF(in, "ffExecutablePath", DEFAULT_FF_EXECUTABLE_PATH);
            case 4:
                // Versions 4 and 3 stored these values at a different position, so they are read
                // here only when the stream is exactly that version; a stream of version 5 or
                // newer has already read them above.
                if (version == 4) {
                    htmlContentFetchMode = in.readInt("htmlContentFetchMode", 3);
                    ffExecutablePath = FileUtil.readUTF(in, "ffExecutablePath", DEFAULT_FF_EXECUTABLE_PATH);               
                }
            case 3:
                if (version == 3) {
                    htmlContentFetchMode = in.readInt("htmlContentFetchMode", 3);
                }
            case 2:
                printDebugInfo = in.readBoolean("printDebugInfo", false);
            case 1:
                defaultProxyPort = in.readInt("defaultProxyPort", 55555);
                defaultReadyWaitTime = in.readInt("defaultReadyWaitTime", 60000);
                defaultUserActionResponseWaitTime = in.readInt("defaultUserActionResponseWaitTime", 12000);
                firefoxCommunicatorPort = in.readInt("firefoxCommunicatorPort", 12345);
            default:
                break;
        }
		// Streams older than version 4 always end with fetch mode 3, including version 3, whose
		// stored value is read only to keep the stream aligned.
		if (version < 4) {
			htmlContentFetchMode = 3;
		}
    }
    
	/**
	 * When the app and its AjaxTestConfiguration tool exist, the tool's executable overwrites the
	 * field before it is returned, so the field also holds the last value seen for the next
	 * writeExternal; otherwise the loaded or default field value is returned.
	 */
	public String getFirefoxExecutablePath() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			Tool tool = app.lookupTool(AjaxTestConfiguration.class);
			if (tool != null) {
				ffExecutablePath = ((AjaxTestConfiguration)tool).getBrowserExecutable();
			}
		}
		return ffExecutablePath;
	}

	/**
	 * Only the tool receives the value; the field picks it up on the next getFirefoxExecutablePath
	 * call, and without a running app or tool the value is dropped.
	 */
	public void setFirefoxExecutablePath(String value) {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			Tool tool = app.lookupTool(AjaxTestConfiguration.class);
			if (tool != null) {
				((AjaxTestConfiguration)tool).setBrowserExecutable(value);
			}
		}
	}

    public String getChromeExecutablePath() {
        return chromeExecutablePath;
    }
    
    public void setChromeExecutablePath(String value) {
        this.chromeExecutablePath = value;
    }

    @Override
    public String getInternetExplorerExecutablePath() {
        return ieExecutablePath;
    }

    public void setInternetExplorerExecutablePath(String value) {
        this.ieExecutablePath = value;
    }
}
