/*
 * Edits an element's attributes through a combo box of XMLAttributeNode items and a CardLayout
 * panel that holds one XMLAttributeControl card per attribute, keyed by name, plus a label card
 * for the empty case. Changing the combo selection calls attributeSelectionChanged, which shows
 * the matching card. Adding or removing an attribute changes the element node, the combo items and
 * the attributeControls vector together, then refreshes button enablement through update. The
 * vector is what apply, setEnabled's lookup and updateColumnNames work from, so it must stay in
 * step with the combo.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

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
 * XML attributes control. Has a combo box for selecting among the element's
 * attributes and controls for the respective XMLAttributeNode objects.
 *
 */
public class AttributesControl extends JPanel implements Applyable {
	private static final String STR_ATTRIBUTES = WebtoolConstants.get("attributes");
	private static final String STR_ADD_NEW_ATTRIBUTE = WebtoolConstants.get("add.new.attribute");
	private static final String STR_REMOVE = WebtoolConstants.get("remove");
	private static final String NL_NO_ATTRIBUTES = "No Attributes";
	private static final String NL_ATTEMPTED_REMOVE_ATTRIBUITE = "attempted to remove an attribuite with no attribute";
	private static final String NL_CONTROL_SELECTED = " control selected";
	
	/**
	 * Combo box for selecting among available attributes.
	 */
	private JComboBox attributesBox;
	
	/**
	 * Button for adding new attributes.
	 */
	private JButton addButton;
	
	/**
	 * Button for removing selected attribute.
	 */
	private JButton removeButton;
	
	/**
	 * Panel that contains the attribute control panels.
	 */
	private JPanel attributesPanel;

	/**
	 * Box label.
	 */
	private JLabel attrLabel;

	/**
	 * Label when no attributes exist.
	 */
	private JLabel noAttrLabel;

	/**
	 * Reference to the parent XMLElementNode.
	 */
	private XMLElementNode elementNode;

	/**
	 * Vector of attribute controls.
	 */
	private Vector attributeControls;

	/**
	 * Reference to the main tool control.
	 */
	private ToolControlDataSourceUser toolControl;

	/**
	 * Constant for empty attribute card name.
	 */
	private static final String NO_ATTRIBUTES = "No Attributes";
	
