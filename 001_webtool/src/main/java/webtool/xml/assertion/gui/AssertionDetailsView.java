/*
 * Shows the assertions of an XMLAssertionTool in an ApplyableConfigurationPanel inside a padded
 * panel. init wires the panel and an AssertionNodeController together. The controller is created
 * first and handed to the panel, then given the panel back through setView, because its add and
 * delete operations act on that view. apply and setEnabled are forwarded to the inner panel. The
 * nested AssertionConfigurationPanel supplies AssertionDetailsConfigurationNodePanel node panels
 * and their popup menu.
 */
package webtool.xml.assertion.gui;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import webtool.assertion.gui.AssertionCollectionUI;
import webtool.xml.assertion.XMLAssertionTool;

/**
 * This panel contains an AssertionConfigurationPanel listing the assertions
 * of an XML Assertor tool.
 * 
 * @see com.ellelia.gui.ApplyableConfigurationPanel
 *  
 */
public class AssertionDetailsView extends JPanel implements Branch {

	private ApplyableConfigurationPanel configView;
	/**
	 * Returned from getParentBranch so that branch lookups can climb from this view to its
	 * container.
	 */
	private Branch parentBranch;

	public AssertionDetailsView(XMLAssertionTool tool, Branch parent) {
		super();
		parentBranch = parent;
		init(tool);
	}

	/**
	 * Initialize the contents of the panel.
	 * 
	 * @param tool
	 */
	private void init(XMLAssertionTool tool) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		AssertionNodeController controller = new AssertionNodeController(tool);
		// The panel lists the vector obtained from the tool's assertion collection, with this view
		// as its parent branch.
		configView = new AssertionConfigurationPanel(tool.getAssertions()
		  .getVector(), this, controller);
		// Must happen before the controller adds or deletes anything, since both operations use
		// the view.
		controller.setView(configView);
		add(configView);
		// Contents were added after construction, so the layout is recomputed and the panel
		// redrawn.
		revalidate();
		repaint();
	}
	
	/**
	 * Calls apply on the controls for the current node name.
	 */
	public void apply() {
		configView.apply();
	}

	/**
	 * @see com.ellelia.util.Branch#getParentBranch()
	 */
	public Branch getParentBranch() {
		return parentBranch;
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// Component.setEnabled does not cascade to children, so the inner panel is switched
		// explicitly.
		configView.setEnabled(enable);
	}


	private static class AssertionConfigurationPanel extends
			ApplyableConfigurationPanel implements AssertionCollectionUI {

		private AssertionConfigurationPanel(Vector assertions, Branch parent,
				NodeController controller) {
			super(assertions, parent, true, controller);
		}

		/**
		 * Returns an empty menu unless the popup was triggered on an assertion node panel, in
		 * which case the current node panel adds its copy, paste, cut and delete items.
		 */
		protected JPopupMenu getPopupMenu(Component invoker) {
			JPopupMenu popup = new JPopupMenu();
			if (invoker instanceof AssertionDetailsConfigurationNodePanel) {
				((AssertionDetailsConfigurationNodePanel)nodePanel).addPopupMenuItems(popup);
			}
			return popup;
		}
		/**
		 * Overridden so each node panel is the assertion-specific one carrying the popup items and
		 * the Delete key handling.
		 */
		protected ApplyableConfigurationNodePanel createNodePanel(
				Vector applyableConfigurations, NodeController controller) {
			return new AssertionDetailsConfigurationNodePanel(
					applyableConfigurations, this, controller);
		}
	}
}
