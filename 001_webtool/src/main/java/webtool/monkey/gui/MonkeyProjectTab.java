/*
 * Shows the project's HTTP sites as a tree beside a tools panel, and lets the user mark pages as
 * start, stop or restricted in the monkey profile. Selecting a tree node passes that node's web
 * item to the tools panel, or null for the project root or an empty selection. Right-clicking a
 * node opens a popup whose check items flip the flags stored in the profile's per-item options,
 * then ask the item to refresh its icon. The cell renderer is built with this tab, and
 * provideComponents returns the matching marker icons for a node. Apply, lock and unlock are
 * passed on to the tools panel, and close destroys it, so close has to be the last call.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ExpandableCell;
import com.ellelia.gui.PopupUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.SiteTreeCellRenderer;
import webtool.gui.WebItemCacheSystemModel;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeyProfileOptions;
import webtool.project.WebProject;
import webtool.project.gui.WebProjectAdaptor;
import webtool.site.WebItem;
import webtool.site.WebSite;
import webtool.site.gui.WebDirectoryAdaptor;
import webtool.site.gui.WebItemAdaptor;

class MonkeyProjectTab
	extends JPanel
	implements ComponentProvider, Lockable
{
	/**
	 * Localized labels for the three popup check items, also exposed through the public constants
	 * below.
	 */
	private static final String STR_START_PAGES = WebtoolConstants.get("start.pages");
	private static final String STR_STOP_PAGES = WebtoolConstants.get("stop.pages");
	private static final String STR_RESTRICTED_PAGES = WebtoolConstants.get("restricted.pages");

	/**
	 * "Center" is the BorderLayout centre constraint; the other three are icon names looked up
	 * through App.getIcon.
	 */
	private static final String NL_CENTER = "Center";
	private static final String NL_START_PAGE = "startPage";
	private static final String NL_STOP_PAGE = "stopPage";
	private static final String NL_PATHBLOCK = "pathblock";

	public static final String START_PAGES = STR_START_PAGES;
	public static final String STOP_PAGES = STR_STOP_PAGES;
	public static final String RESTRICTED_PAGES = STR_RESTRICTED_PAGES;

	MonkeyInfo info;
	JTree tree;
	WebItemAdaptor root;
	MonkeyProfile profile;
	MonkeyToolsPanel toolsPanel;
	JSplitPane split;
	JScrollPane scroll;

	MonkeyProjectTab(MonkeyInfo monkeyInfo, MonkeyProfile monkeyProfile)
	{
		super(new BorderLayout());
		profile = monkeyProfile;
		info = monkeyInfo;
		
		// The root is a project adaptor with one directory adaptor per HTTP site, in the order the
		// project's iterator returns them.
		WebProject project = WebtoolApp.getWebtoolApp().getProject();
		WebProjectAdaptor top = new WebProjectAdaptor(project);
		Iterator it = project.getHTTPSites();
		while (it.hasNext()) {
			WebSite site = (WebSite)it.next();
			WebDirectoryAdaptor siteAdaptor = new WebDirectoryAdaptor(top, site.getRoot());
			top.add(siteAdaptor);
		}
		root = top;

		// create tree
		tree = new JTree(new WebItemCacheSystemModel(root)) {
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				// Caps the preferred viewport width at 400 so a wide tree does not squeeze the
				// tools panel: a preferred width of 650 becomes 400, while 300 stays 300.
				dim.width = Math.min(400, dim.width);
				return dim;
			}
		};
		tree.setOpaque(true);
		tree.setCellRenderer(new SiteTreeCellRenderer(this));
		tree.addMouseListener( new MouseAdapter() {
			// Both press and release are checked because which of the two is the popup trigger
			// depends on the platform.
			public void mousePressed(MouseEvent e) {
				if ( e.isPopupTrigger() ) { doPopup(e); }
			}
			public void mouseReleased(MouseEvent e) {
				if ( e.isPopupTrigger() ) { doPopup(e); }
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			// The new lead path is null when the selection is cleared, which setConfiguration
			// turns into a null item.
			public void valueChanged(TreeSelectionEvent e) { setConfiguration(e.getNewLeadSelectionPath()); }
		});
		scroll = new JScrollPane(tree);
	    toolsPanel = MonkeyToolsPanel.getToolsPanel(profile, tree);
	    split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, toolsPanel);
	    // A resize weight of 1 gives all extra width to the tree side when the panel grows.
	    split.setResizeWeight(1);
	    add(NL_CENTER, split);
	}

	/**
	 * Points the tools panel at this tab's tree again and puts it back as the split's right side.
	 */
	public void grabToolPanel()
	{
	    toolsPanel.setTree(tree);
		split.setRightComponent(toolsPanel);
	}

	/**
	 * Passes null for no selection or for the project root, otherwise the selected node's item.
	 */
	void setConfiguration(TreePath path)
	{
		WebItem item = null;
		if (path != null) {
			WebItemAdaptor node = (WebItemAdaptor)path.getLastPathComponent();
			if (node != root) {
				item = node.getItem();
			}
		}
		toolsPanel.setConfiguration(item);
	}
	
	void doPopup(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		// Expand and collapse entries are added every time; item entries follow only when a node
		// with an item lies under the cursor.
		ActiveTree.addExpandCollapsePopup(tree, menu);
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null) {
			WebItemAdaptor node = (WebItemAdaptor)path.getLastPathComponent();
			if (node != null) {
				final WebItem item = node.getItem();
				if (item != null) {
					menu.addSeparator();
					JCheckBoxMenuItem menuitem;
					
					// Start is offered only for HTML or redirect items with no post data, stop for
					// any HTML or redirect item, and restricted for every item. A posted HTML page
					// therefore shows only Stop and Restricted.
					if (item.isHTML() || item.isRedirect()) {
						if (item.getPostData() == null) {
							menuitem = new JCheckBoxMenuItem(START_PAGES, isStart(item));
							menuitem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) { toggleStart(item); }
							});
							// While the application is locked the entries still show their current
							// state but cannot be changed.
							if (App.isAppLocked()) {
								menuitem.setEnabled(false);
							}
							menu.add(menuitem);
						}
						menuitem = new JCheckBoxMenuItem(STOP_PAGES, isStop(item));
						menuitem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) { toggleStop(item); }
						});
						if (App.isAppLocked()) {
							menuitem.setEnabled(false);
						}
						menu.add(menuitem);
					}
					menuitem = new JCheckBoxMenuItem(RESTRICTED_PAGES, isRestricted(item));
					menuitem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) { toggleRestricted(item); }
					});
					if (App.isAppLocked()) {
						menuitem.setEnabled(false);
					}
					menu.add(menuitem);
				}
			}
		}
		PopupUtil.show(menu, tree, e.getX(), e.getY());
	}
	
	boolean apply()
	{
		toolsPanel.apply();
		// Always reports success once the tools panel has applied its settings.
		return true;
	}
	
	void close()
	{
		toolsPanel.destroy();
		toolsPanel = null;
	}

    /**
     * Returns null when the node has no flag set, otherwise the icons in the order start, stop,
     * restricted. A page marked start and restricted gives the startPage icon followed by the
     * pathblock icon.
     */
    public Vector provideComponents(ExpandableCell node)
    {
    	Vector comp = null;
        WebItem page = ((WebItemAdaptor)node).getItem();

        App app = App.getApp();
        if (isStart(page)) {
        	if (comp == null) { comp = new Vector(); }
        	comp.addElement(app.getIcon(NL_START_PAGE));
        }
        if (isStop(page)) {
        	if (comp == null) { comp = new Vector(); }
        	comp.addElement(app.getIcon(NL_STOP_PAGE));
        }
        if (isRestricted(page)) {
        	if (comp == null) { comp = new Vector(); }
        	comp.addElement(app.getIcon(NL_PATHBLOCK));
        }
        return comp;
    }

	public boolean isRestricted(WebItem item)
	{
		// Looks options up with false and treats a null result as all flags off, so a plain query
		// adds nothing to the profile.
		MonkeyProfileOptions options = profile.getOptions(item, false);
		if (options == null) {
			return false;
		}
		return options.isRestricted();
	}

	public boolean isStart(WebItem item)
	{
		MonkeyProfileOptions options = profile.getOptions(item, false);
		if (options == null) {
			return false;
		}
		return options.isStart();
	}

	public boolean isStop(WebItem item)
	{
		MonkeyProfileOptions options = profile.getOptions(item, false);
		if (options == null) {
			return false;
		}
		return options.isStop();
	}
	
	public void toggleRestricted(WebItem item)
	{
		// Unlike the queries, this passes true and uses the result without a null check, so it
		// relies on the profile supplying options for the item.
		MonkeyProfileOptions options = profile.getOptions(item, true);
		options.setRestricted(!options.isRestricted());
		// Tells the item its icon state changed so the tree repaints its markers.
		item.iconStateChanged(tree);
	}
	
	public void toggleStart(WebItem item)
	{
		MonkeyProfileOptions options = profile.getOptions(item, true);
		options.setStart(!options.isStart());
		item.iconStateChanged(tree);
	}

	public void toggleStop(WebItem item)
	{
		MonkeyProfileOptions options = profile.getOptions(item, true);
		options.setStop(!options.isStop());
		item.iconStateChanged(tree);
	}

	public void lock()
	{
		toolsPanel.lock();
	}

	public void unlock()
	{
		toolsPanel.unlock();
	}
}
