package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.util.BrowserType;

import java.util.HashMap;
import java.util.Map;

import webtool.browsercontroller.chrome.ChromeBrowserController;
import webtool.browsercontroller.firefox.FFBrowserController;
import webtool.browsercontroller.ie.IEBrowserController;

/**
 * BrowserControllerManager acts as a factory for core BrowserController instances.
 * <p>
 * It keeps one controller instance per browser type and hands out that
 * instance on subsequent requests.
 *
 */
public final class BrowserControllerManager {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static BrowserControllerManager _instance;

    private final Map<BrowserType, BrowserController> _controllers =
        new HashMap<BrowserType, BrowserController>();

    /**
     * Singleton so private constructor.
     */
    private BrowserControllerManager() {
    }

    /**
     * Get the singleton.
     * @return the single instance
     */
    public static BrowserControllerManager getInstance() {

        if (_instance == null) {
            _instance = new BrowserControllerManager();
        }

        return _instance;
    }

    /**
     * Get an existing controller based on the type, if one exists.
     * @param browserType to return as a browser controller
     * @return browser controller or null if no browser controller exists for the given type
     */
    public BrowserController getExistingController(final BrowserType browserType) {
    	return _controllers.get(browserType);
    }

    /**
     * Removes an existing controller based on the specified type, so
     * that a new one is created the next time.
     * @param browserType browser controller type to discard
     */
    public void discardExistingController(final BrowserType browserType) {
    	_controllers.remove(browserType);
    }

    /**
     * Create the correct BrowserController based on the specified {@link BrowserType}.
     * @param type of browser controller to create
     * @param runHeadless if true the execution will be invisible
     * @return BrowserController
     * @throws BrowserException thrown if controller creation fails
     */
    public BrowserController createController(final BrowserType type, final boolean runHeadless) throws BrowserException {
    	// Defaults: no executable path, proxy enabled.
    	return createController(type, runHeadless, null, true);
    }

    /**
     * Create the correct BrowserController based on the specified {@link BrowserType}.
     * @param type of browser controller to create
     * @param runHeadless if true the execution will be invisible
     * @param pathToExecutable for the browser
     * @return BrowserController
     * @throws BrowserException thrown if controller creation fails
     */
    public BrowserController createController(final BrowserType type, final boolean runHeadless,
            final String pathToExecutable)
            throws BrowserException {
    	return createController(type, runHeadless, pathToExecutable, true);
    }

    /**
     * Create the correct BrowserController based on the specified {@link BrowserType}.
     * @param type of browser controller to create
     * @param runHeadless if true the execution will be invisible
     * @param pathToExecutable for the browser
     * @param useProxy use proxy Boolean
     * @return BrowserController
     * @throws BrowserException thrown if controller creation fails
     */
    public BrowserController createController(
            final BrowserType type, final boolean runHeadless, final String pathToExecutable,
            final boolean useProxy) throws BrowserException {
        // A cached controller is reused whatever pathToExecutable is passed. Call
        // discardExistingController first to get one built with another executable.
        BrowserController controller = getExistingController(type);

        if (controller == null) {
            // IE is created only on Windows. Elsewhere an IE request falls through to the Firefox
            // branch and logs a warning.
            if (type == BrowserType.IE && FileUtil.usingWindows()) {
                // useProxy is passed at creation only for IE. It is applied to every controller
                // below.
                controller = IEBrowserController.create(pathToExecutable, useProxy);
            } else if (type == BrowserType.CHROME) {
                controller = ChromeBrowserController.create(pathToExecutable);
            } else {
            	// Any type other than IE on Windows and Chrome gets a Firefox controller.
            	controller = FFBrowserController.create(pathToExecutable);
            	if (type != BrowserType.FIREFOX) {
            		Logger.getLogger().warn("Unexpected type: " + type);
            	}
        	}
        	// Cached under the requested type, so on non-Windows the IE key holds a Firefox
        	// controller.
        	_controllers.put(type, controller);
        }
        // These run on every call, cached controllers included, so the latest runHeadless and
        // useProxy values always take effect.
        controller.addAppExitListener();
        controller.setRunHeadless(runHeadless);
        controller.setUseProxy(useProxy);
        controller.setupProxy();
        return controller;
    }

}
