/*
 * Holds miscellaneous application preferences behind getters and setters and saves them in a
 * versioned format. readFrom reads an outer version and a class name, builds the instance by
 * reflection, attaches the parent branch and calls readExternal, which accepts any stored layout
 * from 1 to VERSION. writeOn and writeExternal always write the newest layout in the same field
 * order. apply pushes four values into static fields of other classes, so those settings take
 * effect only after it runs.
 */
package webtool.app;

import com.ellelia.html.HTMLDataReader;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;

import webtool.path.PathWalker;
import webtool.site.WebSitePublisher;
import webtool.tool.OrphanFinder;

public class MiscPreferences implements Branch, MiscPreferenceProvider
{
  /**
   * Layout version written by writeExternal; readExternal accepts 1 through this value, so a new
   * field needs this raised and a matching case added at the top of the switch.
   */
  static final private int VERSION = 15;
  static final private int DEFAULT_DEFAULT_MAX_DEPTH = 3;
  static final private int DEFAULT_PROCESS_INCLUDES = 0;
  static final private int DEFAULT_SCRIPT_ITEMS_LIMIT = 100;
  /**
   * Not written by writeExternal; readFrom sets it from its argument.
   */
  private transient Branch parentBranch;
  static final private int DEFAULT_SIMULATE_JS_EVENTS = 2;
  /**
   * Stored only from layout version 15 on; setMaxFileSize keeps it positive.
   */
  private int _maxFileSize = 20;
  private XMLPreferences xmlPreferences = new XMLPreferences();
  private boolean reportDuplicateErrors = false;
  private boolean recordAllTraffic = true;
  private boolean showToolDescriptions = true;
  private boolean runStaticAnalysis = true;
  private ShowDialogPreferences showDialogPreferences = new ShowDialogPreferences(this);
  private boolean repair = false;
  private boolean defaultPagesAreAnchors = false;
  private boolean showBrowserExtensionWarning = true;
  private final BeautifyPreferences beautifyPrefs = new BeautifyPreferences();
  private RelativeLocation jsTestLocation;
  private boolean sendURLAsUTF8 = false;
  private String characterEncoding = null;
  private boolean defaultEncoding = true;
  private boolean defaultFileBackup;
  private boolean defaultTomcatOn = false;
  private int loadingDepth = -1;
  private boolean loadJavaScript = true;
  private int simulateJavaScriptEvents = DEFAULT_SIMULATE_JS_EVENTS;
  private int processIncludes = DEFAULT_PROCESS_INCLUDES;
  private boolean flagNoScriptItemsLimit = false;
  private int totalScriptItemsLimit = DEFAULT_SCRIPT_ITEMS_LIMIT;
  private int defaultMaxDepth = DEFAULT_DEFAULT_MAX_DEPTH;
  private boolean oneFTPLog = true;
  private boolean debugFTP = true;

  @Override
  public Branch getParentBranch() { return parentBranch; }
  public void setParentBranch(Branch parent) { parentBranch = parent; }

  public boolean useSendURLAsUTF8() { return sendURLAsUTF8; }
  public void setSendURLAsUTF8(boolean utf8) { sendURLAsUTF8 = utf8; }

  public String getCharacterEncoding() { return characterEncoding; }
  @Override
  public void setCharacterEncoding(String encoding) { characterEncoding = encoding; }

  public boolean useDefaultEncoding() { return defaultEncoding; }
  @Override
  public void setDefaultEncoding(boolean defaultEncoding) { this.defaultEncoding = defaultEncoding; }

  @Override
  public int getLoadingDepth() { return loadingDepth; }
  @Override
  public void setLoadingDepth(int depth) { loadingDepth = depth; }

  public void setSimulateJavaScriptEvents(int sim) {  simulateJavaScriptEvents = sim; }
  /**
   * Reports 0 whenever JavaScript loading is off, but keeps the stored value: stored 2 with
   * loadJavaScript false gives 0, and 2 again after setLoadJavaScript(true).
   */
  public int getSimulateJavaScriptEvents() {
      if (! loadJavaScript) {
          return 0;
      }
      else {
          return simulateJavaScriptEvents;
      }
  }

