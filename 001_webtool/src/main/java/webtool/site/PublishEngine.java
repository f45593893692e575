package webtool.site;

import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Copies the items of a site to a publishing target. The walk is fixed
 * here; subclasses say how to enter and leave a directory of the target and
 * how to open the copy of an item.
 */
abstract class PublishEngine
{
    protected final WebSite site;

    /** The target published to. */
    protected final TargetLocation target;

    protected final SpecificTarget specificTarget;

    private int copied;

    PublishEngine(WebSite site, SpecificTarget aTarget)
    {
        this.site = site;
        this.specificTarget = aTarget;
        this.target = aTarget.getTarget();
    }

    /** Enters (creating if needed) the target directory of a site directory. */
    abstract void enter(WebDirectory dir, TargetInfo info) throws InterruptedException, IOException;

    /** Leaves the directory entered last. */
    abstract void exit() throws InterruptedException, IOException;

    /** Opens the copy of a dynamic item; numberDynamic tells copies of one item apart. */
    abstract OutputStream beginTransfer(DynamicItem item, int numberDynamic) throws IOException, InterruptedException;

    /** Opens the copy of a static item. */
    abstract OutputStream beginTransfer(StaticItem item, TargetInfo info) throws IOException, InterruptedException;

    /** Opens a file of the current directory. */
    abstract OutputStream beginTransfer(String strFileName) throws IOException, InterruptedException;

    /** @return true if the copy of a static item exists */
    abstract boolean exists(StaticItem item, TargetInfo info);

    /**
     * @return the file name of a static item at the target: an item without a file name of its
     * own (an empty name or a query) gets its directory's default page name
     */
    static String getTargetName(StaticItem item)
    {
        String name = item.getName();
        if (name.length() == 0 || name.charAt(0) == '?') {
            return item.getParent().createDefaultPageName();
        }
        return name;
    }

    /**
     * @return the file name of a copy of a dynamic item: for item "page", number 2 and an
     * extension of ".html", "page-dynamic-2.html"
     */
    static String getTargetName(DynamicItem item, int numberDynamic)
    {
        return (item.getItem() + "-dynamic-" + numberDynamic) + item.composeExtension();
    }

    /** @return the number of items copied by the last publish */
    int getCopied()
    {
        return copied;
    }

    /**
     * Copies the site to the target.
     * @param full copy every item; otherwise only items whose copy is missing or older
     */
    void publish(boolean full) throws InterruptedException
    {
        copied = 0;
        WebRoot root = site.getRoot();
        if (root == null) {
            return;
        }
        try {
            enter(root, root.getTargetInfo(target));
            publishChildren(root, full);
            exit();
        } catch (IOException e) {
            // the engines' messages (a directory or a connection that failed) are for the user
            AppLogger.showMessage(Util.getMessage(e));
        }
    }

    private void publishChildren(WebDirectory dir, boolean full) throws InterruptedException, IOException
    {
        for (StaticItem item : dir.getChildren()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (item.skip(target) != 0 || item.isUntested() || item.isRestricted()) {
                continue;
            }
            TargetInfo info = item.getTargetInfo(target);
            if (item instanceof WebDirectory) {
                enter((WebDirectory) item, info);
                try {
                    publishChildren((WebDirectory) item, full);
                } finally {
                    exit();
                }
                continue;
            }
            if (full || !exists(item, info) || target.getCheckSum(item) != item.getSourceTimestamp()) {
                copy(item, beginTransfer(item, info));
                target.setCheckSum(item, item.getSourceTimestamp());
            }
            if (target.getPublishDynamic()) {
                AuxDataVector scripts = item.getScriptArgs();
                if (scripts != null) {
                    int n = 0;
                    for (Iterator<AuxData> it = scripts.getCopy().iterator(); it.hasNext(); ) {
                        ScriptItem si = (ScriptItem) it.next();
                        if (!si.isUntested()) {
                            copy(si, beginTransfer(si, ++n));
                        }
                    }
                }
            }
        }
    }

    private void copy(WebItem item, OutputStream out) throws IOException, InterruptedException
    {
        try {
            InputStreamConnection isc = item.open();
            InputStream in = isc.getStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                isc.close();
            }
            copied++;
        } finally {
            out.close();
        }
    }
}
