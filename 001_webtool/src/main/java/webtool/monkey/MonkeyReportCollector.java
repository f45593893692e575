package webtool.monkey;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.starter.view.AnimatedProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.monkey.gui.MultipleReportsViewer;

/**
 * This class is responsible for collecting monkey report threads that load
 * a MonkeyReport. Once all the threads have died and we know we won't add
 * any more (finishedOpeningReports should be called externally), then this
 * class will open them all into a MultipleReportsViewer.
 */
public class MonkeyReportCollector
{
    private boolean isDoneOpening = false;
    private HashMap threads;
    private Vector reports;

    /**
     * Call this to notify the collector that it is safe to show the multiple
     * report viewer.
     */
    public synchronized void finishedOpeningReports()
    {
        isDoneOpening = true;
        if (threads != null) {
            showIfDone();
        }
    }

    /**
     * The first registered thread starts the progress bar. Later calls only record the thread as
     * unfinished.
     */
    public synchronized void addThread(Thread thread)
    {
        if (threads == null) {
            Console console = App.getApp().getConsole();
            AnimatedProgressBar.start(console.getContentPane(), WebtoolConstants.get("open.file"), WebtoolConstants.get("loading.report"));
            threads = new HashMap();
        }
        threads.put(thread, new Boolean(false));
    }

    /**
     * The viewer opens once finishedOpeningReports has been called and every thread is
     * finished. Reports that are not MonkeyReports are not collected.
     */
    public synchronized void finishReport(Thread finished, Object report)
    {
        threads.put(finished, new Boolean(true));
        if (report instanceof MonkeyReport) {
            if (reports == null) {
                reports = new Vector();
            }

            reports.add(report);
        }
        showIfDone();
    }

    private void showIfDone()
    {
            if (isDoneOpening) {
                // is everything done?
                for (Iterator it = threads.values().iterator(); it.hasNext(); ) {
                    Boolean b = (Boolean)it.next();
                    if (!b.booleanValue()) {
                        return;
                    }
                }

                // A single report gets no combined viewer, because openFile has already shown it
                // in its own result window.
                if (reports != null && reports.size() > 1) {
                    MultipleReportsViewer.showReports(reports);
                }

                AnimatedProgressBar.stop();
            }
    }
}
