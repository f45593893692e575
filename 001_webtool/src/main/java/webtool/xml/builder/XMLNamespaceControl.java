/*
 * A Swing panel for editing one XML namespace node. It holds two text fields, the prefix and the
 * URI, and each is wrapped in an XMLComponentControl that can bind it to a data source column. The
 * fields start from the node's current prefix, URI and column names. apply() copies the edited
 * values and column bindings back into the node as a new JDOM Namespace.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdom.IllegalAddException;
import org.jdom.IllegalNameException;
import org.jdom.Namespace;

import webtool.app.WebtoolConstants;

public class XMLNamespaceControl extends XMLNodeControl
{
	//strings
	private static final String STR_PREFIX 					= WebtoolConstants.get("prefix");

	private static final String STR_ILLEGAL_NAMESPACE			= WebtoolConstants.get("is.an.illegal.namespace");
	private static final String STR_COLLIDES_WITH_EXISTING	= WebtoolConstants.get("collides.with.an.existing");

	//NLs
	private static final String NL_URI						= "URI";

  /**
   * Raw text fields whose contents apply() reads. The enclosing XMLComponentControl wrappers carry
   * the column bindings.
   */
  private JTextField uriField;
  private JTextField prefixField;

	private XMLComponentControl namespacePrefixControl;
	private XMLComponentControl namespaceURIControl;

	private XMLNamespaceNode namespaceNode;

	/**
	 * Both fields start out read-only when the node is not editable, and apply() then does
	 * nothing.
	 */
	public XMLNamespaceControl( XMLNamespaceNode xmlNode, ToolControlDataSourceUser toolControl )
	{
		super(toolControl);
		namespaceNode = xmlNode;

		setBorder(new TitledBorder(xmlNode.getName()));

		uriField = new JTextField(xmlNode.getValue());
    uriField.setEditable(namespaceNode.isEditable());
		namespaceURIControl = new XMLComponentControl(
			uriField,
			toolControl,
			xmlNode.getValueColumnName(),
			null);

		JLabel uriLabel = new JLabel(NL_URI);
		uriLabel.setLabelFor(namespaceURIControl);

		// The node's name is its namespace prefix, so this field shows the prefix, which may be
		// empty for a default namespace.
		prefixField = new JTextField(xmlNode.getName());
		prefixField.setEditable(namespaceNode.isEditable());
		
		JLabel prefixLabel = new JLabel(STR_PREFIX);
		namespacePrefixControl = new XMLComponentControl(
			prefixField,
			toolControl,
			xmlNode.getNameColumnName(),
			null);

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);

		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		
		// Labels get no extra width, while each control takes weight 1 and fills horizontally, so
		// on resize the URI and prefix controls absorb the extra space.
		c.weightx = 0;
		SwingUtil.addComponent(this, uriLabel, bag, c, 0, 0, 1, 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		SwingUtil.addComponent(this, namespaceURIControl, bag, c, 0, 1, 0, 1);
		
		c.weightx = 0;
		SwingUtil.addComponent(this, prefixLabel, bag, c, 1, 0, 1, 1);
		c.weightx = 1;
		SwingUtil.addComponent(this, namespacePrefixControl, bag, c, 1, 1, 0, 1);
	}

	public void apply()
	{
		// Non-editable nodes are left untouched, so no Namespace is built and no error dialog can
		// appear.
		if(!namespaceNode.isEditable()) return;
		try
		{
			// JDOM validates the prefix/URI pair here. A bad pair throws IllegalNameException
			// before the node is changed.
			Namespace ns = Namespace.getNamespace(
				prefixField.getText(),
				uriField.getText());

			namespaceNode.setValue(ns);

			// A parameterized control stores its column name on the node. Otherwise the binding is
			// cleared to null, so a prior column binding does not survive an un-parameterized
			// edit.
			if (namespacePrefixControl.isParameterized())
				namespaceNode.setNameColumnName(namespacePrefixControl.getColumnName());
			else
				namespaceNode.setNameColumnName(null);

			if (namespaceURIControl.isParameterized())
				namespaceNode.setValueColumnName(namespaceURIControl.getColumnName());
			else
				namespaceNode.setValueColumnName(null);

			namespaceNode.updateGUI();
		}
		catch(IllegalNameException e)
		{
			JOptionPane.showMessageDialog(
				this,
				"\"" + prefixField.getText() +
					"=" + uriField.getText() +
					"\"" + " " + 
					STR_ILLEGAL_NAMESPACE
				);
		}
		catch(IllegalAddException iae)
		{
			JOptionPane.showMessageDialog(
				this,
				"\"" + prefixField.getText() +
					"=" + uriField.getText() +
					"\"" + " " + 
					STR_COLLIDES_WITH_EXISTING
				);
			// A collision is reported to the user and then rethrown, so the caller also sees the
			// failure.
			throw iae;
		}
	}

	public XMLNode getXMLNode() { return namespaceNode; }

	/**
	 * Both the wrapper controls and the raw fields are toggled, so neither the binding UI nor the
	 * text stays active.
	 */
	public void setEnabled( boolean enabled )
	{
		namespacePrefixControl.setEnabled(enabled);
		namespaceURIControl.setEnabled(enabled);
		uriField.setEnabled(enabled);
		prefixField.setEnabled(enabled);
	}

   	public void updateColumnNames( ToolControlDataSourceUser user )
   	{
		namespacePrefixControl.updateColumnNames(user);
		namespaceURIControl.updateColumnNames(user);
		return;
	}
}
