/*
 * Extends the configuration node panel so the assertion tree supports copy, paste, cut and delete
 * from a popup menu and from the keyboard. Every menu action, and every key release in the tree,
 * first applies the pending edits in the enclosing XMLAssertionToolControl. Only then is the
 * assertion copied, moved or removed. Delete goes to the AssertionNodeController. Copy, paste and
 * cut reuse the standard Swing TransferHandler actions, with the tree as the event source.
 */
package webtool.xml.assertion.gui;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import webtool.xml.XMLConstants;

/**
 * This class provides a panel which implements the popup menu for the XML Assertor panel.
 */
public class AssertionDetailsConfigurationNodePanel extends ApplyableConfigurationNodePanel {
	/**
	 * Menu labels are looked up once from XMLConstants when the class loads.
	 */
	private static final String STR_COPY = XMLConstants.get("copy");
	private static final String STR_PASTE = XMLConstants.get("paste");
	private static final String STR_CUT = XMLConstants.get("cut");
	private static final String STR_DELETE = XMLConstants.get("delete");
	
	public AssertionDetailsConfigurationNodePanel(Vector applyableConfigurations,
			ApplyableConfigurationPanel panel,
			NodeController controller) {
		super(applyableConfigurations, panel, controller);
		// init registers a listener on the inherited tree, so it runs after the superclass
		// constructor has finished.
		init();
	}
	
	private void init(){
		// Any key release applies the current control first. The Delete key then also removes the
		// selected nodes through the controller, which must be an AssertionNodeController for the
		// cast to succeed.
		tree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				applyCurrentControl();
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					((AssertionNodeController)controller).deleteNodes();
				}
			}
		});
	}
	/**
	 * Adds popup menu items to the parent JPopupMenu.
	 * @param popup the menu which will be extended with these items.
	 */
	public void addPopupMenuItems(JPopupMenu popup){
		
		// The accelerators set here are Ctrl+C, Ctrl+V and Ctrl+X, and each item delegates to the
		// matching TransferHandler action.
		JMenuItem item = createMenuItem(STR_COPY, TransferHandler.getCopyAction(),
				 	KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		popup.add(item);

		item = createMenuItem(STR_PASTE, TransferHandler.getPasteAction(), 
				KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		popup.add(item);

		item = createMenuItem(STR_CUT, TransferHandler.getCutAction(),
				KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		popup.add(item);
		
		// Delete has no transfer action of its own, so it calls the controller directly and uses
		// the bare Delete key (modifier 0) as its accelerator.
		item = createMenuItem(STR_DELETE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((AssertionNodeController)controller).deleteNodes();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));

		popup.add(item);
	}
	
	/**
	 * The wrapper applies pending edits and then makes the tree the event source before
	 * delegating. The TransferHandler actions work on the transfer handler of the source
	 * component, which would otherwise be the menu item.
	 */
	private JMenuItem createMenuItem(String name, final ActionListener action, KeyStroke key){
		
		JMenuItem newItem = new JMenuItem(name);
		newItem.setAccelerator(key);
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyCurrentControl();
				e.setSource(tree);
				action.actionPerformed(e);
				}
		});
		return newItem;
	}
	
	/**
	 * Does nothing when no XMLAssertionToolControl is found above this panel.
	 */
	private void applyCurrentControl() {
		XMLAssertionToolControl toolControl = getToolControl();
		if (toolControl != null) {
			toolControl.apply();
		}
	}

	/**
	 * Searches from panel through BranchUtil, so panel must implement Branch for the cast to
	 * succeed. The result can be null, which applyCurrentControl checks.
	 */
	private XMLAssertionToolControl getToolControl() {
		return (XMLAssertionToolControl) BranchUtil.getBranch((Branch) panel,
				XMLAssertionToolControl.class);
	}
}
