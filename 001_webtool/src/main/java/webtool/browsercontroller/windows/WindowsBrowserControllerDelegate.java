/*
 * Drives the browser process on Windows through a native library, while subclasses supply the
 * executable name, the in-use marker file and its directory, and how the process is started.
 * openBrowserInstance builds the command line, loads the library, starts a thread that polls for a
 * child process, optionally starts the id watcher, launches the process and, if headless, starts a
 * thread that keeps hiding its window. The native side reports the id through setProcessId, which
 * wakes the watcher. closeSpecific interrupts the threads and drops the controller.
 */
package webtool.browsercontroller.windows;

import com.ellelia.nativecode.NativeDLL;

import java.io.File;
import java.io.IOException;
import java.util.List;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.LogToFrameworkEvent;
import webtool.browsercontroller.NativeBrowserControllerDelegate;
import webtool.browsercontroller.NavigationData;

/**
 * Delegate for the native code for the Windows platform
 */
public abstract class WindowsBrowserControllerDelegate implements NativeBrowserControllerDelegate {

   protected abstract String getExecutableName();

   protected abstract String getFileIndicatingBrowserInUse();

   protected abstract File getDirThatContainsFileIndicatingBrowserInUse();

   /*
    * End implementation-specific methods
    */

   public static boolean debug = false;

   public boolean isProcessRunning() {
      loadBrowserDll();
      // Passes the current id with the profile directory path minus its drive prefix.
      return isWindowsProcessRunning(processId, getProfilePathWithoutDriveName());
   }

   public void openBrowserInstance(String executablePath, List<String> arguments, boolean headless)
         throws BrowserException, InterruptedException, IOException {
      String command = BrowserControllerUtil.getCommandLine(executablePath, arguments);
      loadBrowserDll();
      // Both watchers start before startProcess, so they are already running when setProcessId
      // first reports an id.
      initializeChildProcessWatcher(controller);
      initializeValidProcessWatcher(controller);
      startProcess(command, headless);
      initializeBrowserHider(headless);
   }

   public void closeSpecific() throws InterruptedException {
      if (windowHider != null) {
         windowHider.interrupt();
      }
      if (childProcessWatcher != null) {
         childProcessWatcher.interrupt();
      }
      if (validProcessWatcher != null) {
         validProcessWatcher.interrupt();
      }
      // Each interrupted thread exits at its next sleep or wait; with the controller null,
      // onLogToFramework only prints.
      controller = null;
   }

   public void forceQuit() {
      loadBrowserDll();
      forceWindowsProcessQuit(processId, getProfilePathWithoutDriveName());
      // -1 restores the "no process" value; BrowserProcessWatcher treats any id of 0 or less as
      // not started.
      processId = -1;
   }

   /*
    * End NativeBrowserControllerDelegate implementation 
    */

   /*
    * Start native methods
    */

   protected abstract void startProcess(String command, boolean headless);

   private native boolean isWindowsProcessRunning(int id, String profileId);

   private native void forceWindowsProcessQuit(int id, String profileId);

   private native void hideBrowserWindow(int processId);

   private native boolean checkForChildProcess(int processId);

   private native boolean isValidProcessId(int processId);


   /*
    * End native methods
    */

   public String getNativeExecutablePath(String executablePath) {
      return executablePath;
   }

   public String getCommandLineArg(String arg) {
      // For example, C:\Program Files\x becomes "C:\Program Files\x" on the command line.
      return '"' + arg + '"';
   }

   /**
    * NativeLoader.
    */
   public static void loadBrowserDll() {
      // A failed load leaves the flag false, so the next call tries again.
      if (!loadedBrowserDll) {
         loadedBrowserDll = NativeDLL.load(NL_BROWSER);
      }
   }

   private BrowserController controller;
   private Thread childProcessWatcher; // Watches activity on the controller, and looks for child processes.
   private BrowserProcessWatcher validProcessWatcher; // Watches for invalid process IDs being produced
   private Thread windowHider;

