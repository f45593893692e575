package webtool.browsercontroller;

/**
 * Callbacks fired for browser events. Each listener also carries the controller it is attached to.
 */
public interface BrowserEventListener {

	public void browserNavigated(NavigationData bne);

	public void windowDeleted(WindowDeletedEvent bne);

	public void afterBrowserClosed() throws InterruptedException;

	public void responseDataReceived(ResponseData bne);

	public void onUserAction(UserActionEvent uae);

	public void reportError(String message, String detail, boolean fatal,
			String url, int line);

	public void onExtractionSetup(ExtractionSetupEvent ese);

	public void beforeUserAction(BeforeUserActionEvent evt);
	
	public void onDebugMessage(DebugMessageEvent dme);

	public void onLogToFramework(LogToFrameworkEvent lfe);

	/**
	 * The last parameter is an authentication type; AUTH_TYPE_NONE (-1) is the named value for
	 * none.
	 */
	public void onLogin(String username, String password,
			String servicePrincipal, String realm, String path, int adType);
	/**
	 * Interface fields are implicitly static and final, so this is a shared constant, not listener
	 * state.
	 */
	public int AUTH_TYPE_NONE=-1;

	/**
	 * A page load is about to begin.
	 * @param evt the event
	 */
	public void onBeforePageLoad(PageLoadEvent evt);

	/**
	 * The page load is complete.
	 * @param evt the event
	 */
	public void onPageLoadComplete(PageLoadEvent evt);

	/**
	 * Returns an reference to the active BrowserController
	 * 
	 * @return The current BrowserController
	 */
	public BrowserController getBrowserController();

	/**
	 * Sets the active BrowserController
	 * 
	 * @param controller
	 *            the active BrowserController
	 */
	public void setBrowserController(BrowserController controller);

}
