package webtool.browsercontroller;

import java.io.IOException;
import java.util.List;

/**
 * This interface is to allow a BrowserController to call OS native methods. 
 */
public interface NativeBrowserControllerDelegate extends BrowserProcessHandler {

	/**
	 * Opens a browser instance. The required steps will depend on the OS.
	 */
	public void openBrowserInstance(final String targetURL,
							final List<String> browserArguments, boolean usePAC)
							throws BrowserException, InterruptedException, IOException;
	/**
	 * Closes the browser. The required steps will depend on the OS.
	 * @throws InterruptedException 
	 */
	public void closeSpecific() throws InterruptedException;

	/**
	 * This will be called when the engine is not responding and needs to
	 * be halted right away. 
	 */
	public void forceQuit();

    /**
     * Get the path of the web browser.
     *
     * @return path of web browser.
     */
	public String getNativeExecutablePath(String nativeArgs);

    /**
     * Get an argument's command line value.
     * @return argument value.
     */
	public String getCommandLineArg(String argument);
}