  public void setLoadJavaScript(boolean b) { loadJavaScript = b; }
  public boolean getLoadJavaScript() { return loadJavaScript; }

  public boolean getFlagNoScriptItemsLimit() { return flagNoScriptItemsLimit; }
  public void setFlagNoScriptItemsLimit(boolean b) { flagNoScriptItemsLimit = b; }

  public int getTotalScriptItemsLimit() { return totalScriptItemsLimit; }
  public void setTotalScriptItemsLimit(int limit) { totalScriptItemsLimit = limit; }

  public void setDefaultMaxDepth(int depth) { defaultMaxDepth = depth; }
  public void setProcessIncludes(int value) { processIncludes = value; }

  public boolean getDebugFTP() { return debugFTP; }
  public boolean getOneFTPLog() { return oneFTPLog; }
  public void setDebugFTP(boolean b) { debugFTP = b; }
  public void setOneFTPLog(boolean b) { oneFTPLog = b; }

  /**
   * Folds the two FTP flags into one code: 0 when debugging is off (oneFTPLog is then ignored), 1
   * for debugging with a single log, 2 for debugging with oneFTPLog false.
   */
  public int getFTPLogState()
  {
    if (! getDebugFTP())
    {
      return 0;
    }
    else if (getOneFTPLog())
    {
      return 1;
    }
    else
      return 2;
  }

  public boolean getDefaultTomcatOn() { return defaultTomcatOn; }
  public void setDefaultTomcatOn(boolean aBool) { defaultTomcatOn = aBool; }

  public void setJsTestLocation(RelativeLocation loc) { jsTestLocation = loc; }
  @Override
  public RelativeLocation getJsTestLocation() { return jsTestLocation; }

  public ShowDialogPreferences getShowDialogPreferences() { return showDialogPreferences; }
  public XMLPreferences getXMLPreferences() { return xmlPreferences; }
  public BeautifyPreferences getBeautifyPreferences() { return beautifyPrefs; }
  @Override
  public boolean getShowBrowserExtensionWarning() { return showBrowserExtensionWarning; }
  @Override
  public void setShowBrowserExtensionWarning(boolean b) { showBrowserExtensionWarning = b; }
  public void setDefaultPagesAreAnchors(boolean b) { defaultPagesAreAnchors = b; }
  public void setRepair(boolean b) { repair = b; }
  @Override
  public void setRunStaticAnalysis(boolean b) { runStaticAnalysis = b; }
  @Override
  public boolean getRunStaticAnalysis() { return runStaticAnalysis; }
  public void setShowToolDescriptions(boolean b) { showToolDescriptions = b; }
  @Override
  public boolean getShowToolDescriptions() {
    // Tool descriptions are shown only in SOAtest, and only if enabled
    if (WebtoolApp.isSOAtest() && showToolDescriptions) {
      return true;
    }

    return false;
  }

  @Override
  public boolean getRecordAllTraffic() { return recordAllTraffic; }

  public void setRecordAllTraffic(boolean rst) { recordAllTraffic = rst; }

  @Override
  public boolean getReportDuplicateErrors() { return reportDuplicateErrors; }

  public void setReportDuplicateErrors(boolean reportDuplicateErrors) { this.reportDuplicateErrors = reportDuplicateErrors; }

  /**
   * The setters only change this object, so their effect on PathWalker, HTMLDataReader,
   * OrphanFinder and WebSitePublisher waits until this runs, and the copied values then hold
   * process-wide rather than per instance.
   */
  public void apply()
  {
    PathWalker.DefaultMaxDepth = defaultMaxDepth;
    HTMLDataReader.processIncludes = processIncludes;
    OrphanFinder.defaultPagesAreAnchors = defaultPagesAreAnchors;
    WebSitePublisher.repair = repair;
  }

