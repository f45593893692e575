/*
 * Extends the MIME panel so that its changes reach the sites of the open project. After the base
 * apply, each site not reached over an HTTP connection is walked from its root. Every static item
 * not reached over HTTP gets the type the manager now assigns to its name, and the console then
 * refreshes that site. Deletion is also refused while any item, or any item among an item's script
 * arguments, still uses the type. Both steps do nothing when there is no application or project.
 */
package webtool.mime.gui;

import com.ellelia.util.AppFeatureProvider;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.site.AuxDataVector;
import webtool.site.StaticItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebOther;
import webtool.site.WebRoot;
import webtool.site.WebSite;

//////////////////////////////////////////////////////////////////////

/**

   This is an extension of MIMEPanel which also applies
   changes to MIME Types to the sites in a project.


*/

public class WebMIMEPanel extends MIMEPanel
{

    /**

       Constructor
    */

    public WebMIMEPanel(MIMEManager m)
    {
	super(m);
    }

    //////////////////////////////////////////////////////////////////

    /**

       Ensure that any local/current site files
       which have MIME Types assigned to them
       are affected by this panel.  This is called by
       apply.

    */

    void applySiteTypes()
    {
	WebtoolApp app = WebtoolApp.getWebtoolApp();
	if (app == null) return;
	WebProject proj = app.getProject();
	WebtoolConsole console = app.getWebtoolConsole();
	if (proj == null) return;
	Iterator it = proj.getSites();
	while (it.hasNext())
	{
	    WebSite site = (WebSite)it.next();
	    // Sites whose source has an HTTP connection are skipped entirely.
	    if (site.getSource().hasHTTPConnection()) continue;
	    WebRoot root = site.getRoot();
	    applySiteType(root);
	    // Refresh runs only when a console exists.
	    if (console != null) console.refreshNodeSlow(site.getRoot());
	}
    }

    void applySiteType(WebItem item)
    {
        if (item instanceof WebDirectory)
        {
	    Vector children = ((WebDirectory)item).getChildren();
	    // Children are visited last to first, and nested directories are walked recursively.
	    for (int i = children.size() - 1; i >= 0; --i)
	    {
                WebItem child = (WebItem)children.elementAt(i);
		applySiteType(child);
	    }
	    return;
	}
	if (!(item instanceof StaticItem)) return;
	if (item.getSource().hasHTTPConnection()) return;
	// The manager derives the type from the item's name, honouring the site's case sensitivity.
	MIMEType currentMT = manager.getType(item.getName(), item.getSite().isCaseSensitive());
	MIMEType currentItemMT = item.getMIMEType();
	// Only a changed reference is written; the cast expects each static item here to be a
	// WebOther.
	if (currentItemMT != currentMT)
	    ((WebOther)item).setMIMEType(currentMT);
    }

    /**
       Reasons not to delete
    */

    protected String getReasonsNotToDelete(MIMEType type)
    {
	// Built-in types are refused first, with the base message.
	String s = super.getReasonsNotToDelete(type);
	if (s != null) return s;
	WebtoolApp app = WebtoolApp.getWebtoolApp();
	if (app == null) return s;
	WebProject proj = app.getProject();
	if (proj == null) return s;
	Iterator it = proj.getSites();
	while (it.hasNext())
	{
	    WebSite site = (WebSite)it.next();
	    if (siteUsesType(site, type))
	    {
		// The first site found using the type stops the search, and its message is built with the
		// type.
		return WebtoolConstants.get("type.is.currently.compound",
					    type);
	    }
	}
	return s;
    }

/**
 *   Applies the settings, then updates the types of local site files.
 */

public void apply()
{
    // Base settings are applied first, so the site walk sees the updated extension mappings.
    super.apply();
    applySiteTypes();
    WebtoolConsole console =
    (WebtoolConsole)AppFeatureProvider.getAppFeature(WebtoolConsole.class);
    // Trees are refreshed only in the isMelriRix case.
    if (console != null && WebtoolApp.isMelriRix()) console.updateTrees();
}

public static boolean siteUsesType(WebSite site, MIMEType type)
{
    // Items are compared by identity, and script arguments are searched one level deep.
    Enumeration enumr = site.allElements();
    while (enumr.hasMoreElements())
    {
	WebItem item = (WebItem)enumr.nextElement();
	if (item.getMIMEType() == type) return true;
	AuxDataVector vec = item.getScriptArgs();
	if (vec == null) continue;
	for (Iterator auxIt = vec.iterator(); auxIt.hasNext();)
	{
	    item = (WebItem)auxIt.next();
	    if (item.getMIMEType() == type) return true;
	}
    }
    return false;
}


}
