/*
 * Lets the user view and edit the MIMEManager's visible types: extensions, implied HTML/XML/text
 * flags and viewer command, plus the manager's XML and text editors. The list's selection listener
 * drives the panel. On each settled selection change it first applies pending edits to the
 * previously shown type (current), then loads the new type into the fields, or blanks and disables
 * them when nothing is selected. apply writes the editor controls and current's extensions and
 * viewer back, and does nothing while locked. Locking clears the selection so the listener saves
 * edits before the panel goes read-only.
 */
package webtool.mime.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.ArgvControl;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.gui.ToolControl;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

//////////////////////////////////////////////////////////////////////

/**
 *
 *   User interface panel for the control and management
 *   of MIME Types.
 *
 */

public class MIMEPanel extends JPanel 
implements Lockable
{

	/**
	 * Labels are looked up in WebtoolConstants once, when the class is initialized.
	 */
	private static final String STR_MIME_TYPES =
		WebtoolConstants.get("mime.types");
	private static final String STR_IMPLIED_TYPES =
		WebtoolConstants.get("implied.types");
	private static final String STR_EDITOR =
		WebtoolConstants.get("editor");
	private static final String STR_ADD_MIME_TYPE =
		WebtoolConstants.get("add.mime.type");
	private static final String STR_DELETE_MIME_TYPE =
		WebtoolConstants.get("delete.mime.type");
	private static final String STR_HTML =
		WebtoolConstants.get("html2");
	private static final String STR_XML =
		WebtoolConstants.get("xml");
	private static final String STR_TEXT =
		WebtoolConstants.get("text");
	private static final String STR_EXTENSIONS =
		WebtoolConstants.get("extensions");
	private static final String STR_XML_EDITOR =
		WebtoolConstants.get("xml.editor");
	private static final String STR_TEXT_EDITOR =
		WebtoolConstants.get("text.editor");
	private static final String STR_TYPE_USED_BY =
		WebtoolConstants.get("this.type.is.used");

	//////////////////////////////////////////////////////////////////

	/**
	 *   The manager we're displaying.
	 */

	protected MIMEManager manager;

	//////////////////////////////////////////////////////////////////
	//  GUI Components
	//////////////////////////////////////////////////////////////////

	private JList list;
	private JButton add;
	private JButton remove;
	private TextFieldPanel extensions;
	private DisableableTitledBorder impliedTypesBorder;
	private JCheckBox isHTML;
	private JCheckBox isXML;
	private JCheckBox isText;

	/**
	 * The type whose values the fields show. It changes only at the end of the selection listener,
	 * so the listener's apply call still writes to the previous type.
	 */
	private MIMEType current = null;

	//////////////////////////////////////////////////////////////////
	//  Viewer control.
	//////////////////////////////////////////////////////////////////

	private DisableableTitledBorder editorBorder;

	private ArgvControl viewerControl;
	/**
	 * The Argv the viewer control shows whenever no type is selected.
	 */
	private Argv viewer = null;	

	//////////////////////////////////////////////////////////////////
	//  External Editors
	//////////////////////////////////////////////////////////////////

	private DisableableTitledBorder textBorder;
	private ToolControl textEditorControl;

	private DisableableTitledBorder xmlBorder;
	private ToolControl xmlEditorControl;

	//////////////////////////////////////////////////////////////////
	//  Utility panels
	//////////////////////////////////////////////////////////////////
	
	private JPanel impliedTypes = null;

	//////////////////////////////////////////////////////////////////

	private boolean locked = false;

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Construct a new MIMEPanel 
	 *
	 */

	public MIMEPanel(MIMEManager manager)
	{
		// Construction order matters: every component must exist before the final direct call to
		// the selection listener, which touches all of them.
		super(new GridBagLayout());

		GridBagLayout bag;
		GridBagConstraints c;

		bag = (GridBagLayout)getLayout();
		c = new GridBagConstraints();
		// Constraints for the outer panel: each child takes a full row, stretches horizontally and
		// keeps a 2-pixel margin.
		c.insets.left = 2;
		c.insets.right =  2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 1;

		this.manager = manager;

		GridBagLayout typesBag = new GridBagLayout();
		JPanel typesPanel = new JPanel(typesBag);
		typesPanel.setBorder(new TitledBorder(STR_MIME_TYPES));
		bag.setConstraints(typesPanel, c);
		add(typesPanel);

		impliedTypesBorder = 
			new DisableableTitledBorder(STR_IMPLIED_TYPES);
		editorBorder = new DisableableTitledBorder(STR_EDITOR);

		list = new JList();
		list.setVisibleRowCount(6);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		updateList();

		ListSelectionListener listSelectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// this event can occur twice
				// when clicking on the mouse, so ignore
				// the first one.
				if (e != null && e.getValueIsAdjusting()) {
					return;
				}
				MIMEType type = (MIMEType)list.getSelectedValue();
				// Saves edits to the previously shown type before the fields are overwritten with
				// the new selection.
				if (current != null) 
				{
					apply();
				}
				if (type == null)
				{
					// With nothing selected, every type field is blanked and disabled.
					remove.setEnabled(false);

					extensions.setText("");
					extensions.setEnabled(false);

					// reset viewer
					viewerControl.setArgv(viewer);
					viewerControl.setEnabled(false);

					isHTML.setEnabled(false);
					isHTML.setSelected(false);

					isXML.setEnabled(false);
					isXML.setSelected(false);

					isText.setEnabled(false);
					isText.setSelected(false);

					impliedTypesBorder.setEnabled(MIMEPanel.this, false);
					editorBorder.setEnabled(MIMEPanel.this, false);
				}
				else
				{
					// Fields become editable only when the panel is not locked.
					remove.setEnabled(!locked);

					extensions.setText(
						StringUtil.sconcat(type.getExtensions()));
					extensions.setEnabled(!locked);

					viewerControl.setArgv(type.getViewer());
					viewerControl.setEnabled(!locked);	

					isHTML.setEnabled(!locked);
					isHTML.setSelected(type.isHTMLImplied());

					isXML.setEnabled(!locked);
					isXML.setSelected(type.isXML());

					isText.setEnabled(!locked);
					isText.setSelected(type.isText());

					impliedTypesBorder.setEnabled(MIMEPanel.this, !locked);
					editorBorder.setEnabled(MIMEPanel.this, !locked);
				}
				// Updated last so that the apply call above targeted the old type.
				current = type;
			}
		};
		list.addListSelectionListener(listSelectListener);

		JScrollPane scroll = new JScrollPane(list);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.insets.left = 2;
		c2.insets.right =  2;
		c2.insets.top = 2;
		c2.insets.bottom = 2;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1;
		c2.weighty = 1;

		// The list spans two rows in one column, so the button box placed next with REMAINDER sits
		// to its right.
		c2.gridwidth = 1;
		c2.gridheight = 2;
		typesBag.setConstraints(scroll, c2);
		typesPanel.add(scroll);

		JPanel box = new JPanel(new GridLayout(2, 1));

		add = new JButton(STR_ADD_MIME_TYPE);
		add.setMnemonic('M');
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Clearing first runs the listener, which saves pending edits and disables the
				// fields before the dialog opens.
				list.clearSelection();
				new AddTypeDialog(MIMEPanel.this, MIMEPanel.this.manager);
			}
		});
		c2.gridheight = 1;
		box.add(add);

		remove = new JButton(STR_DELETE_MIME_TYPE);
		remove.setMnemonic('d');
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				MIMEType type = (MIMEType)list.getSelectedValue();
				// Built-in types return a message instead of null, and the deletion is refused.
				String reasonsNotToDelete = getReasonsNotToDelete(type);
				if (reasonsNotToDelete != null)
				{
					AppLogger.showMessage(
						reasonsNotToDelete,
						JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Clearing before removal lets the listener apply edits while the type is still in
				// the manager.
				list.clearSelection();
				MIMEPanel.this.manager.remove(type);
				updateList();
				remove.setEnabled(false);
				extensions.setText("");
				extensions.setEnabled(false);
			}
		});
		remove.setEnabled(false);
		box.add(remove);

		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.anchor = GridBagConstraints.CENTER;
		typesBag.setConstraints(box, c2);
		typesPanel.add(box);

		c2.anchor = GridBagConstraints.WEST;
		impliedTypes = new JPanel();
		impliedTypes.setBorder(impliedTypesBorder);
		isHTML = new JCheckBox(STR_HTML);
		isHTML.setMnemonic('H');
		isHTML.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				MIMEType type = (MIMEType)list.getSelectedValue();
				// Flips the model flag from its own value, not from the checkbox state. Turning
				// HTML on also sets text in both the model and the checkbox, so HTML → text.
				type.setIsHTML(!type.isHTMLImplied());

				if (type.isHTMLImplied()) 
				{
					type.setIsText(true);
					isText.setSelected(true);
				}
			}
		});
		isHTML.setEnabled(false);
		impliedTypes.add(isHTML);

		isXML = new JCheckBox(STR_XML);
		isXML.setMnemonic('X');
		isXML.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				MIMEType type = (MIMEType)list.getSelectedValue();
				// XML follows the same rule as HTML: enabling it also forces text on.
				type.setIsXML(!type.isXML());

				if (type.isXML()) 
				{
					type.setIsText(true);
					isText.setSelected(true);
				}
			}
		});
		isXML.setEnabled(false);
		impliedTypes.add(isXML);

		isText = new JCheckBox(STR_TEXT);
		isText.setMnemonic('T');
		isText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				MIMEType type = (MIMEType)list.getSelectedValue();
				// Text toggles alone, so unchecking it leaves HTML or XML as they were.
				boolean newState = !type.isText();
				type.setIsText(newState);
			}
		});
		isText.setEnabled(false);
		impliedTypes.add(isText);

		typesBag.setConstraints(impliedTypes, c2);
		typesPanel.add(impliedTypes);

		extensions = new TextFieldPanel(STR_EXTENSIONS, null);
		extensions.setMnemonic('N');
		extensions.setEnabled(false);
		// Pressing Enter in the extensions field writes them straight into the selected type.
		extensions.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				apply();
			}
		});
		typesBag.setConstraints(extensions, c2);
		typesPanel.add(extensions);

		// Only the selection listener assigns current, and it has not run yet, so this always
		// takes the else branch and starts with an empty Argv.
		if (current != null) 
		{
			viewer = current.getViewer().getCopy();
		}
		else
		{
			viewer = new Argv();
		}

		viewerControl = new ArgvControl(viewer, null, 'C', 'G')
		{
			// After the base change handling, the argv is passed to MIMEManager.addFileArg.
			protected void changeArgv()
			{
				super.changeArgv();
				MIMEManager.addFileArg(getArgv());
			}
		};
		viewerControl.setBorder(editorBorder);
		viewerControl.setEnabled(current != null);
		viewerControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Saves first; with no type selected, setViewer then shows the default viewer again.
				apply();
				if (current == null)
				{
					setViewer();
				}
			}
		});
		typesBag.setConstraints(viewerControl, c2);
		typesPanel.add(viewerControl);

		// Each ExternalEditorControl subclass sends its applied tool, possibly null, to the
		// matching setter on the manager.
		CommandLineTool tool = manager.getXmlEditor();
		xmlEditorControl = new ExternalEditorControl(
			tool, 'X', 'R')
		{
			public void setEditor(CommandLineTool editor)
			{
				MIMEPanel.this.manager.setXmlEditor(editor);
			}
		};
		xmlBorder = new DisableableTitledBorder(STR_XML_EDITOR);
		xmlEditorControl.setBorder(xmlBorder);
		bag.setConstraints(xmlEditorControl, c);
		add(xmlEditorControl);

		tool = manager.getExternalTextEditor();
		textEditorControl = new ExternalEditorControl(
			tool, 'E', 'A')
		{
			public void setEditor(CommandLineTool editor)
			{
				MIMEPanel.this.manager.setExternalTextEditor(editor);
			}
		};
		textBorder = new DisableableTitledBorder(STR_TEXT_EDITOR);
		textEditorControl.setBorder(textBorder);
		bag.setConstraints(textEditorControl, c);
		add(textEditorControl);

		// Runs the listener with no event and no selection so the panel starts in the blank,
		// disabled state.
		listSelectListener.valueChanged(null);
	}

	//////////////////////////////////////////////////////////////////
	//  Other Settings
	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Set whether or not the viewer control is
	 *  visible. 
	 *
	 */

	public void setViewerVisible(boolean state)
	{
		viewerControl.setVisible(state);
	}

	//////////////////////////////////////////////////////////////////
	//  Type Deletion
	//////////////////////////////////////////////////////////////////

	protected String getReasonsNotToDelete(MIMEType type)
	{
		// Returns null when deletion is allowed. Protected types are matched by identity against
		// MIMEType's constants, so any other instance is deletable.
		String reasons = null;
		if (type == MIMEType.TEXT_HTML || 
		    type == MIMEType.TEXT_PLAIN ||
		    type == MIMEType.CONTENT_UNKNOWN ||
			type == MIMEType.MELRIRIX_BROKEN ||
			type == MIMEType.IMAGE_UNKNOWN)
		{
			reasons = 
				STR_TYPE_USED_BY;
		}
		return reasons;
	}

	//////////////////////////////////////////////////////////////////
	//  Applying settings.
	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Apply the editor settings and the settings
	 *  of the current type. 
	 *
	 */

	public void apply()
	{
		// While locked nothing is written back, not even the editors.
		if (locked)	{ return; }
		// Both editor controls are applied on every call, even when no type is selected.
		textEditorControl.apply();
		xmlEditorControl.apply();
		if (current != null)
		{
			// Splits the field text with StringUtil.strtok into the type's extension list, then
			// calls setValues on the viewer control.
			current.setExtensions(
				StringUtil.strtok(extensions.getText()));
			viewerControl.setValues();
		}
	}

	/**
	 *
	 *  Update the list box, and select
	 *  the given type. If the given type is
	 *  null, return quickly. 
	 *
	 */

	public final void update(MIMEType type)
	{
		// Null returns before the list or selection is touched.
		if (type == null) { return; }
		// Clearing first makes the listener save pending edits before the model is replaced.
		list.clearSelection();
		updateList();
		list.setSelectedValue(type, true);
	}

	protected final void updateList()
	{
		// Rebuilds a new model from the manager's visible types each time, so any previous
		// selection is lost.
		DefaultListModel model = new DefaultListModel();
		Enumeration e = manager.getVisibleTypes();
		while (e.hasMoreElements())
		{
			model.addElement(e.nextElement());
		}
		list.setModel(model);
	}

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Set the viewer text field.
	 *
	 */

	void setViewer()
	{
		viewerControl.setArgv(viewer);
	}

	//////////////////////////////////////////////////////////////////
	//  Lockable implementation
	//////////////////////////////////////////////////////////////////

	public void lock()
	{
		// clearSelection runs while locked is still false, so the listener's apply still saves
		// edits. On repeat calls the selection is already empty.
		if (!locked) list.clearSelection();
		locked = true;
		setEnabled(false);
	}

	public void unlock()
	{
		// The type fields stay disabled until the user selects a type again, because lock cleared
		// the selection.
		locked = false;
		setEnabled(true);
	}

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Enable or disable the components
	 *  on the panel.
	 *
	 */

	public void setEnabled(boolean state)
	{
		// Covers only the buttons and editor controls. The type fields follow the selection
		// listener and the locked flag. Remove also needs a selected type.
		add.setEnabled(state);
		MIMEType type = (MIMEType)list.getSelectedValue();
		remove.setEnabled(state && type != null);
		xmlBorder.setEnabled(this, state);
		xmlEditorControl.setEnabled(state);
		textBorder.setEnabled(this, state);
		textEditorControl.setEnabled(state);
	}

}
