/*
 * Shows the project's path tree in a Swing panel, where the user marks pages as tests and flags
 * browser items for synchronization on a MonkeyProfile, with a tools panel beside it. The
 * constructor restores the profile's fixed paths as marks in the tree. Each selection change
 * passes the selected item to the tools panel. A right-click builds a popup menu whose actions
 * change marks in the tree or synchronization flags in the profile. apply() rebuilds the profile's
 * fixed paths from the used marks, while close() removes the marks without writing to the profile.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ExpandableCell;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyProfile;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemAdaptor;
import webtool.path.PathItem;
import webtool.path.PathItemAdaptor;
import webtool.path.PathManager;
import webtool.path.ProjectPathAdaptor;
import webtool.path.SelectablePathTree;
import webtool.path.gui.Mark;
import webtool.project.WebProject;

class MonkeyPathsTab extends JPanel implements ComponentProvider, Lockable {
	
	private static final String STR_USE_TESTS = WebtoolConstants.get("use.tests");
	private static final String STR_SYNCRONIZE = WebtoolConstants.get("syncronize");
	private static final String STR_CLEAR_ALL_TESTS = WebtoolConstants.get("clear.all.tests");
	private static final String STR_CLEAR_ALL_SYNCRONIZATION = WebtoolConstants.get("clear.all.syncronization.points");
	private static final String STR_SYNCHRONIZE = WebtoolConstants.get("synchronize");
	private static final String STR_USE_TEST = WebtoolConstants.get("use.test");
	private static final String NL_CENTER = "Center";
	private static final String NL_SYNC = "sync";

	/**
	 * Static, so it applies to every tab at once; when false, the single-item popup leaves out the
	 * synchronize checkbox but still offers the use-test checkbox.
	 */
	public static boolean allowPageSynchronization = true;

	private static final String NL_MONKEYMARK = "MONKEYMARK";
	
	WebtoolApp app;
	MonkeyProfile profile;
	MonkeyToolsPanel toolsPanel;

	/**
	 * Tree over the project's paths whose marks, made from a Mark labelled MONKEYMARK, record
	 * which pages are chosen as tests.
	 */
	SelectablePathTree allPaths;

	JSplitPane split;
	
	MonkeyPathsTab(MonkeyProfile _profile) {
		super(new BorderLayout() );

		profile = _profile;
		
		app = WebtoolApp.getWebtoolApp();
		WebProject project = app.getProject();
		
		ProjectPathAdaptor top = new ProjectPathAdaptor(project.getPaths());
		
		// Caps the preferred viewport width at 400 pixels, so a tree that wants 650 reports 400
		// and does not crowd out the tools panel when the split is first laid out.
		allPaths = new SelectablePathTree(this, top, new Mark(NL_MONKEYMARK), true, true) {
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				dim.width = Math.min( 400, dim.width );
				return dim;
			}
		};
		
		// Marks from the profile are set before the listeners are attached.
		loadFixedPaths();

		allPaths.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because the platform decides which mouse
				// event is the popup trigger.
				if ( e.isPopupTrigger() ) {
					popup(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popup(e);
				}
			}
		});
		allPaths.addTreeSelectionListener( new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// The new lead path is null when the selection is cleared, which resets the tools
				// panel through the no-argument setConfiguration.
				setConfiguration( e.getNewLeadSelectionPath() );
			}
		});

		JScrollPane scroll = new JScrollPane( allPaths );
				
		toolsPanel = MonkeyToolsPanel.getToolsPanel(profile, allPaths);
		
		split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, scroll, toolsPanel );
		// A resize weight of 1 gives all extra width to the tree side when the panel grows.
		split.setResizeWeight(1);
		
		add(NL_CENTER, split);
	}

	
	/**
	 * Points the tools panel at this tab's tree and puts it back on the right of the split; a
	 * Swing component has only one parent, so adding it here takes it out of any other container.
	 */
	public void grabToolPanel() {
		toolsPanel.setTree(allPaths);
		
		split.setRightComponent(toolsPanel);
	}
	
	public void setConfiguration() {
		setConfiguration( allPaths.getSelectionPath() );
	}
	
	/**
	 * A null path, or a node that is neither kind of adaptor, leaves obj null and selects the
	 * empty configuration; an unwrapped item of any other type is ignored.
	 */
	public void setConfiguration(TreePath path) {
		Object obj = null;
		if ( path != null ) {
			Object o = path.getLastPathComponent();
			if ( o instanceof BrowserItemAdaptor ) {
				obj = ((BrowserItemAdaptor)o).getItem();
			} else if ( o instanceof PathItemAdaptor ) {
				obj = ((PathItemAdaptor)o).getItem();
			}
		}
		if ( obj == null ) {
			toolsPanel.setConfiguration();
		} else if ( obj instanceof BrowserItem ) {
			toolsPanel.setConfiguration( (BrowserItem)obj );
		} else if ( obj instanceof PathItem ) {
			toolsPanel.setConfiguration( (PathItem)obj );
		}
	}

	/**
	 * Clears every root and its whole subtree, then refreshes the tree once at the end rather than
	 * once per item.
	 */
	private void clearAllSynchronizationPoints() {
		WebProject project = app.getProject();
		PathManager paths = project.getPaths();
		Iterator it = paths.getRoots();
		while( it.hasNext() ) {
			BrowserItem bi = (BrowserItem)it.next();
			clearSynchronization( bi );
		}
		allPaths.refresh();
	}
	
	/**
	 * Depth-first recursion that stops at items whose children vector is null; iconStateChanged
	 * runs on each item so its icon drops the sync badge.
	 */
	private void clearSynchronization(BrowserItem bi) {
		profile.setSynchronize( bi, false );
		bi.iconStateChanged();
		Vector v = bi.getChildren();
		if ( v == null ) {
			return;
		}
		Iterator it = v.iterator();
		while ( it.hasNext() ) {
			clearSynchronization( (BrowserItem)it.next() );
		}
		
	}
	
	/**
	 * With more than one path selected, the menu offers bulk use-tests and synchronize actions.
	 * Otherwise it works on one node: the project root node gets the clear-all actions, and a
	 * browser item gets its own checkboxes. Each action item is disabled while the application is
	 * locked.
	 */
	public void popup(MouseEvent e) {
		
		JPopupMenu menu = new JPopupMenu();
		
		ActiveTree.addExpandCollapsePopup(allPaths, menu);
		
		JMenuItem item;
		TreePath[] selection = allPaths.getSelectionPaths();
		if ( selection != null && selection.length > 1 ) {
			// Computed once when the menu opens and captured by both listeners, so they act on the
			// selection as it was at that moment.
			final Vector browserItems = getBrowserItems( selection );
			menu.addSeparator();
			item = new JMenuItem(STR_USE_TESTS);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					markPaths(browserItems);
				}
			});
			item.setEnabled( !App.isAppLocked() );
			menu.add(item);
			
			item = new JMenuItem(STR_SYNCRONIZE);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Iterator it = browserItems.iterator();
					while( it.hasNext() ) {
						BrowserItem bi = (BrowserItem) it.next();
						profile.setSynchronize( bi, true );
						bi.iconStateChanged();
					}
					allPaths.refresh();
				}
			});
			item.setEnabled( !App.isAppLocked() );
			menu.add(item);
		} else {
			TreePath treePath;
			// A single selected node wins even if the click lands elsewhere; only with no
			// selection is the node under the mouse used.
			if ( selection != null && selection.length == 1 ) {
				treePath = selection[0];
			} else {
				treePath = allPaths.getPathForLocation( e.getX(), e.getY() );
			}
			if ( treePath != null ) {
				Object o = treePath.getLastPathComponent();
				if ( o instanceof ProjectPathAdaptor ) {
					menu.addSeparator();
					item = new JMenuItem( STR_CLEAR_ALL_TESTS );
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							allPaths.removeAllMarkedPaths();
						}
					});
					item.setEnabled( !App.isAppLocked() );
					menu.add( item );
					item = new JMenuItem( STR_CLEAR_ALL_SYNCRONIZATION );
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							clearAllSynchronizationPoints();
						}
					});
					item.setEnabled( !App.isAppLocked() );
					menu.add( item );
				} else if ( o instanceof BrowserItemAdaptor ) {
					menu.addSeparator();
					if ( allowPageSynchronization ) {
						final BrowserItem bi = ((BrowserItemAdaptor)o).getItem();
						item = new JCheckBoxMenuItem( STR_SYNCHRONIZE, profile.isSynchronize( bi ) );
						item.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								// Reads the flag from the profile at click time and negates it,
								// instead of relying on the checkbox state.
								profile.setSynchronize( bi, !profile.isSynchronize( bi ) );
								bi.iconStateChanged();
								allPaths.refresh();
							}
						});
						item.setEnabled( !App.isAppLocked() );
						menu.add( item );
					}
					item = createUsePathMenuItem(STR_USE_TEST, (BrowserItemAdaptor)o);
					item.setEnabled( !App.isAppLocked() );
					menu.add(item);
				}
			}
		}
		
		
		menu.show(allPaths, e.getX(), e.getY());
	}

	/**
	 * The checkbox starts ticked only when the item already has a mark that reports isUsed;
	 * choosing it toggles the item's mark in the tree.
	 */
	private JCheckBoxMenuItem createUsePathMenuItem(String title, BrowserItemAdaptor node) {
		final BrowserItem bi = node.getItem();
		final Mark oldMark = allPaths.getItemMark(bi);
		boolean sel = oldMark != null && oldMark.isUsed();
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, sel);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				allPaths.toggleMark(bi);
			}
		});
		return item;
	}
	
	/**
	 * Skips project root nodes and adaptors with a null item, so a selection of the root plus two
	 * pages yields two items.
	 */
	private Vector getBrowserItems(TreePath[] selection) {
		Vector v = new Vector();
		for( int i = 0; i < selection.length; i++ ) {
			Object o = selection[ i ].getLastPathComponent();
			if ( o instanceof BrowserItemAdaptor && !(o instanceof ProjectPathAdaptor)) {
				BrowserItem bi = ((BrowserItemAdaptor)o).getItem();
				if ( bi != null ) {
					v.add(bi);
				}
			}
		}
		return v;
	}

	/**
	 * setMark with true rather than a toggle, so items that are already marked stay marked.
	 */
	private void markPaths(Vector bItems) {
		Iterator it = bItems.iterator();
		while( it.hasNext() ) {
			BrowserItem bi = (BrowserItem) it.next();
			allPaths.setMark( bi, true );
		}
	}
		
	/**
	 * A null or empty list leaves the tree with no marks.
	 */
	void loadFixedPaths() {
		Vector paths = profile.getFixedPaths();
		if (paths == null || paths.size() == 0)
			return;

		for (int i = 0; i < paths.size(); i++) {
			BrowserItem b = (BrowserItem) paths.elementAt(i);
			allPaths.setMark( b, true );
		}

	}

	/**
	 * The fixed paths are cleared first so the profile's list is rebuilt from the current marks
	 * instead of being appended to.
	 */
	void apply() {
		profile.clearFixedPaths();
		apply( true, false );
	}
	
	void close() {
		apply( false, true );
	}
	
	/**
	 * apply(true, false) copies used marks into the profile and keeps them; close() passes (false,
	 * true), which removes every mark and refreshes its icon without touching the profile. Marked
	 * items whose mark is not used are never added.
	 */
	void apply(boolean doApply, boolean clear) {

		Iterator allCheckedPaths = allPaths.getMarkedPaths().iterator(); 
		while (allCheckedPaths.hasNext()) {
			BrowserItem bItem = (BrowserItem) allCheckedPaths.next();
			Mark mark = allPaths.getItemMark(bItem);
			if ( doApply && mark.isUsed() ) {
				profile.addPath(bItem);
			}
			// unmark the marked browser items
			if ( clear ) {
				allPaths.removeMark( bItem );
				bItem.iconStateChanged();
			}
		}
	}

	/**
	 * Returns null, not an empty vector, when the node is not a browser item adaptor or its item
	 * is not synchronized; otherwise the vector holds just the sync icon.
	 */
	public Vector provideComponents(ExpandableCell node) {
		Vector comp = null;
		if ( node instanceof BrowserItemAdaptor ) {
			BrowserItem item = ((BrowserItemAdaptor)node).getItem();
			if ( profile.isSynchronize( item ) ) {
				if ( comp == null ) {
					comp = new Vector();
				}
				comp.addElement(app.getIcon( NL_SYNC ));
			}
		}
		return comp;
	}

	/**
	 * Only the tools panel is locked here; the popup menu checks App.isAppLocked itself when it
	 * builds its items.
	 */
	public void lock() {
		toolsPanel.lock();
	}

	public void unlock() {
		toolsPanel.unlock();
	}
}
