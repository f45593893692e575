package webtool.sync;

import com.ellelia.file.Diff;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.net.FTPConnection;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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
 * publishing targets (local directories or FTP servers), and lists the
 * items that are out of sync: missing at the target, skipped, different
 * (with diffCheck, with their difference), or found only at the target.
 */
public class Synchronize
{
    /** Whether the difference of a copy whose content differs is reported too. */
    public static boolean diffCheck = false;

    private static final String STR_DIFFERENT = WebtoolConstants.get("different");
    private static final String STR_MISSING = WebtoolConstants.get("missing.at.target");

    /**
     * Starts the comparison of the current project in the background and shows its result.
     * Without a console the result is kept with the other result windows, and the comparison is
     * waited for, as a script waits for a refresh.
     */
    public Synchronize(final WebtoolApp app)
    {
        final WebProject project = app.getProject();
        if (project == null) {
            return;
        }
        Thread t = new Thread() {
            public void run() {
                try {
                    SyncView view = compare(app, project);
                    WebtoolConsole console = app.getWebtoolConsole();
                    if (console != null) {
                        console.showResults(view);
                    } else {
                        ((ResultWindowManager) app.getFeature(ResultWindowManager.class)).addWindow(Synchronize.class, view);
                    }
                } catch (InterruptedException e) {
                    // stopped by the user
                }
            }
        };
        t.start();
        if (app.getConsole() == null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // the comparison goes on
            }
        }
    }

    private static SyncView compare(WebtoolApp app, WebProject project) throws InterruptedException
    {
        SyncView view = new SyncView(true);
        for (Iterator<WebSite> it = project.getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            TargetLocation target = site.getTarget();
            if (target == null || !(target.isLocal() || target.hasFTPConnection())) {
                continue;
            }
            FTPConnection ftp = null;
            try {
                if (target.hasFTPConnection()) {
                    ftp = target.connectFTP(null);
                }
                compare(view, site, target, ftp);
                compareTarget(view, app, project, site, target);
            } catch (IOException e) {
                AppLogger.showMessage(Util.getMessage(e));
            } finally {
                disconnect(ftp);
            }
        }
        return view;
    }

    /** Compares a site with its copies in a local directory, or on an FTP server when one is given. */
    private static void compare(SyncView view, WebSite site, TargetLocation target, FTPConnection ftp)
        throws InterruptedException, IOException
    {
        for (Enumeration<StaticItem> e = site.allElements(); e.hasMoreElements(); ) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            StaticItem item = e.nextElement();
            if (item.isUntested() || item.isRestricted()) {
                continue;
            }
            int skipped = item.skip(target);
            if (skipped != 0) {
                view.report(new SyncError(target, item, skipped));
                continue;
            }
            if (item instanceof WebDirectory) {
                continue;
            }
            String path = item.getRelativePath(target, (ftp == null) ? File.separatorChar : '/');
            File copy = (ftp == null) ? new File(target.getLocalDirectory(), path) : null;
            if (ftp == null ? !copy.exists() : !exists(ftp, path)) {
                view.report(new SyncError(target, item, STR_MISSING, null));
            } else if (!sameContent(item, open(copy, ftp, path))) {
                view.report(new SyncError(target, item, STR_DIFFERENT, !diffCheck ? null
                    : difference(item, open(copy, ftp, path))));
            }
        }
    }

    /** Reports the files at a site's target that no item of the site is published as. */
    private static void compareTarget(SyncView view, WebtoolApp app, WebProject project, WebSite site,
        TargetLocation target) throws InterruptedException
    {
        WebSite copies = new WebSite(project, null);
        copies.setSource(target);
        new SyncSiteLoader(app, project, copies).go();
        for (Enumeration<StaticItem> e = copies.allElements(); e.hasMoreElements(); ) {
            StaticItem copy = e.nextElement();
            if (!(copy instanceof WebDirectory) && site.lookup2(null, copy.getRelativePath(), false, null) == null) {
                view.report(new SyncError(target, copy, 0));
            }
        }
    }

    /** @return the target's copy: the local file, or the path on the FTP server when there is one */
    private static InputStream open(File copy, FTPConnection ftp, String path) throws IOException, InterruptedException
    {
        return (ftp == null) ? new FileInputStream(copy) : ftp.openDangerousInputStream(path);
    }

    /** @return true if the directory of a path on an FTP server lists the path's name */
    private static boolean exists(FTPConnection ftp, String path) throws IOException, InterruptedException
    {
        int slash = path.lastIndexOf('/');
        for (String name : ftp.list(path.substring(0, slash + 1))) {
            if (name.substring(name.lastIndexOf('/') + 1).equals(path.substring(slash + 1))) {
                return true;
            }
        }
        return false;
    }

    private static void disconnect(FTPConnection ftp) throws InterruptedException
    {
        try {
            if (ftp != null) {
                ftp.disconnect();
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
    }

    /** @return the lines that differ between an item and its copy, or null if they cannot be read */
    private static String difference(StaticItem item, InputStream copy) throws InterruptedException
    {
        try {
            InputStreamConnection source = item.open();
            try {
                return new Diff(Diff.lines(new BufferedReader(FileUtil.createReader(source.getStream(), source.getEncoding()))),
                    Diff.lines(new BufferedReader(FileUtil.createReader(copy, source.getEncoding())))).getDiff();
            } finally {
                source.close();
                copy.close();
            }
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    private static boolean sameContent(StaticItem item, InputStream copy) throws InterruptedException
    {
        try {
            InputStream a = new BufferedInputStream(item.open().getStream());
            InputStream b = new BufferedInputStream(copy);
            try {
                int x;
                int y;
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
            AppLogger.logException(e);
            return false;
        }
    }
}
