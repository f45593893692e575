package webtool.site;

import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;

/**
 * Publishes the sites of a project to their current targets (local
 * directories or FTP servers), after the boolean filters of the targets pass.
 */
public class WebSitePublisher
{
    /** Whether a publish also replaces copies that exist but differ. */
    public static boolean repair = false;

    /** Debug level of publishing; above 0 each copied item is logged. */
    public static int debug = 0;

    /** Whether every published file is logged. */
    public static boolean flagLogAllPublish = false;

    private WebSitePublisher()
    {
    }

    /**
     * Publishes every site of a project that has a local or FTP target.
     * @param full copy every item rather than only the new and changed ones
     */
    public static void publish(WebtoolApp app, WebProject project, boolean full)
    {
        Vector<PublishItem> toPublish = new Vector<PublishItem>();
        for (Iterator<WebSite> it = project.getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            TargetLocation target = site.getTarget();
            if (target != null && (target.isLocal() || target.hasFTPConnection())) {
                toPublish.addElement(new PublishItem(site, target));
            }
        }
        if (toPublish.isEmpty()) {
            return;
        }
        try {
            if (!new BooleanFilterEnforcer().checkFilters(toPublish)) {
                return;
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        for (PublishItem pi : toPublish) {
            SpecificTarget specific = new SpecificTarget(pi.target, 0);
            PublishEngine engine = pi.target.hasFTPConnection() ? new ToFTPEngine(pi.site, specific)
                : new ToLocalEngine(pi.site, specific);
            try {
                engine.publish(full || repair);
            }
            catch (InterruptedException e) {
                // The user stopped publishing: keep the interrupt and publish no further sites.
                Thread.currentThread().interrupt();
                return;
            }
            if (debug > 0 || flagLogAllPublish) {
                AppLogger.showMessage(WebtoolConstants.get("published.items.compound",
                    pi.site.getName(), Integer.toString(engine.getCopied())));
            }
        }
    }
}
