/*
 * Holds browser-testing settings in plain instance fields that the constructor fills with fixed
 * starting values and that only the matching setters change afterwards. Each getter returns its
 * field exactly as stored, and each setter overwrites it without checking range or null, so a port
 * or timeout of zero or below is kept as given. Nothing else in the class writes the fields, so a
 * value read after a setter call is the value that call passed in.
 */
package com.ellelia.preferences;

/**
 * Default implementation of the browser testing preferences.
 * 
 */
public class DefaultBrowserTestingPreferenceProvider implements BrowserTestingPreferenceProvider {

  private int defaultProxyPort;

  private int defaultReadyWaitTime;

  private int defaultUserActionResponseWaitTime;

  private int firefoxCommunicatorPort;

  private int htmlContentFetchMode;

  private boolean printDebugInfo;

  private boolean reportScriptingErrors;

  private String ffExecutablePath;

  private String chromeExecutablePath;

  private String ieExecutablePath;

  private int pageLoadDelayTimeout;

  private int asyncRequestDelayTimeout;

  private int elementDelayTimeout;

  private int dialogDelayTimeout;

  private int httpTrafficDelayTimeout;

  /**
   * Not set by the constructor, like allowableBinaryMimeTypes and recordingStartPageHistory, so
   * all three read as null until their setters are called.
   */
  private String allowableBinaryExtensions;

  private String allowableBinaryMimeTypes;

  private String browserForRecording;

  /**
   * Kept by reference: the getter returns the very array given to the setter, so element changes
   * made by the caller or by any reader show through to the other.
   */
  private String[] recordingStartPageHistory;

  /**
   * Sets every field except the two binary filters and the start-page history. The three
   * executable-path constants are not declared in this class, so they are inherited from the
   * implemented interface.
   */
  public DefaultBrowserTestingPreferenceProvider() {
    this.defaultProxyPort = 55555;
    // The ready wait time starts at 60000 and the user-action wait time at 12000, one fifth of it.
    this.defaultReadyWaitTime = 60000;
    this.defaultUserActionResponseWaitTime = 12000;
    this.firefoxCommunicatorPort = 12345;
    // Stored as a bare int with no check against a set of known modes, so any value passed to
    // setHtmlContentFetchMode is kept unchanged.
    this.htmlContentFetchMode = 3;
    this.printDebugInfo = false;
    this.reportScriptingErrors = true;
    this.ffExecutablePath = DEFAULT_FF_EXECUTABLE_PATH;
    this.chromeExecutablePath = DEFAULT_CHROME_EXECUTABLE_PATH;
    this.ieExecutablePath = DEFAULT_IE_EXECUTABLE_PATH;
    // Page-load and HTTP-traffic timeouts share 60000, the same figure as the ready wait time. The
    // async-request and element timeouts are 20000, and the dialog timeout is lowest at 10000.
    this.pageLoadDelayTimeout = 60000;
    this.asyncRequestDelayTimeout = 20000;
    this.elementDelayTimeout = 20000;
    this.dialogDelayTimeout = 10000;
    this.httpTrafficDelayTimeout = 60000;
    // Held as a free-form display string, so the setter stores any spelling it is given without
    // matching it to a known browser.
    this.browserForRecording = "Internet Explorer";
  }

  public int getDefaultProxyPort() {
    return this.defaultProxyPort;
  }

  public void setDefaultProxyPort(int p) {
    this.defaultProxyPort = p;
  }

  public int getDefaultReadyWaitTime() {
    return this.defaultReadyWaitTime;
  }

  public void setDefaultReadyWaitTime(int t) {
    this.defaultReadyWaitTime = t;
  }

  public int getDefaultUserActionResponseWaitTime() {
    return this.defaultUserActionResponseWaitTime;
  }

  public void setDefaultUserActionResponseWaitTime(int t) {
    this.defaultUserActionResponseWaitTime = t;
  }

  public int getFirefoxCommunicatorPort() {
    return this.firefoxCommunicatorPort;
  }

  public void setFirefoxCommunicatorPort(int p) {
    this.firefoxCommunicatorPort = p;
  }

  public int getHtmlContentFetchMode() {
    return this.htmlContentFetchMode;
  }

  public void setHtmlContentFetchMode(int m) {
    this.htmlContentFetchMode = m;
  }

  /**
   * Both boolean flags are read through get-prefixed accessors: debug printing starts off and
   * scripting-error reporting starts on.
   */
  public boolean getPrintDebugInfo() {
    return this.printDebugInfo;
  }

  public void setPrintDebugInfo(boolean v) {
    this.printDebugInfo = v;
  }

  public void setReportScriptingErrors(boolean v) {
    this.reportScriptingErrors = v;
  }

  public boolean getReportScriptingErrors() {
    return this.reportScriptingErrors;
  }

  public String getFirefoxExecutablePath() {
    return this.ffExecutablePath;
  }

  public void setFirefoxExecutablePath(String s) {
    this.ffExecutablePath = s;
  }

  public String getChromeExecutablePath() {
    return this.chromeExecutablePath;
  }

  public void setChromeExecutablePath(String s) {
    this.chromeExecutablePath = s;
  }

  public String getInternetExplorerExecutablePath() {
    return this.ieExecutablePath;
  }

  public void setInternetExplorerExecutablePath(String s) {
    this.ieExecutablePath = s;
  }

  public int getPageLoadDelayTimeout() {
    return this.pageLoadDelayTimeout;
  }

  public void setPageLoadDelayTimeout(int pageLoadDelayTimeout) {
    this.pageLoadDelayTimeout = pageLoadDelayTimeout;
  }

  public int getAsyncRequestDelayTimeout() {
    return this.asyncRequestDelayTimeout;
  }

  public void setAsyncRequestDelayTimeout(int asyncRequestDelayTimeout) {
    this.asyncRequestDelayTimeout = asyncRequestDelayTimeout;
  }

  public int getElementDelayTimeout() {
    return this.elementDelayTimeout;
  }

  public void setElementDelayTimeout(int elementDelayTimeout) {
    this.elementDelayTimeout = elementDelayTimeout;
  }

  public int getDialogDelayTimeout() {
    return this.dialogDelayTimeout;
  }

  public void setDialogDelayTimeout(int dialogDelayTimeout) {
    this.dialogDelayTimeout = dialogDelayTimeout;
  }

  public int getHttpTrafficDelayTimeout() {
    return this.httpTrafficDelayTimeout;
  }

  public void setHttpTrafficDelayTimeout(int httpTrafficDelayTimeout) {
    this.httpTrafficDelayTimeout = httpTrafficDelayTimeout;
  }

  public String getAllowableBinaryExtensions() {
    return this.allowableBinaryExtensions;
  }

  public void setAllowableBinaryExtensions(String extensions) {
    this.allowableBinaryExtensions = extensions;
  }

  public String getAllowableBinaryMimeTypes() {
    return this.allowableBinaryMimeTypes;
  }

  public void setAllowableBinaryMimeTypes(String mimeTypes) {
    this.allowableBinaryMimeTypes = mimeTypes;
  }

  public String getBrowserForRecording() {
    return this.browserForRecording;
  }

  public void setBrowserForRecording(String s) {
    this.browserForRecording = s;
  }

  /**
   * Returns null unless setRecordingStartPageHistory has been called, so callers must handle a
   * missing history.
   */
  public String[] getRecordingStartPageHistory() {
    return this.recordingStartPageHistory;
  }

  public void setRecordingStartPageHistory(String[] b) {
    this.recordingStartPageHistory = b;
  }
}
