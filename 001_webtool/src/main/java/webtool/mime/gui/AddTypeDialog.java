/*
 * Collects a MIME type name from a single text field and, on Ok, asks the manager to build a
 * default type for that name and add it. The constructor stores the owning panel and manager, lays
 * out the field, and only then displays the dialog. If the manager accepts the type, the owning
 * panel rebuilds its list and selects the new type. If the manager refuses it, an error message
 * names the type. The base Ok handling runs on every path.
 */
package webtool.mime.gui;

import com.ellelia.gui.OkCancelDialog;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

//////////////////////////////////////////////////////////////////////

/**
 *
 *   Dialog for adding a new type to a MIMEManager.
 *
 *
 */

class AddTypeDialog extends OkCancelDialog
{

	private static final String STR_ADD_MIME_TYPE =
		WebtoolConstants.get("add.mime.type2");
	private static final String STR_TYPE =
		WebtoolConstants.get("type2");

	MIMEPanel mp;
	MIMEManager manager;
	JTextField type;
	JLabel typeLabel;

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Construct a new MIME Type adding dialog. 
	 *
	 */

	protected AddTypeDialog(MIMEPanel mp, MIMEManager manager)
	{
		super(STR_ADD_MIME_TYPE);
		this.mp = mp;
		this.manager = manager;
		init();
		display();
	}

	private void init()
	{
		type = new JTextField();
		typeLabel = new JLabel(STR_TYPE);

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p;

		p = new JPanel(bag);
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;

		// RELATIVE makes the label second to last in its row, and REMAINDER ends the row with the
		// field; weightx is set only before the field, so the field takes the spare width.
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(typeLabel, c);
		p.add(typeLabel);

		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(type, c);
		p.add(type);

		addContent(p);
	}

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  On Ok, add the entered type to the manager. 
	 *
	 */

	protected void onOk()
	{
		String name = type.getText();
		// A blank name is ignored without a message, and the base Ok handling still runs.
		if (StringUtil.hasContent(name))
		{
			name = name.trim();
			MIMEType mt = manager.createDefaultType(name);
			// A false result is reported as an existing type of that name.
			if (!manager.add(mt))
			{
				AppLogger.showMessage(
					WebtoolConstants.get(
						"type.already.exists.compound", name), 
					JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// update clears the list selection, rebuilds the list and selects the new type.
				mp.update(mt);
			}
		}
		super.onOk();
	}
	
}
