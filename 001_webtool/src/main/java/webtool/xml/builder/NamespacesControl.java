/*
 * Swing panel that lists an XML element node's namespace child nodes in a combo box, shows an
 * editor control for the selected one in a card layout, and offers buttons to add and remove
 * namespaces. Three structures are kept in step: the combo box items, the cards in
 * namespacesPanel, and the namespaceControls vector, with controls matched to nodes by namespace
 * name. Add and remove change the element node at once and refresh the combo box, cards and button
 * state, while apply() and updateColumnNames() forward to every control in namespaceControls.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.SwingUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * GUI to display, add, remove and change namespaces of XML element node.
 *
 */
public class NamespacesControl extends JPanel implements Applyable {
	private static final String STR_NO_NAMESPACES_DECLARED = WebtoolConstants.get("no.namespaces.declared");

	private static final String STR_NAMESPACES             = WebtoolConstants.get("namespaces");

	private static final String STR_ADD_NEW_NAMESPACE      = WebtoolConstants.get("add.new.namespace");

	private static final String STR_REMOVE                 = WebtoolConstants.get("remove");

	/**
	 * Used both as the fallback label's text and as the CardLayout key of the card shown when no
	 * namespace is selected.
	 */
	private static final String NO_NAMESPACES              = STR_NO_NAMESPACES_DECLARED;
	/** Label to show type of namespaces being edited */
	private JLabel              currLabel;
	private JComboBox           namespacesBox;
	private JButton             addButton, removeButton;
	private JPanel              namespacesPanel;
	private JLabel              noNsLabel;
	private XMLElementControl   elementControl;
	private XMLElementNode      elementNode;
	/**
	 * Holds one XMLNamespaceControl per namespace currently in the combo box; apply, setEnabled
	 * and updateColumnNames find or iterate controls here rather than in namespacesPanel.
	 */
	private Vector              namespaceControls;

