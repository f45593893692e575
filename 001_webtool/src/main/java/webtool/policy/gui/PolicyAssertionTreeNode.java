/*
 * Tree node that wraps one policy assertion and builds its right-click menu on demand from that
 * assertion's flags. Each call to getPopupMenu makes a new menu: Edit only if the assertion is
 * editable, an artifact submenu only if its artifact is not locked, View Documentation only if
 * help is available and the assertion names a help page, and Remove only if it is removable. Menu
 * actions work on the assertion directly and go through the owning selection panel to reload the
 * tree or remove this node.
 */
package webtool.policy.gui;

import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.help.OnlineHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.policy.PolicyConfigurationAssertion;

public class PolicyAssertionTreeNode extends ActiveMutableTreeNode {
	// ~ Static fields/initializers .....................................................................................................

	private static final String STR_EDIT = WebtoolConstants.get("edit");
    private static final String STR_ARTIFACT = WebtoolConstants.get("artifact2"); 
    private static final String STR_VIEW_DOCUMENTATION = 
        WebtoolConstants.get("view.documentation");
	private static final String STR_REMOVE = WebtoolConstants.get("remove3");

	// ~ Instance fields ................................................................................................................

	private PolicyConfigurationAssertion assertion;
	private PolicyAssertionTreeSelectionPanel treePanel;

	// ~ Constructors ...................................................................................................................

	PolicyAssertionTreeNode(PolicyAssertionTreeSelectionPanel treePanel, PolicyConfigurationAssertion assertion) {
		super(assertion);
		this.treePanel = treePanel;
        this.assertion = assertion;
	}

	// ~ Methods ........................................................................................................................

	/**
	 * @return The assertion stored by this node.
	 */
	PolicyConfigurationAssertion getAssertion() {
		return assertion;
	}

	/**
	 * The menu is rebuilt on each call, so check marks and visible items always reflect the
	 * assertion's current state; aMenuItem is only a temporary reused for each plain item.
	 */
	protected JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem aMenuItem = null;
		if (assertion.editable()) {
			aMenuItem = new JMenuItem(STR_EDIT);
			aMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					assertion.edit();
				}
			});
			menu.add(aMenuItem);
		}

        if (!assertion.artifactLocked()) {
            Iterator it = PolicyConfigurationAssertion.getAvailableArtifacts().iterator();
            JMenu assetMenu = new JMenu(STR_ARTIFACT);
            while (it.hasNext()) {
                // Declared final so that each anonymous listener captures the artifact value of
                // its own loop pass.
                final int assetType = ((Integer)it.next()).intValue();
                JCheckBoxMenuItem anAssetMenuItem = null;
                anAssetMenuItem = new JCheckBoxMenuItem(
                    PolicyConfigurationAssertion.getArtifactString(assetType));
                // Only the current artifact is ticked, for example with artifacts A and B and the
                // assertion on B only the B item shows a tick; the items are not grouped, so
                // rebuilding the menu is what keeps the ticks right.
                anAssetMenuItem.setState(assertion.getArtifact() == assetType);
                anAssetMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        assertion.setArtifact(assetType);
                        // Reloading makes the tree redraw the row with its new artifact.
                        treePanel.reloadTree();
                    }
                });
                assetMenu.add(anAssetMenuItem);
            }
            menu.add(assetMenu);
        }
        
        // Help is looked up once when the menu is built and captured by the listener.
        final OnlineHelp onlineHelp = WebtoolApp.getWebtoolApp().getHelp();
        // getHelp() must not return null because length() is called on it; an empty help name
        // leaves the item out.
        if (onlineHelp != null && assertion.getHelp().length() > 0) {
            aMenuItem = new JMenuItem(STR_VIEW_DOCUMENTATION);
            aMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onlineHelp.show(assertion.getHelp());
                }
            });
            menu.add(aMenuItem);
        }

		if (assertion.removable()) {
			aMenuItem = new JMenuItem(STR_REMOVE);
			aMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removal is handed to the selection panel, passing this node itself rather
					// than the assertion.
					treePanel.removeNode(PolicyAssertionTreeNode.this);
				}
			});
			menu.add(aMenuItem);
		}

		return menu;
	}

	/*
	 * Returns a nice brief description of this assertion's action
	 */
	@Override
	public String toString() {
		// Gives the same text that the cell renderer shows for assertion rows.
		return assertion.getBriefDescription();
	}
}
