package webtool.browsercontroller;

/**
 * Adapts the BrowserEventListener interface so that users need only implement
 * the methods they care about.
 * 
 */
public class BrowserEventAdapter implements BrowserEventListener {

	/**
	 * The only state this adapter holds. It stays null until setBrowserController is called.
	 */
	private BrowserController controller;

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#browserNavigated(webtool.browsercontroller.NavigationData)
	 */
	@Override
	public void browserNavigated(NavigationData bne) {
		// nothing
	
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#responseDataReceived(webtool.browsercontroller.ResponseData)
	 */
	@Override
	public void responseDataReceived(ResponseData bne) {
		// nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#windowDeleted(webtool.browsercontroller.WindowDeletedEvent)
	 */
	@Override
	public void windowDeleted(WindowDeletedEvent bne) {
		// nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#afterBrowserClosed()
	 */
	@Override
	public void afterBrowserClosed() throws InterruptedException{
		// nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#onUserAction(webtool.browsercontroller.UserActionEvent)
	 */
	@Override
	public void onUserAction(UserActionEvent uae) {
		// nothing
	
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#reportError(java.lang.String,
	 *      java.lang.String, boolean, java.lang.String, int)
	 */
	@Override
	public void reportError(String message, String detail, boolean fatal,
			String url, int line) {
		// nothing 
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#onExtractionSetup(webtool.browsercontroller.ExtractionSetupEvent)
	 */
	@Override
	public void onExtractionSetup(ExtractionSetupEvent ese) {
		// nothing 

	}

	/**
	 * This and every other callback here is empty, so a subclass overrides only the events it
	 * handles. afterBrowserClosed keeps the interface's InterruptedException so overrides may
	 * throw it.
	 */
	@Override
	public void beforeUserAction(BeforeUserActionEvent evt){
		// nothing
	}
	
	/*
	 *  (non-Javadoc)
	 * @see webtool.browsercontroller.BrowserEventListener#onDebugMessage(webtool.browsercontroller.DebugMessageEvent)
	 */
	@Override
	public void onDebugMessage(DebugMessageEvent dme) {
		// nothing
		
	}

	/* (non-Javadoc)
	 * @see webtool.browsercontroller.BrowserEventListener#onLogToFramework(webtool.browsercontroller.LogToFrameworkEvent)
	 */
	@Override
	public void onLogToFramework(LogToFrameworkEvent lfe) {
		// nothing
		
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.browsercontroller.BrowserEventListener#onLogin(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, int)
	 */
	@Override
	public void onLogin(String username, String password,
			String servicePrincipal, String realm, String path, int authType) {
		// nothing

	}

	/**
	 * Returns the controller attached to this listener
	 * @return controller
	 */
	@Override
	public BrowserController getBrowserController() {
		// Returns null if no controller has been assigned.
		return controller;
    }

	/**
	 * Assigns the controller to this listener
	 * @param controller controller to assign
	 */
	@Override
	public void setBrowserController(BrowserController controller) {
		// Replaces any earlier controller; null is accepted.
		this.controller = controller;
    }

	
	/* (non-Javadoc)
	 * @see webtool.browsercontroller.BrowserEventListener#onBeforePageLoad(webtool.browsercontroller.PageLoadEvent)
	 */
	@Override
	public void onBeforePageLoad(PageLoadEvent evt) {
		// nothing
		
	}

	/* (non-Javadoc)
	 * @see webtool.browsercontroller.BrowserEventListener#onPageLoadComplete(webtool.browsercontroller.PageLoadEvent)
	 */
	@Override
	public void onPageLoadComplete(PageLoadEvent evt) {
		// nothing
		
	}

}