   /**
    * -1 until setProcessId is called; read by the watcher and hider threads.
    */
   private int processId = -1;
   private static final String NL_BROWSER = "browser";
   private static boolean loadedBrowserDll = false;

   public void setController(BrowserController controller) {
      this.controller = controller;
   }

   private void initializeChildProcessWatcher(BrowserController controller) {
      final BrowserNavigatedListener listener = new BrowserNavigatedListener();
      // Polls every 20 ms until the native check reports a child process or the listener sees a
      // navigation; the finally block always unregisters the listener.
      childProcessWatcher = new Thread() {
         public void run() {
            try {
               boolean foundChildProcess = false;
               controller.addBrowserEventListener(listener);
               while (!foundChildProcess && !listener.getBrowserNavigated()) {
                  foundChildProcess = checkForChildProcess(processId);
                  Thread.sleep(20);
               }
            } catch (InterruptedException e) {
               return; // the controller has been closed
            } finally {
               controller.removeBrowserEventListener(listener);
            }
         }
      };
      childProcessWatcher.start();
   }

   private void initializeValidProcessWatcher(BrowserController controller) {
      if (debug) {
         // The provider reads processId live, so each later setProcessId is visible to the
         // watcher.
         this.validProcessWatcher = new BrowserProcessWatcher(controller, new ProcessIdProvider() {
            public int getProcessId() {
               return processId;
            }

            public boolean hasValidProcessId() {
               return isValidProcessId(processId);
            }   
      });
      validProcessWatcher.start();
      }
   }
   
   public void initializeBrowserHider(boolean headless) {
      if (headless) {
         windowHider = new Thread() {
            public void run() {
               try {
                  // Hides the window every 20 ms until closeSpecific interrupts the thread.
                  while (true) {
                     hideBrowserWindow(processId);
                     Thread.sleep(20);
                  }
               } catch (InterruptedException e) {
                  // end this thread
               }
            }
         };
         windowHider.start();
      }
   }

   private String getProfilePathWithoutDriveName() {
      File profileDir = getDirThatContainsFileIndicatingBrowserInUse();
      String path = null;
      try {
         path = profileDir.getCanonicalPath();
      } catch (IOException ioe) {
         Logger.getLogger().warn(ioe);
         // Falls back to the absolute path when canonical resolution fails.
         path = profileDir.getAbsolutePath();
      }
      // For "C:\Users\x\profile" the colon sits at index 1, so substring(3) yields
      // "Users\x\profile", dropping the drive letter, colon and separator.
      int driveIndex = path.indexOf(':');
      if (driveIndex != -1) {
         path = path.substring(driveIndex + 2);
      }
      return path;
   }

   public void onLogToFramework(String message, int severity) {
      System.out.println(message);
      // The local copy keeps a concurrent closeSpecific from nulling the field between the check
      // and the call.
      BrowserController current = controller;
      if (current != null) {
         current.onLogToFramework(new LogToFrameworkEvent(message, severity));
      }
   }

   /*
    * Begin Proxy
    */

   /**
     * @return the browser executable name 
     */
   public String getBrowserExecutableName() {
      return getExecutableName();
   }

   /**
    * Filename that when present specifies this browser instance is running.
    * @return the filename
    */
   public String getFileThatDenotesBrowserInUse() {
      return getFileIndicatingBrowserInUse();
   }

   public void setProcessId(int id) {
      // Setting the same id again does not wake the watcher.
      boolean changed = this.processId != id;
      this.processId = id;
      if (changed && validProcessWatcher != null) {
         validProcessWatcher.idUpdated();
      }
   }
   
   /**
    * End Proxy
    */

   private class BrowserNavigatedListener extends BrowserEventAdapter {
      /**
       * Volatile because it is written on the event thread and read by the child-process watcher
       * thread.
       */
      private volatile boolean browserNavigated = false;

      public void browserNavigated(NavigationData data) {
         browserNavigated = true;
      }

      public boolean getBrowserNavigated() {
         return browserNavigated;
      }
   }

}
