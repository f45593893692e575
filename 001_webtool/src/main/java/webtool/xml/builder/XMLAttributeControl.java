/*
 * A Swing editor for one XMLAttributeNode. It holds a value text field wrapped in an
 * XMLComponentControl, a name control, and, only when the tool control reports an available data
 * source, a checkbox and column combo box for exclusion. apply() writes the widgets back to the
 * node, but only when the node is editable. The two exclusion widgets are null without a data
 * source, so every method that uses them checks for that first.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdom.IllegalNameException;

import webtool.app.WebtoolConstants;

public class XMLAttributeControl extends XMLNodeControl {
	private static final String STR_USE_DATA_SOURCE = WebtoolConstants.get("use.data.source.exclude");
	private static final String STR_ILLEGAL_NAME  = WebtoolConstants.get("is.an.illegal.name");

	private static final String NL_VALUE = "Value"; //NO18N$
	
	private XMLAttributeNode    attributeNode;
	private XMLComponentControl attributeValueControl;
	private JTextField          fixedControl;
	private NameControl         nameControl;

	/**
	 * Both are created together and only when a data source is available; otherwise both stay
	 * null.
	 */
	private JCheckBox excludeBox;
	private JComboBox excludeColumnBox;

	/**
	 * Creates <code>XMLAttributeControl</code> for specified
	 * <code>XMLAttributeNode</code>
	 */
	public XMLAttributeControl(XMLAttributeNode xmlNode, ToolControlDataSourceUser toolControl) {
		super(toolControl);
		this.attributeNode = xmlNode;
		setBorder(new TitledBorder(xmlNode.getName()));
		fixedControl = new JTextField(xmlNode.getValue());
		fixedControl.setEditable(attributeNode.isEditable());
		attributeValueControl = new XMLComponentControl(
				fixedControl, toolControl, xmlNode.getValueColumnName(), NL_VALUE
		);
		if (toolControl != null && toolControl.isDataSourceAvailable()) {
			excludeBox = new JCheckBox(STR_USE_DATA_SOURCE);
			excludeBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					excludeChanged();
				}
			});
			// Filled once from getColumnNames(); updateColumnNames later rebuilds its items.
			excludeColumnBox = new JComboBox(new Vector(getColumnNames()));
			excludeBox.setEnabled(attributeNode.isEditable());
		}
		if (excludeBox != null) {
			// setSelected fires the listener only when the state actually changes, so
			// excludeChanged is called directly to make the column box match the initial checkbox.
			excludeBox.setSelected(xmlNode.getExcludeUsingDS(false));
			excludeChanged();
			// Preselects the saved exclusion column when one is stored.
			if (xmlNode.getExcludeColumnName() != null) {
				excludeColumnBox.setSelectedItem(xmlNode.getExcludeColumnName());
			}
			excludeBox.setEnabled(attributeNode.isEditable());
		}
		nameControl = new NameControl(xmlNode, toolControl);
		nameControl.setEditable(attributeNode.isEditable());
		GridBagLayout bag = new GridBagLayout();
		setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new java.awt.Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		// Without the exclusion row, weightx is still set to 1 so the value and name controls are
		// weighted the same as when the row is present.
		if (excludeBox != null) {
			SwingUtil.addComponent(this, excludeBox, bag, c, 0, 0, 1, 1);
			c.weightx = 1;
			SwingUtil.addComponent(this, excludeColumnBox, bag, c, 0, 1, 1, 1);
		} else {
			c.weightx = 1;
		}
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		SwingUtil.addComponent(this, attributeValueControl, bag, c, 1, 0, 2,
																				1);
		SwingUtil.addComponent(this, nameControl, bag, c, 2, 0, 2, 1);
	}

	/**
	 * Applies changes to changed attribute data if this attribute can be
	 * edited, or else does nothing.
	 * Also updates GUI (namespace details, attribute name, etc.).
	 */
	@Override
	public void apply() {
		// A node that is not editable keeps its data; nothing from the widgets is written.
		if (!attributeNode.isEditable()) {
			return;
		}
		attributeNode.setValue(fixedControl.getText());
		// A column name is stored only when the value is parameterized; otherwise it is cleared to
		// null.
		if (attributeValueControl.isParameterized()) {
			attributeNode.setValueColumnName(attributeValueControl.getColumnName());
		} else {
			attributeNode.setValueColumnName(null);
		}
		try {
			nameControl.apply();
			attributeNode.updateGUI();
		} catch (IllegalNameException e) {
			JOptionPane.showMessageDialog(this, "\"" + nameControl.getQName() + "\" " + STR_ILLEGAL_NAME);
		}
		if (excludeBox != null) {
			attributeNode.setExcludeUsingDS(excludeBox.isSelected());
			attributeNode.setExcludeColumnName((String)excludeColumnBox.getSelectedItem());
		}
	}

	private void excludeChanged() {
		// The column choice can be used only when exclusion is ticked and the node is editable.
		excludeColumnBox.setEnabled(excludeBox.isSelected() && attributeNode.isEditable());
	}

	@Override
	public XMLNode getXMLNode() {
		return attributeNode;
	}
	
	/**
	 * Renders the components of this class and its controls enabled or disables
	 * according to a boolean value.
	 * @param enabled a boolean value: true for enabling the component, false for
	 *            disabling it
	 */
	@Override
	public void setEnabled(boolean enabled) {
		fixedControl.setEnabled(enabled);
		attributeValueControl.setEnabled(enabled);
		nameControl.setEnabled(enabled);
		if (excludeBox != null) {
			excludeBox.setEnabled(enabled && attributeNode.isEditable());
			// Uses the same rule as excludeChanged, with the panel's enabled flag added.
			excludeColumnBox.setEnabled(excludeBox.isSelected() && enabled && attributeNode.isEditable());
		}
	}

	/**
	 * Updates the control according to data source available columns
	 * 
	 * @param user {@link ToolControlDataSourceUser}
	 */
	@Override
	public void updateColumnNames(ToolControlDataSourceUser user) {
		// Passing null keeps the combo box's current selection if that column still exists.
		updateColumnNames(user.getColumnNames(), null);
		attributeValueControl.updateColumnNames(user);
		nameControl.updateColumnNames(user);
	}
	
	/**
	 * Rebuilds the column items and reselects the previous choice when present; for example, with
	 * "id" selected and new columns [name, id], "id" ends up selected. If it is absent, the first
	 * column added is selected, because a default combo box model selects its first element. A
	 * null list leaves the box empty.
	 */
	private void updateColumnNames(List<String> allColumnNames, String selected) {
		if (excludeColumnBox != null) {
			if (selected == null) {
				selected = (String)excludeColumnBox.getSelectedItem();
			}
			excludeColumnBox.removeAllItems();
			if (allColumnNames == null) {
				return;
			}
			Iterator<String> it = allColumnNames.iterator();
			while (it.hasNext()) {
				String next = it.next();
				excludeColumnBox.addItem(next);
				if (next.equals(selected)) {
					excludeColumnBox.setSelectedItem(next);
				}
			}
		}
	}
}
