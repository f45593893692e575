/*
 * Walks each site of the open project whose target has a local directory, checks every tested,
 * unrestricted item against its copy under that directory, and collects the mismatches in a
 * SyncView. The constructor runs compare on a new thread and hands the view to the console when
 * there is one. Interrupting that thread stops the walk between items. Content is compared by
 * sameContent only while the static diffCheck flag is set.
 */
package webtool.sync;

import com.ellelia.util.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;
import webtool.site.StaticItem;
import webtool.site.TargetLocation;
import webtool.site.WebDirectory;
import webtool.site.WebSite;

/**
 * Compares the sites of the current project with the copies at their
 * publishing targets, and lists the items that are out of sync: missing at
 * the target, skipped, or (with diffCheck) different.
 */
public class Synchronize
{
    /** Whether the content of copies is compared too, not only their presence. */
    public static boolean diffCheck = false;

    private static final String STR_DIFFERENT = WebtoolConstants.get("different");

    /**
     * Starts the comparison of the current project in the background and shows its result.
     */
    public Synchronize(final WebtoolApp app)
    {
        final WebProject project = app.getProject();
        // With no open project no thread starts and no result is shown.
        if (project == null) {
            return;
        }
        Thread t = new Thread() {
            public void run() {
                try {
                    SyncView view = compare(project);
                    WebtoolConsole console = app.getWebtoolConsole();
                    if (console != null) {
                        console.showResults(view);
                    }
                } catch (InterruptedException e) {
                    // stopped by the user
                }
            }
        };
        t.start();
    }

    private static SyncView compare(WebProject project) throws InterruptedException
    {
        SyncView view = new SyncView(true);
        for (Iterator<WebSite> it = project.getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            TargetLocation target = site.getTarget();
            if (target == null || target.getLocalDirectory() == null) {
                continue;
            }
            for (Enumeration<StaticItem> e = site.allElements(); e.hasMoreElements(); ) {
                // Testing the flag before each item lets a long walk stop early;
                // Thread.interrupted also clears the flag.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                StaticItem item = e.nextElement();
                if (item.isUntested() || item.isRestricted()) {
                    continue;
                }
                // A nonzero skip code is reported as it is, and the item gets no further check.
                int skipped = item.skip(target);
                if (skipped != 0) {
                    view.report(new SyncError(target, item, skipped));
                    continue;
                }
                // Directories are reported only through skip; no copy is looked for.
                if (item instanceof WebDirectory) {
                    continue;
                }
                // The copy sits under the target's local directory at the item's path relative to
                // the target, built with the platform separator.
                File copy = new File(target.getLocalDirectory(), item.getRelativePath(target, File.separatorChar));
                if (!copy.exists()) {
                    // A missing copy is reported with skip code 0.
                    view.report(new SyncError(target, item, 0));
                } else if (diffCheck && !sameContent(item, copy)) {
                    view.report(new SyncError(target, item, STR_DIFFERENT, null));
                }
            }
        }
        return view;
    }

    private static boolean sameContent(StaticItem item, File copy) throws InterruptedException
    {
        try {
            InputStream a = new BufferedInputStream(item.open().getStream());
            InputStream b = new BufferedInputStream(new FileInputStream(copy));
            try {
                int x;
                int y;
                // One byte is read from each stream per step, so streams of different length
                // differ at the first -1. For "ab" against "abc", the third step gives x = -1 and
                // y = 'c', and the result is false.
                do {
                    x = a.read();
                    y = b.read();
                    if (x != y) {
                        return false;
                    }
                } while (x != -1);
                return true;
            } finally {
                a.close();
                b.close();
            }
        } catch (IOException e) {
            // A read failure is logged and counts as different content, so the item is reported.
            AppLogger.logException(e);
            return false;
        }
    }
}
