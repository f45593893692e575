package com.ellelia.preferences;

/**
 * Contains all the Browser Testing preferences
 */ 
public interface BrowserTestingPreferenceProvider {
	
	
	/**Keys of the different html fetch modes. */
	public static final String FETCH_ALL_CONTENT     = "fetch.mode.all.content.key";
	/**
	 * The fetch modes are identified by these key strings, and the integer codes below are kept
	 * separately.
	 */
	public static final String FETCH_NO_HIDDEN_FRAMES = "fetch.mode.no.hidden.frames.key";
	public static final String DO_NOT_FETCH_CONTENT   = "fetch.mode.no.content.key"; 
	
	// Default values
	public static final String DEFAULT_FETCH_MODE_KEY          = FETCH_NO_HIDDEN_FRAMES;
	/**
	 * Integer fetch-mode codes used by get/setHtmlContentFetchMode; only 3 and 4 are defined here.
	 */
	public static final int    GET_NON_HIDDEN_IFRAME_CONTENT   = 3; 
	public static final int    GET_ALL_HTML_CONTENT            = 4;
	public static final int    DEFAULT_PROXY_PORT              = 55555;
	public static final int    DEFAULT_FIREFOX_COMMUNICATOR_PORT = 12345;
	
	/**
	 * Wait times are written as seconds times 1000: 60*1000 is 60 seconds and 12*1000 is 12
	 * seconds.
	 */
	public static final int    DEFAULT_READY_WAIT_TIME                = 60*1000;
	public static final int    DEFAULT_USER_ACTION_RESPONSE_WAIT_TIME = 12*1000;
	
	public static final boolean DEFAULT_PRINT_DEBUG_INFO			  = false;
	public static final boolean DEFAULT_REPORT_SCRIPTING_ERRORS		  = true;
	
	public static final int 	DEFAULT_HTML_CONTENT_FETCH_MODE       = GET_NON_HIDDEN_IFRAME_CONTENT;
	public static final String 	DEFAULT_FF_EXECUTABLE_PATH			  = null;   // use default
	public static final String 	DEFAULT_CHROME_EXECUTABLE_PATH		  = null;   // use default
	public static final String 	DEFAULT_IE_EXECUTABLE_PATH			  = null;   // use default

	/**
	 * These are in the same seconds-times-1000 form: page load 60 s, async request 20 s, element
	 * 20 s, dialog 10 s and HTTP traffic 60 s.
	 */
	public static final int    DEFAULT_PAGE_LOAD_DELAY_TIMEOUT        = 60*1000;
	public static final int    DEFAULT_ASYNC_REQUEST_DELAY_TIMEOUT    = 20*1000;
	public static final int    DEFAULT_ELEMENT_DELAY_TIMEOUT          = 20*1000;
	public static final int    DEFAULT_DIALOG_DELAY_TIMEOUT           = 10*1000;
	public static final int    DEFAULT_HTTP_TRAFFIC_DELAY_TIMEOUT     = 60*1000;
	
	/**
	 * getBrowserForRecording is documented to return one of these strings; compare with equals,
	 * not by reference.
	 */
	public static final String BROWSER_INTERNET_EXPLORER = "Internet Explorer";
	public static final String BROWSER_FIREFOX = "Firefox";
	public static final String BROWSER_CHROME = "Chrome";
	
	/**
	 * Recording uses Internet Explorer unless the user sets another browser.
	 */
	public static final String DEFAULT_BROWSER_FOR_RECORDING = BROWSER_INTERNET_EXPLORER;
	
	public int getDefaultProxyPort();
	public void setDefaultProxyPort(int port);

	public int getDefaultReadyWaitTime();
	public void setDefaultReadyWaitTime(int defaultReadyWaitTime);
	
	public int getDefaultUserActionResponseWaitTime();
	public void setDefaultUserActionResponseWaitTime(int defaultUserActionResponseWaitTime);
	
	public int getFirefoxCommunicatorPort();
	public void setFirefoxCommunicatorPort(int port);
	
	public int getHtmlContentFetchMode();
	public void setHtmlContentFetchMode(int mode);
	
	public boolean getPrintDebugInfo();
	public void setPrintDebugInfo(boolean printDebugInfo);
	
	public boolean getReportScriptingErrors();
	public void setReportScriptingErrors(boolean reportScriptingErrors);
	
	public String getFirefoxExecutablePath();
	public void setFirefoxExecutablePath(String path);
	
	public String getChromeExecutablePath();
	public void setChromeExecutablePath(String path);
	
	public String getInternetExplorerExecutablePath();
	public void setInternetExplorerExecutablePath(String path);
	
	public int getPageLoadDelayTimeout();
	public void setPageLoadDelayTimeout(int timeout);
	
	public int getAsyncRequestDelayTimeout();
	public void setAsyncRequestDelayTimeout(int timeout);
	
	public int getElementDelayTimeout();
	public void setElementDelayTimeout(int timeout);
	
	public int getDialogDelayTimeout();
	public void setDialogDelayTimeout(int timeout);
	
	public int getHttpTrafficDelayTimeout();
	public void setHttpTrafficDelayTimeout(int timeout);
	
	/**
	 * @return a space separated list of binary file extensions that can be parsed
	 */
	public String getAllowableBinaryExtensions();
    /**
	 * @param extensions: a space separated list of binary file extensions that can be parsed
	 */
	public void setAllowableBinaryExtensions(String extensions);
	/**
	 * @return a space separated list of binary mime types that can be parsed
	 */
	public String getAllowableBinaryMimeTypes();
   /**
	 * @param mimeTypes: a space separated list of binary mime types that can be parsed
	 */
	public void setAllowableBinaryMimeTypes(String mimeTypes);
   
	/**
	 * @return One of BROWSER_INTERNET_EXPLORER, BROWSER_CHROME, or BROWSER_FIREFOX
	 */
	public String getBrowserForRecording();
   
	/**
	 * @param browserForRecording One of BROWSER_INTERNET_EXPLORER, BROWSER_CHROME, or BROWSER_FIREFOX
	 */
	public void setBrowserForRecording(String browserForRecording);
	
	/**
	 * Gets an array of string containing a the history of the start page urls used for recording.
	 * @return An array of string containing a the history of the start page urls used for recording.
	 */
	public String[] getRecordingStartPageHistory();
	
	/**
	 * Sets the recording start page history.
	 * @param startPageUrlHistory An array of string containing a the history of the start page urls used for recording.
	 */
	public void setRecordingStartPageHistory(String[] startPageUrlHistory);
	
	
}
