/*
 * Starts external commands through Runtime.exec, either without waiting (execProcess) or waiting
 * for the exit code (execAndWaitForProcess), and closes the child's three streams afterwards
 * through closeStreams. A null envp lets the child inherit this process's environment.
 */
package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessUtil {

    public static void execProcess(String cmd) {
        execProcess(cmd, null);
    }
    
    public static void execProcess(String cmd, String[] envp) {
        Process process = null;
        try {
            // exec(String) splits cmd on whitespace, so an argument containing spaces cannot be
            // passed as one; a start failure is only logged and process stays null.
            process = Runtime.getRuntime().exec(cmd, envp);
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            // The streams are closed right after the start without waiting, so the child's output
            // is never read here.
            closeStreams(process);
        }
    }

    public static int execAndWaitForProcess(String cmd) throws IOException,
            InterruptedException {
        return execAndWaitForProcess(cmd, null);
    }

    /**
     * Returns the exit code. The output is read away meanwhile, so a command that writes more
     * than a pipe holds still ends. The streams are closed in finally, also when waiting is
     * interrupted.
     */
    public static int execAndWaitForProcess(String cmd, String[] envp)
            throws IOException, InterruptedException {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd, envp);
            discard(process.getInputStream());
            discard(process.getErrorStream());
            return process.waitFor();
        } finally {
            closeStreams(process);
        }
    }

    private static void discard(final InputStream in) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    in.transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                    // closed by closeStreams once the process has ended
                }
            }
        };
        // Daemon so a reader still blocked on a stream never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
    
    public static void closeStreams(Process process) {
        // Each close has its own try so one failure does not skip the others; a null process, left
        // by a failed exec, is skipped.
        if (process != null) {
            try {
                process.getInputStream().close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
            try {
                process.getErrorStream().close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
            try {
                process.getOutputStream().close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }        
    }
    
}
