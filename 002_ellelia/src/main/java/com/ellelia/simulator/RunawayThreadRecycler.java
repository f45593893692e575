/*
 * Reports on and recovers thread pool threads that did not stop. The constructor copies the given
 * threads into its own list. start() logs a warning, records the start time and writes a
 * stack-trace report of the live threads, which also counts them into liveThreadCount. A
 * background thread then interrupts every thread still alive, pass after pass, until a pass finds
 * none alive, and shows how many whole seconds recovery took. The report must run first, because
 * the recycling loop only begins when that count is above zero.
 */
package com.ellelia.simulator;

import com.ellelia.app.App;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.simulator.util.ThreadDump;
import com.ellelia.simulator.util.ThreadDumpException;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class RunawayThreadRecycler {

    /**
     * Set by start() and read by the recycler thread to time the whole recovery.
     */
    protected long startTime;

    /**
     * Number of live threads last seen: filled by writeRunawayReport and recounted on each
     * recycling pass, so zero means there is nothing left to recover.
     */
    protected int liveThreadCount = 0;

    protected Vector threads = new Vector();

    /**
     * Adds each element to this object's own Vector, so later adds or removes on the caller's
     * Vector do not change which threads are recycled.
     */
    public RunawayThreadRecycler(Vector threadsToRecover) {
        Iterator i = threadsToRecover.iterator();
        while (i.hasNext()) {
            Thread t = (Thread) i.next();
            threads.add(t);
        }
    }

    public void start() {
        String NL_WARN = "Could not stop " + threads.size()
                + " thread pool threads. Initiating thread recycling.";
        Log.general().warn(NL_WARN);

        startTime = System.currentTimeMillis();

        writeRunawayReport();

        new Thread() {

            // Run through all the thread pool threads that could be runaway.
            // Threads that are still alive are interrupted, and the loop
            // spins again until none of the pool threads are alive.
            @Override
            public void run() {
                Object wait = new Object();
                synchronized (wait) {
                    // If the report counted no live threads, the loop body never runs and the stop
                    // message shows at once with the elapsed time.
                    while (liveThreadCount > 0) {
                        // attempt to stop all threads in the pool
                        liveThreadCount = 0;
                        Iterator i = threads.iterator();
                        while (i.hasNext()) {
                            Thread t = (Thread) i.next();
                            try {
                                if (t.isAlive()) {
                                    liveThreadCount++;
                                    t.interrupt();
                                }
                            }
                            catch (Throwable e) {
                            }
                            try {
                                // The 100 ms wait sits inside the per-thread loop, so a pass over
                                // 3 threads takes about 300 ms even when none of them are alive.
                                wait.wait(100);
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                }
                // Integer division truncates, so 2500 ms elapsed is reported as 2 sec.
                long runTimeSec = (System.currentTimeMillis() - startTime) / 1000;
                String NL_STOPPED = "Runaway threads stopped in "
                        + runTimeSec + " sec.";
                AppLogger.showMessage(NL_STOPPED);
            }

        }.start();
    }

    protected void writeRunawayReport() {
        String NL_WRITING_REPORT_TO = "Writing runaway thread report to ";
        String NL_FILE_NAME = "RUNAWAY_THREAD_REPORT.txt";
        String NL_ERR = "Error while writing runaway thread report: ";

        FileOutputStream out = null;
        try {
            String appRoot = App.getInstallRoot();
            File reportFile = new File(appRoot + File.separator + NL_FILE_NAME);
            Log.general().warn(NL_WRITING_REPORT_TO + NL_FILE_NAME);

            out = new FileOutputStream(reportFile);

            String NL_REPORT_HEADER = "Thread Pool runaway thread report generated on "
                    + new Date()
                    + "\n\nDumping " + threads.size() + " stack traces...\n\n";
            out.write(NL_REPORT_HEADER.getBytes());

            Iterator i = threads.iterator();
            while (i.hasNext()) {
                Thread t = (Thread) i.next();
                // Only live threads are dumped and counted, and this count seeds the recycling
                // loop.
                if (t.isAlive()) {
                    liveThreadCount++;
                    ThreadDump dump = new ThreadDump();
                    try {
                        dump.dumpStack(t, out);
                    }
                    catch (ThreadDumpException e) {
                        out.write((NL_ERR + ExceptionUtil.getMessage(e) + "\n")
                                .getBytes());
                    }

                }
            }

            out.flush();
        }
        catch (Exception e) {
            Log
                    .general()
                    .error(
                            NL_ERR + ExceptionUtil.getMessage(e));
            // Recycling recounts the live threads on its first pass, so it still runs when the
            // report fails.
            liveThreadCount = threads.size();
        }
        finally {
            // Closing in finally releases the file whether or not writing failed, and close errors
            // are ignored.
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e1) {
                }
            }
        }


    }
}