  /**
   * Reads the wrapper written by writeOn: start marker, outer version, class name, the fields, end
   * marker.
   */
  static public MiscPreferences readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    int tver = in.readIntVersion();
    // Only outer version 1 is known, matching the value writeOn writes.
    if (tver != 1) {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    MiscPreferences miscPreferences;
    try {
      // The stored class is built with its no-argument constructor, so a stored subclass comes
      // back as that subclass; an unknown name raises ClassNotFoundException from this method, and
      // a class that is not a MiscPreferences fails the cast with ClassCastException.
      Class miscPreferencesClass = Class.forName(name);
      miscPreferences = (MiscPreferences)miscPreferencesClass.newInstance();
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    // The parent is attached before readExternal runs, so the branch already has it when nested
    // readers receive this.
    miscPreferences.setParentBranch(parent);
    miscPreferences.readExternal(in);
    in.endClass();
    return miscPreferences;
  }

  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // This byte version is separate from the outer int version and selects which fields the stream
    // holds.
    byte version = in.readByteVersion();
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }
    // Cases fall through: the stored version's case and every case below it run, so a version 9
    // stream reads showDialogPreferences, repair, defaultPagesAreAnchors,
    // showBrowserExtensionWarning, the beautify settings and the jsTestLocation flag, while fields
    // from versions 10 to 15 keep their initial values. Versions 6 and 3 read nothing here and
    // share the next case.
    switch (version)
    {
      case 15:
          _maxFileSize = in.readInt("maxFileSize", 20);
      case 14:
        xmlPreferences = XMLPreferences.readFrom(in);
      case 13:
        reportDuplicateErrors = in.readBoolean("reportDuplicateErrors");
      case 12:
         recordAllTraffic = in.readBoolean("recordAllTraffic", true);
      case 11:
        showToolDescriptions = in.readBoolean("showToolDescriptions", true);
      case 10:
        runStaticAnalysis = in.readBoolean("runStaticAnalysis", true);
      case 9:
        showDialogPreferences = ShowDialogPreferences.readFrom(in, this);
      case 8:
        repair = in.readBoolean("repair");
      case 7:
        defaultPagesAreAnchors = in.readBoolean("defaultPagesAreAnchors");
      case 6:
      case 5:
        showBrowserExtensionWarning = in.readBoolean("showBrowserExtensionWarning", true);
      case 4:
        beautifyPrefs.readExternal(in);
      case 3:
      case 2:
        // A presence flag precedes the location; when it is false nothing more is read and
        // jsTestLocation keeps its current value.
        if (in.readBoolean("jsTestLocation")) {
          jsTestLocation = RelativeLocation.readFrom(in, this);
        }
      case 1:
        //OK
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    // These fields exist in every version and follow the version-specific block, so their order
    // must match writeExternal.
    sendURLAsUTF8 = in.readBoolean("sendURLAsUTF8");
    characterEncoding = in.readString("characterEncoding");
    defaultEncoding = in.readBoolean("defaultEncoding", true);
    // Older versions stored a preference that is read and discarded
    if (version < 3) in.readBoolean("defaultKeepAlive");
    defaultFileBackup = in.readBoolean("defaultFileBackup");
    defaultTomcatOn = in.readBoolean("defaultTomcatOn");
    loadingDepth = in.readInt("loadingDepth", -1);
    processIncludes  = in.readInt("processIncludes", DEFAULT_PROCESS_INCLUDES);
    simulateJavaScriptEvents = in.readInt("simulateJavaScriptEvents", DEFAULT_SIMULATE_JS_EVENTS);
    loadJavaScript = in.readBoolean("loadJavaScript", true);
    flagNoScriptItemsLimit = in.readBoolean("flagNoScriptItemsLimit");
    totalScriptItemsLimit = in.readInt("totalScriptItemsLimit", DEFAULT_SCRIPT_ITEMS_LIMIT);
    defaultMaxDepth = in.readInt("defaultMaxDepth", DEFAULT_DEFAULT_MAX_DEPTH);
    // Streams before version 6 hold three extra booleans, one before oneFTPLog, one before
    // debugFTP and one after it; they are read and dropped to keep the stream position aligned.
    if (version < 6) in.readBoolean("");
    oneFTPLog = in.readBoolean("oneFTPLog", true);
    if (version < 6) in.readBoolean("");
    debugFTP = in.readBoolean("debugFTP", true);
    if (version < 6) in.readBoolean("");
  }

