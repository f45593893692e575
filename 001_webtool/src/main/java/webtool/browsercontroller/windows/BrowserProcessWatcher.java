/*
 * Runs as a background thread that first waits for a browser process id to appear, then polls
 * whether that id stays valid, logging when it turns invalid and when it recovers. Ids come from a
 * ProcessIdProvider, and the owning delegate calls idUpdated() whenever the id changes, which sets
 * a flag under processLock and wakes any wait. An interrupt ends the thread. If no id above zero
 * appears within the preference-defined ready wait, run() returns without ever polling.
 */
package webtool.browsercontroller.windows;

import com.ellelia.preferences.AppPreferenceProvider;

import webtool.browsercontroller.BrowserController;

public class BrowserProcessWatcher extends Thread {

   /**
    * Milliseconds (10 s) the polling loop waits for an idUpdated() signal after it sees an invalid
    * id.
    */
   private static int TIME_FOR_CHILD_PROCESS_TO_BE_FOUND = 10000;
   
   private boolean gotProcess = false;
   /**
    * Set once an invalid id has been warned about, so the warning is logged again only after the
    * id has been valid in between.
    */
   private boolean processIsInvalid = false;
   /**
    * Tested inside the wait loops so that a signal sent before the wait begins is not lost; it is
    * cleared after each wait.
    */
   private boolean isSignaled = false;
   private BrowserController controller = null;
   private final Object processLock = new Object();
   private ProcessIdProvider processIdProvider = null;
   
   // Processes must be initialized with the controller each process is associated with
   protected BrowserProcessWatcher(BrowserController con, ProcessIdProvider processIdProvider) {
      // Loads the native library before any provider call can reach native code.
      WindowsBrowserControllerDelegate.loadBrowserDll();
      controller = con;
      this.processIdProvider = processIdProvider;
   }
   
   public void run() {
      try {
         Logger.getLogger().debug("Process watcher is running");
         waitForFirstProcessToStart();
         watchForInvalidProcessIDs();
      } catch (InterruptedException e) {
         /* do nothing */
      }
   }
   
   private void waitForFirstProcessToStart() throws InterruptedException {
      int readyWait = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getDefaultReadyWaitTime();
      long currentTime = System.currentTimeMillis();
      synchronized (processLock) {
         // Looping guards against spurious wakeups; an interrupt during wait() throws
         // InterruptedException, which run() swallows.
         while (!isInterrupted() && System.currentTimeMillis() - currentTime < readyWait && !isSignaled) {
            processLock.wait(readyWait);
         }
      }
      // Clearing it here keeps a startup signal from cutting short the first wait in the polling
      // loop.
      isSignaled = false; // Must be reset immediately
      if (!isInterrupted()) {
         // An id of 0 or less counts as "not started". Throwing InterruptedException ends run() quietly,
         // without entering the validity loop.
         gotProcess = processIdProvider.getProcessId() > 0;
         if (!gotProcess) {
            Logger.getLogger().warn("Firefox process did not start in "
                  + readyWait / 1000 + "seconds!");
            throw new InterruptedException();
         } else {
            Logger.getLogger().debug("Found the Firefox process: " + processIdProvider.getProcessId());
         }
      } else {
         Logger.getLogger().debug("Process watcher shut down before process was caught");
      }
   }
   
   /**
    * While the id is invalid, waits up to 10 s for a signal and then re-checks, logging only if
    * the controller is still open.
    */
   private void watchForInvalidProcessIDs() throws InterruptedException {
      while (!isInterrupted()) {
         if (!processIdProvider.hasValidProcessId()) {
            long currentTime = System.currentTimeMillis();
            synchronized (processLock) {
               while (!isInterrupted() && System.currentTimeMillis() - currentTime < TIME_FOR_CHILD_PROCESS_TO_BE_FOUND && !isSignaled) {
                  processLock.wait(TIME_FOR_CHILD_PROCESS_TO_BE_FOUND); // Give some time for the controller to signal us
               }
            }
            isSignaled = false;
            if (!controller.isClosed()) {
               if (!processIdProvider.hasValidProcessId()) {
                  if (!processIsInvalid) {
                     Logger.getLogger().warn("Invalid process id: " + processIdProvider.getProcessId());
                     processIsInvalid = true;
                  }
               } else {
                  Logger.getLogger().debug("Updated processId: " + processIdProvider.getProcessId());
               }
            }
         } else {
            if (processIsInvalid) {
               Logger.getLogger().debug("Fixed processId: " + processIdProvider.getProcessId());
            }
            processIsInvalid = false;
         }
         // Polls every 100 ms; an interrupt here also ends run().
         Thread.sleep(100);
      }
   }
   
   /**
    * Called from the delegate's setProcessId only when the id actually changes.
    */
   protected void idUpdated() {
      synchronized (processLock) {
         isSignaled = true;
         processLock.notifyAll();
      }
   }
   
}