	/**
	 * Creates a <code>NamespacesControl</code> for the specified
	 * <code>XMLElementNode</code>
	 */
	public NamespacesControl(XMLElementControl elementControl, XMLElementNode elementNode) {
		this.elementNode = elementNode;
		this.elementControl = elementControl;
		// The order of this list sets the combo box order; a JComboBox built from a non-empty
		// array starts with its first item selected.
		List namespaceNodes = elementNode.getNodes(XMLNamespaceNode.class);
		currLabel = new JLabel(STR_NAMESPACES);
		namespaceControls = new Vector(namespaceNodes.size());		
		namespacesBox = new JComboBox(namespaceNodes.toArray());
		namespacesBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				namespaceSelectionChanged();
			}
		});
		addButton = new JButton(STR_ADD_NEW_NAMESPACE);
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addNewNamespace();
			}
		});
		removeButton = new JButton(STR_REMOVE);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedNamespace();
			}
		});
		namespacesPanel = new JPanel(new CardLayout());
		JPanel labelPanel = new JPanel();
		noNsLabel = new JLabel(NO_NAMESPACES);
		labelPanel.add(noNsLabel);
		// Added first, so CardLayout shows this fallback card until another card is explicitly
		// shown.
		namespacesPanel.add(labelPanel, NO_NAMESPACES);
		if (namespaceNodes.size() > 0) {
			for (int i = 0; i < namespaceNodes.size(); i++) {
				XMLNamespaceNode namespaceNode = (XMLNamespaceNode)namespaceNodes.get(i);
				XMLNamespaceControl nsCtrl = (XMLNamespaceControl)namespaceNode.createControl(elementControl.getToolControl());
				// Keyed by namespace name so namespaceSelectionChanged can bring the card forward
				// from the selected node's name.
				namespacesPanel.add(nsCtrl, namespaceNode.getName());
				namespaceControls.add(nsCtrl);
			}
			// Shows the card of the initially selected first namespace; the listener was added
			// after the box was filled, so no event has fired yet.
			namespaceSelectionChanged();
		}
		// With zero namespaces this also disables the label, box and remove button and shows the
		// fallback card.
		update();
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		c.insets = new java.awt.Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		// Gives the label the combo box's height so the two line up.
		currLabel.setPreferredSize(new Dimension(currLabel.getPreferredSize().width, namespacesBox.getPreferredSize().height));
		SwingUtil.addComponent(this, currLabel, bag, c, 0, 0, 1, 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 1;
		SwingUtil.addComponent(this, namespacesBox, bag, c, 0, 1, 1, 1);
		c.weightx = 0;
		SwingUtil.addComponent(this, removeButton, bag, c, 0, 2, 1, 1);
		SwingUtil.addComponent(this, addButton, bag, c, 0, 3, 1, 1);
		c.weightx = 1;
		SwingUtil.addComponent(this, namespacesPanel, bag, c, 1, 0, 4, 1);
	}

	/**
	 * The item listener fires for both the deselected and the selected item, so this runs twice
	 * per change; it reads the current selection each time, so both calls show the same card.
	 */
	private void namespaceSelectionChanged() {
		CardLayout layout = (CardLayout)namespacesPanel.getLayout();
		XMLNamespaceNode namespaceNode = (XMLNamespaceNode)namespacesBox.getSelectedItem();
		if (namespaceNode == null) {
			layout.show(namespacesPanel, NO_NAMESPACES);
		} else {
			String namespaceName = namespaceNode.getName();
			layout.show(namespacesPanel, namespaceName);
		}
	}

	/**
	 * Adds new namespace that will be saved when Apply button will be clicked.
	 */
	public XMLNamespaceNode addNewNamespace() {
		XMLNamespaceNode newNsNode = elementNode.addNewNamespace();
		// If the box was empty, addItem selects the node and fires the listener before its card
		// exists; CardLayout ignores unknown names, so nothing changes yet.
		namespacesBox.addItem(newNsNode);
		XMLNamespaceControl nsControl = (XMLNamespaceControl)newNsNode.createControl(elementControl.getToolControl());
		namespacesPanel.add(nsControl, newNsNode.getName());
		namespaceControls.add(nsControl);
		namespacesBox.setSelectedItem(newNsNode);
		update();
		// Needed because setSelectedItem on an already selected item fires no event, leaving the
		// card from the addItem case unshown.
		namespaceSelectionChanged();
		elementNode.updateGUI();
		return newNsNode;
	}

	private void removeSelectedNamespace() {
		XMLNamespaceNode namespaceNode = (XMLNamespaceNode)namespacesBox.getSelectedItem();
		// Removing the selected item makes the box select another one, whose card the listener
		// then shows.
		namespacesBox.removeItem(namespaceNode);
		XMLNamespaceControl nsCtrl = null;
		for (int i = 0; i < namespaceControls.size(); i++) {
			XMLNamespaceControl ctrl = (XMLNamespaceControl)namespaceControls.elementAt(i);
			// Compares by name, so if two controls share a name the last one wins.
			if (ctrl.getXMLNode().getName().equals(namespaceNode.getName())) {
				nsCtrl = ctrl;
			}
		}
		elementNode.removeNamespace(namespaceNode, true);
		// If no control matched, nsCtrl is null and Vector.remove changes nothing.
		namespaceControls.remove(nsCtrl);
		if (nsCtrl != null) {
			namespacesPanel.remove(nsCtrl);
		}
		// After removing the last namespace this disables the controls and shows the fallback
		// card.
		update();
		elementNode.updateGUI();
	}

	/**
	 * Returns the fallback label when nothing is selected, the control whose node name matches the
	 * selection, or null if none matches.
	 */
	private Component getSelectedControl() {
		XMLNamespaceNode node = (XMLNamespaceNode)namespacesBox.getSelectedItem();
		if (node == null) {
			return noNsLabel;
		}
		for (int i = 0; i < namespaceControls.size(); i++) {
			XMLNamespaceControl ctrl = (XMLNamespaceControl)namespaceControls.elementAt(i);
			if (ctrl.getXMLNode().getName().equals(node.getName())) {
				return ctrl;
			}
		}
		return null;
	}

	private void update() {
		if (namespacesBox.getItemCount() == 0) {
			currLabel.setEnabled(false);
			removeButton.setEnabled(false);
			namespacesBox.setEnabled(false);
			namespaceSelectionChanged();
		} else {
			currLabel.setEnabled(true);
			// Removal is allowed only on an editable node that has at least one namespace.
			removeButton.setEnabled(elementNode.isEditable());
			namespacesBox.setEnabled(true);
		}
		addButton.setEnabled(elementNode.isEditable());
	}

	/**
	 * Applies changes of all namespace controls.
	 */
	@Override
	public void apply() {
		for (int i = 0; i < namespaceControls.size(); i++) {
			XMLNamespaceControl nsCtrl = (XMLNamespaceControl)namespaceControls.elementAt(i);
			nsCtrl.apply();
		}
	}

	/**
	 * Renders the components of this class and its controls enabled or disables
	 * according to a boolean value.
	 * @param enabled a boolean value: true for enabling the component, false for
	 *            disabling it
	 */
	@Override
	public void setEnabled(boolean enabled) {
		currLabel.setEnabled(enabled);
		// Uses the same item-count and editability conditions as update, combined with the
		// requested state; only the visible card's control is toggled, the others keep their
		// state.
		namespacesBox.setEnabled(enabled && namespacesBox.getItemCount() > 0);
		addButton.setEnabled(enabled && elementNode.isEditable());
		removeButton.setEnabled(enabled && elementNode.isEditable() && namespacesBox.getItemCount() > 0);
		noNsLabel.setEnabled(enabled);
		Component ctrl = getSelectedControl();
		if (ctrl != null) {
			ctrl.setEnabled(enabled);
		}
	}

	/**
	 * Updates the control according to data source available columns
	 * 
	 * @param user {@link ToolControlDataSourceUser}
	 */
	public void updateColumnNames(ToolControlDataSourceUser user) {
		Iterator it = namespaceControls.iterator();
		while (it.hasNext()) {
			XMLNamespaceControl control = (XMLNamespaceControl)it.next();
			control.updateColumnNames(user);
		}
	}
}
