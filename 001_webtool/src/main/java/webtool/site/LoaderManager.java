package webtool.site;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DoubleUtil;

import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Runs a scan with several scanner threads sharing one to-do list. Each
 * thread pops the next URL or item; the scan ends when the list is empty
 * and no thread is still working on an item (which could queue more).
 */
public class LoaderManager
{
    /** Configured number of loader threads (threads reading ahead of the scanners). */
    public static int NumLoaderThreads = 0;

    /** Configured number of scanner threads. */
    public static int NumScannerThreads = 1;

    /** Whether a summary is shown when a scan ends. */
    public static boolean showSummary = false;

    /** Loader threads of this manager; the scanners read their pages themselves. */
    public int nLoaderThreads = 0;

    /** Scanner threads of this manager, the one of the caller included. */
    public int nScannerThreads;

    private final WebSiteLoader loader;
    private final ToDoList todo;
    private final Thread[] extra;
    private WebSite site;
    private URL url;
    private int busy;
    private boolean stopped;

    public LoaderManager(WebSiteLoader loader, ToDoList todo)
    {
        this.loader = loader;
        this.todo = todo;
        this.nScannerThreads = Math.max(1, NumScannerThreads);
        this.extra = new Thread[nScannerThreads - 1];
    }

    /** @return the scanner run by the calling thread */
    public ScannerThread createScanner()
    {
        return new ScannerThread(loader, todo, WebtoolApp.getWebtoolApp().hasUI());
    }

    /** Sets the site and start URL the extra scanner threads work on. */
    public void setup(WebSite site, URL url)
    {
        this.site = site;
        this.url = url;
    }

    /** Starts the extra scanner threads. */
    public void start()
    {
        for (int i = 0; i < extra.length; i++) {
            final ScannerThread scanner = createScanner();
            extra[i] = new Thread() {
                public void run() {
                    try {
                        scanner.loadHTTP(site, url, todo, LoaderManager.this, WebtoolApp.getWebtoolApp());
                    } catch (InterruptedException e) {
                        // the scan was stopped: this thread ends
                    }
                }
            };
            extra[i].setDaemon(true);
            extra[i].start();
        }
    }

    /** Queues a URL. */
    public void push(URL u)
    {
        synchronized (todo) {
            todo.push(u);
        }
    }

    /** Queues an item. */
    public void push(WebItem item)
    {
        synchronized (todo) {
            todo.push(item);
        }
    }

    /**
     * @param finishedPrevious whether the caller finished an item popped before
     * @return the next URL or item, or null when the scan is over
     */
    public Object pop(boolean finishedPrevious)
    {
        synchronized (todo) {
            if (finishedPrevious && busy > 0) {
                busy--;
                todo.notifyAll();
            }
            while (!stopped) {
                Object o = todo.pop();
                if (o != null) {
                    busy++;
                    return o;
                }
                if (busy == 0) {
                    todo.notifyAll();
                    return null;
                }
                try {
                    todo.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Stops the extra threads.
     * @param interrupted whether the scan was interrupted
     * @param time the duration of the scan in milliseconds
     */
    public void shutdown(boolean interrupted, long time)
    {
        synchronized (todo) {
            stopped = true;
            todo.notifyAll();
        }
        for (int i = 0; i < extra.length; i++) {
            if (extra[i] != null && interrupted) {
                extra[i].interrupt();
            }
        }
        if (showSummary) {
            AppLogger.showMessage(WebtoolConstants.get("duration.s.compound", DoubleUtil.toString(time / 1000.0, 2)));
        }
    }
}