  /**
   * Writes the wrapper readFrom expects: start marker, outer version 1, class name, then the
   * fields.
   */
  public void writeOn(SerializationOutput out)
    throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Writes the fields in exactly the order a version 15 stream is read: the version-specific
    // block from newest to oldest, then the fields common to all versions.
    out.writeByteVersion((byte)VERSION);
    out.writeInt(_maxFileSize, "maxFileSize", 20);
    xmlPreferences.writeOn(out);
    out.writeBoolean(reportDuplicateErrors, "reportDuplicateErrors");
    out.writeBoolean(recordAllTraffic, "recordAllTraffic", true);
    out.writeBoolean(showToolDescriptions, "showToolDescriptions", true);
    out.writeBoolean(runStaticAnalysis, "runStaticAnalysis", true);
    showDialogPreferences.writeOn(out);
    out.writeBoolean(repair, "repair");
    out.writeBoolean(defaultPagesAreAnchors, "defaultPagesAreAnchors");
    out.writeBoolean(showBrowserExtensionWarning, "showBrowserExtensionWarning", true);
    beautifyPrefs.writeExternal(out);
    // Writes false alone for a missing location, or true followed by the location, matching the
    // flag check on read.
    if (jsTestLocation == null) {
      out.writeBoolean(false, "jsTestLocation");
    }
    else {
      out.writeBoolean(true, "jsTestLocation");
      jsTestLocation.writeOn(out);
    }
    out.writeBoolean(sendURLAsUTF8, "sendURLAsUTF8");
    out.writeString(characterEncoding, "characterEncoding");
    out.writeBoolean(defaultEncoding, "defaultEncoding", true);
    out.writeBoolean(defaultFileBackup, "defaultFileBackup");
    out.writeBoolean(defaultTomcatOn, "defaultTomcatOn");
    out.writeInt(loadingDepth, "loadingDepth", -1);
    out.writeInt(processIncludes, "processIncludes", DEFAULT_PROCESS_INCLUDES);
    out.writeInt(simulateJavaScriptEvents, "simulateJavaScriptEvents", DEFAULT_SIMULATE_JS_EVENTS);
    out.writeBoolean(loadJavaScript, "loadJavaScript", true);
    out.writeBoolean(flagNoScriptItemsLimit, "flagNoScriptItemsLimit");
    out.writeInt(totalScriptItemsLimit, "totalScriptItemsLimit", DEFAULT_SCRIPT_ITEMS_LIMIT);
    out.writeInt(defaultMaxDepth, "defaultMaxDepth", DEFAULT_DEFAULT_MAX_DEPTH);
    out.writeBoolean(oneFTPLog, "oneFTPLog", true);

    out.writeBoolean(debugFTP, "debugFTP", true);
  }

  /**
   * These members return fixed values and ignore their arguments; nothing they take is stored or
   * written.
   */
  public int getNewTestWizardComboIndex() { return 0; }
  public List getNewTestWizardExpandedFolderNames() { return null; }
  public void setNewTestWizardComboIndex(int index) { }
  public void setNewTestWizardExpandedFolderNames(List names) { }

  public long getTimeout() {return 0;}
  public void setTimeout(long timeout) {}

    /**
     * Returns the format to use for saving files.
     * @return format to use
     */
    @Override
    public int getTestFileFormat() { return 0; }
    public void setTestFileFormat(int format) {  }


    /**
     * @return max file size to process
     */
    @Override
    public int getMaxFileSize() { return _maxFileSize; }
    /**
     * Zero or negative sizes are ignored, leaving the previous value in place.
     */
    public void setMaxFileSize(int size) { if (size > 0) _maxFileSize = size; }

  /**
   * @return the default value for file backup
   */
  @Override
  public boolean getDefaultFileBackup() { return defaultFileBackup; }
  public void setDefaultFileBackup(boolean backup) { defaultFileBackup = backup; }
}
