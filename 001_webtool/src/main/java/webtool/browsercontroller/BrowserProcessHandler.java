package webtool.browsercontroller;

/**
 * Polled by BrowserControllerUtil.waitForProcessToExit every 100 ms for up to 10 s, so each call
 * should return quickly.
 */
public interface BrowserProcessHandler {

	 /**
     * Return status as to whether this object was running a process
     * @return true if and only if it start a process that has not 
     * exit yet, or if such a process is running 
     */
	boolean isProcessRunning();

}