	/**
	 * Constructs an AttributesControl.
	 * 
	 * @param elementNode the parent XMLElementNode
	 * @param toolControl reference to main tool control
	 */
	public AttributesControl(XMLElementNode elementNode
			, ToolControlDataSourceUser toolControl) {
		super();

		this.elementNode = elementNode;
		this.toolControl = toolControl;

		// The order of this list sets both the combo order and the order of attributeControls.
		List<XMLNode> attributeNodes = elementNode.getNodes(XMLAttributeNode.class);
		
		attributeControls = new Vector(attributeNodes.size());
		
		attrLabel = new JLabel(STR_ATTRIBUTES);
		
		// The combo holds the node objects themselves; the default renderer shows each one by its
		// toString.
		attributesBox = new JComboBox(attributeNodes.toArray());
		// itemStateChanged fires for the deselected and for the selected item, so the card switch
		// may run twice per change; each time it reads the current selection.
		attributesBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				attributeSelectionChanged();
			}
		});
		
		addButton = new JButton(STR_ADD_NEW_ATTRIBUTE);
		addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addNewAttribute();
				}
		});

		removeButton = new JButton(STR_REMOVE);
		removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeSelectedAttribute();
				}
		});
		
		attributesPanel = new JPanel(new CardLayout());
		JPanel labelPanel = new JPanel();
		noAttrLabel = new JLabel(NL_NO_ATTRIBUTES);
		labelPanel.add(noAttrLabel);
		// The label card is registered under NO_ATTRIBUTES, the name attributeSelectionChanged
		// shows when nothing is selected.
		attributesPanel.add(labelPanel, NO_ATTRIBUTES);
		
		if (attributeNodes.size() > 0) {
			for (int i= 0; i < attributeNodes.size(); i++) {
					XMLAttributeNode attributeNode
							= (XMLAttributeNode) attributeNodes.get(i);
					XMLAttributeControl attrCtrl
							= (XMLAttributeControl) attributeNode.createControl(toolControl);
					// Each card is registered under the attribute's name, the key
					// attributeSelectionChanged uses to show it.
					attributesPanel.add(attrCtrl, attributeNode.getName());
					attributeControls.add(attrCtrl);
				}
			
				// A combo box built from a non-empty array selects its first item, so the first
				// attribute's card is shown.
				attributeSelectionChanged();
		}
			
		// With no attributes this disables the label, the combo and the remove button and shows
		// the label card.
		update();

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		// Matches the label's height to the combo box so the two line up in the first row.
		attrLabel.setPreferredSize(new Dimension(
				attrLabel.getPreferredSize().width
				, attributesBox.getPreferredSize().height));
		SwingUtil.addComponent(this, attrLabel, bag, c, 0, 0, 1, 1);
		
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		SwingUtil.addComponent(this, attributesBox, bag, c, 0, 1, 1, 1);
		
		c.weightx = 0;
		SwingUtil.addComponent(this, removeButton, bag, c, 0, 2, 1, 1);

		SwingUtil.addComponent(this, addButton, bag, c, 0, 3, 1, 1);
		
		c.weightx = 1;
		SwingUtil.addComponent(this, attributesPanel, bag, c, 1, 0, 4, 1);
	}
	
	private void attributeSelectionChanged() {
		CardLayout layout = (CardLayout) attributesPanel.getLayout();
		XMLAttributeNode attributeNode
				= (XMLAttributeNode) attributesBox.getSelectedItem();
		// Null when the combo is empty or has no selection.
		if (attributeNode == null) {
			layout.show(attributesPanel, NO_ATTRIBUTES);
		} else {
			String attributeName = attributeNode.getName();
			layout.show(attributesPanel, attributeName);
		}
	}
	
	/**
	 * Creates a new XML attribute.
	 * 
	 * @return the created XMLAttributeNode
	 */
	public XMLAttributeNode addNewAttribute() {
		XMLAttributeNode newAttrNode = elementNode.addNewAttribute();
		// Adding to an empty combo selects the item at once, before its card exists; CardLayout
		// ignores an unknown name, and the explicit call below then shows the right card.
		attributesBox.addItem(newAttrNode);
		XMLAttributeControl attrControl
				= (XMLAttributeControl) newAttrNode.createControl(toolControl);
		attributesPanel.add(attrControl, newAttrNode.getName());
		attributeControls.add(attrControl);
		// The card and control are added before selecting, so the listener fired here can find the
		// new card.
		attributesBox.setSelectedItem(newAttrNode);
		update();
		attributeSelectionChanged();
		elementNode.updateGUI();
		
		return newAttrNode;
	}
	
	private void removeSelectedAttribute() {
		XMLAttributeNode attributeNode
				= (XMLAttributeNode) attributesBox.getSelectedItem();
		elementNode.removeAttribute(attributeNode);
		// The node has already been removed from the element at this point; a result that is the
		// empty-state label or null means no attribute control matched, and the method stops after
		// logging.
		Component comp = getSelectedControl();
		if (!(comp instanceof XMLAttributeControl)) {
			AppLogger.firewall(NL_ATTEMPTED_REMOVE_ATTRIBUITE + NL_CONTROL_SELECTED);
			
			return;
		}
		
		XMLAttributeControl attrCtrl = (XMLAttributeControl) comp;
		
		// Dropping the control from the vector keeps apply and updateColumnNames from reaching the
		// removed attribute.
		attributeControls.remove(attrCtrl);
		// Removing the selected item moves the combo to another item or to none; the call after
		// update shows the matching card.
		attributesBox.removeItem(attributeNode);
		update();
		
		attributeSelectionChanged();
		elementNode.updateGUI();
	}
	
	private void update() {
		// The empty case shows the label card; the add button is still governed by editability
		// below.
		if (attributesBox.getItemCount() == 0) {
			attrLabel.setEnabled(false);
			removeButton.setEnabled(false);
			attributesBox.setEnabled(false);
			
			attributeSelectionChanged();
		} else {
			attrLabel.setEnabled(true);
			// Remove needs both a selectable attribute and an editable element.
			removeButton.setEnabled(elementNode.isEditable());
			attributesBox.setEnabled(true);
		}
		addButton.setEnabled(elementNode.isEditable());
	}

	/**
	 * @see com.ellelia.gui.Applyable#apply()
	 */
	public void apply() {
		for (int i = 0; i < attributeControls.size(); i++) {
			XMLAttributeControl attrCtrl
					= (XMLAttributeControl) attributeControls.elementAt(i);
			attrCtrl.apply();
		}
	}
	
	/**
	 * Returns the empty-state label when nothing is selected, the first control whose node name
	 * equals the selected name, or null when none matches.
	 */
	private Component getSelectedControl() {
		XMLAttributeNode attributeNode
				= (XMLAttributeNode) attributesBox.getSelectedItem();
		if (attributeNode == null) {
			return noAttrLabel;
		} else {
			for (int i = 0; i < attributeControls.size(); i++) {
				XMLAttributeControl ctrl
						= (XMLAttributeControl) attributeControls.elementAt(i);
				// Matches by name, not by identity, so with two attributes of the same name the
				// earlier control is returned.
				if (ctrl.getXMLNode().getName().equals(attributeNode.getName())){
					return ctrl;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		attrLabel.setEnabled(enabled);
		attributesBox.setEnabled(enabled);
		// Add and remove need the element to be editable as well, so enabling the panel never
		// enables them on a read-only element.
		addButton.setEnabled(enabled && elementNode.isEditable());
		removeButton.setEnabled(enabled && elementNode.isEditable());
		
		// Only the control of the selected attribute is toggled; the other controls keep their
		// previous enabled state.
		Component ctrl = getSelectedControl();
		if (ctrl != null) {
			ctrl.setEnabled(enabled);
		}
	}

	/**
	 * Updates the column names shown by the attribute controls.
	 */
	public void updateColumnNames(ToolControlDataSourceUser user) {
		// Visits only the controls still in attributeControls, so removed attributes are skipped.
		Iterator it = attributeControls.iterator();
		while (it.hasNext()) {
			XMLAttributeControl control = (XMLAttributeControl) it.next();
			control.updateColumnNames(user);
		}
	}	
}
