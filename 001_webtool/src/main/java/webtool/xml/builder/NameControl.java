package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.IllegalNameException;

import webtool.app.WebtoolConstants;

/**
 * XML node name visual component.
 *
 */
public class NameControl extends JPanel {
	private static final String STR_QUALIFIED_NAME = WebtoolConstants.get("qualified.name");
	private static final String STR_PREFIX = WebtoolConstants.get("prefix");
	private static final String STR_LOCAL_NAME = WebtoolConstants.get("local.name");
	
	/**
	 * Reference to parent XMLNode.
	 */
	private XMLNode xmlNode;
	
	/**
	 * Combo box for selecting existing prefixes for namespaces.
	 */
	private JComboBox prefixesBox;
	
	/**
	 * Field for displaying the name when XMLElementNode's name isn't
	 * parameterized AND for modifying the name even if the name is not
	 * parameterized.
	 */
	private JTextField nameField;
	
	/**
	 * Control for editing the name, which is most commonly used when the
	 * name is parameterized.
	 */
	private XMLComponentControl nameControl;

	/**
	 * Label for prefix combo box.
	 */
	private JLabel prefixLabel;

	/**
	 * Label for local name text field or parameterizable panel.
	 */
	private JLabel nameLabel;

	/**
	 * Flag to indicate whether the name control is editable.
	 */
	private boolean editable = true;

	/**
	 * Border around component.
	 */
	private DisableableTitledBorder qualifiedNameBorder;
	
	/**
	 * Constructor.
	 * 
	 * @param xmlNode parent for this name control
	 * @param toolControl tool for parameterizing the node's value
	 */
	public NameControl(XMLNode xmlNode, ToolControlDataSourceUser toolControl) {
		this.xmlNode = xmlNode;
		
		setOpaque(false);
		
		qualifiedNameBorder = new DisableableTitledBorder(
				STR_QUALIFIED_NAME);
		setBorder(qualifiedNameBorder);
		
		// A null prefix list gives an empty combo.
		if (xmlNode.getAvailablePrefixes() == null) {
			prefixesBox = new JComboBox();
		} else {
			List<String> prefixes = xmlNode.getAvailablePrefixes();
			prefixesBox = new JComboBox(prefixes == null
					? new String[0] : prefixes.toArray());
		}
		String prefix = xmlNode.getPrefix();
		// An empty prefix is shown as the XMLNode.STR_NO_PREFIX entry. apply passes the selected
		// entry back to setPrefix unchanged, including this entry.
		if (StringUtil.equals("", prefix)) {
			prefixesBox.setSelectedItem(XMLNode.STR_NO_PREFIX);
		} else {
			// On a non-editable JComboBox, a value that is not in the list is ignored, and the
			// earlier selection remains.
			prefixesBox.setSelectedItem(prefix);
		}
		
		nameField = new JTextField(xmlNode.getName());
		
		// nameField is handed to nameControl, and only nameControl is laid out. getLocalName still
		// reads nameField directly.
		nameControl = new XMLComponentControl(nameField, toolControl
				, xmlNode.getNameColumnName(), null);

		layoutComponents();
	}

	/**
	 * Lays out components.
	 */
	public void layoutComponents() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		
		c.weightx = 0;
		c.weighty = 0;
		
		prefixLabel = new JLabel(STR_PREFIX);
		prefixLabel.setOpaque(false);
		prefixLabel.setLabelFor(prefixesBox);
		SwingUtil.addComponent(this, prefixLabel, bag, c, 0, 0, 1, 1);
		
		SwingUtil.addComponent(this, prefixesBox
				, bag, c, 0, 1, GridBagConstraints.REMAINDER, 1);
		
		c.weightx = 0;
		nameLabel = new JLabel(STR_LOCAL_NAME);
		nameLabel.setOpaque(false);
		nameLabel.setLabelFor(nameControl);
		SwingUtil.addComponent(this, nameLabel, bag, c, 1, 0, 1, 1);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		SwingUtil.addComponent(this, nameControl, bag, c, 1, 1, GridBagConstraints.REMAINDER, 1);
	}

	public String getLocalName() {
		return nameField.getText();
	}
	
	public String getQName() {
		// Joins the selected entry and the local name with ':', so "soap" and "Body" give
		// "soap:Body". Without a prefix only the local name is returned.
		String prefix = (String) prefixesBox.getSelectedItem();
		if (prefix == null || prefix.length() == 0
				|| StringUtil.equals(XMLNode.STR_NO_PREFIX, prefix)) {
			return getLocalName();
		}
		return prefix + ":" + getLocalName();
	}
	
	/**
	 * Applies changes to parent XMLNode.
	 * 
	 * @throws IllegalNameException if node's new name is an invalid one.
	 */
	public void apply() throws IllegalNameException {
		// When not editable, the node is left untouched.
		if (!editable) {
			return;
		}
		
		// The name is set first. If it throws IllegalNameException, the column name and prefix
		// below are not applied.
		xmlNode.setName(getLocalName());
		
		// Stores the column only for a parameterized name; otherwise any earlier column is
		// cleared.
		if (nameControl.isParameterized()) {
			xmlNode.setNameColumnName(nameControl.getColumnName());
		} else {
			xmlNode.setNameColumnName(null);
		}

		xmlNode.setPrefix((String) prefixesBox.getSelectedItem());
	}
	
	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// The prefix box needs both flags. The name field follows only enabled, since read-only
		// mode is handled by setEditable.
		prefixesBox.setEnabled(enabled && editable);
		nameField.setEnabled(enabled);
		nameControl.setEnabled(enabled);
		prefixLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		qualifiedNameBorder.setEnabled(this, enabled);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// Read-only mode disables the prefix box and makes the name field non-editable; setEnabled
		// later keeps the box disabled while editable is false.
		prefixesBox.setEnabled(editable);
		nameField.setEditable(editable);
	}
	
	/**
	 * Updates the column names shown by the name control.
	 */
	public void updateColumnNames(ToolControlDataSourceUser user) {
		nameControl.updateColumnNames(user);
	}
}
