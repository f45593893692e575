/*
 * Lets the user choose whether the dictionary creator applies to all XML files or to selected XML
 * MIME types, and optionally pick an input XML or DTD file. The constructor lists the names of the
 * visible XML MIME types from MIMEManager and gathers their extensions, plus dtd, into the input
 * control's file filter. It then syncs the list with the creator's current settings. Choosing the
 * all-files option clears and disables the list, while choosing specific types restores the
 * creator's saved selection. checkInput is the gate before apply, which writes the selected types
 * and the all-files flag back into the creator.
 */
package webtool.xml.gui;

import com.ellelia.app.App;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.xml.XMLDictionaryCreator;

/**
 * A Panel populates available MIME types and allows users to choose the types
 * the tool will apply to or a specific file to create an xml dictionary file from
 */
public class XMLDictionaryCreatorPanel extends JPanel {

	private static final String STR_APPLY = WebtoolConstants.get("apply.to"); 
	private static final String STR_ALL_XML_FILES = WebtoolConstants.get("all.xml.files"); 
	private static final String STR_SPECIFIC_MIME_TYPES = WebtoolConstants.get("specific.mime.types"); 
	private static final String STR_INPUT_XML_DTD = WebtoolConstants.get("input.xml.dtd");
	private static final String STR_CHOOSE_INPUT_XML = WebtoolConstants.get("choose.input.xml.dtd");
	private static final String STR_ALL_XML_DTD = WebtoolConstants.get("all.xml.dtd.files");
	private static final String STR_MISSING_VALID_INPUT = WebtoolConstants.get("missing.valid.input");
	private static final String STR_INVALID_MIME_TYPE = WebtoolConstants.get("invalid.mime.type.selection");
	private static final String NL_DTD = "dtd";

	/**
	 * Holds MIME type names in the order MIMEManager lists them; setSelectedMIMETypes finds saved
	 * names by their index here.
	 */
	private DefaultListModel availableMime;

	protected TextFieldPanel inputControl;
	private ButtonGroup group;
	protected JRadioButton allFile;
	protected JRadioButton specificFile;
	
	protected JList availableMimeList;
	private XMLDictionaryCreator creator;
	
	/**
	 * Extensions for the input file filter: those of every listed XML MIME type, followed by dtd;
	 * it must be filled before the filter is built.
	 */
	private Vector xmlTypes = new Vector();
	
	/**
	 * Construct the panel
	 */
	public XMLDictionaryCreatorPanel(XMLDictionaryCreator creator, boolean showInput) {
		super(new GridBagLayout());
		this.creator = creator;
	
		JLabel applyToLabel = new JLabel(STR_APPLY);
		
		group = new ButtonGroup();
		// The two options start from the creator's all-XML setting, and the shared group keeps
		// exactly one of them selected.
		allFile = new JRadioButton(STR_ALL_XML_FILES, creator.isApplyToAllXML());
		group.add(allFile);
		specificFile = new JRadioButton(STR_SPECIFIC_MIME_TYPES, !creator.isApplyToAllXML());
		group.add(specificFile);
		
		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4,4,4,4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// "apply to" label
		c.insets.bottom=0;
		SwingUtil.addComponent(this, applyToLabel, bag, c, 0, 0, 3, 1);

		// all XML files option
		c.insets.left=12;
		// The left inset of 12 indents both options under the label; the insets object is mutated
		// between calls, so each later row inherits the changes.
		SwingUtil.addComponent(this, allFile, bag, c, 1, 0, 2, 1);
	
		// specific MIME types option
		c.insets.top = 0;
		SwingUtil.addComponent(this, specificFile, bag, c, 2, 0, 2, 1);

		// MIME type list
		c.insets.bottom=4;
		c.insets.top=4;
		c.insets.left=4;
		c.fill = GridBagConstraints.BOTH;
		availableMime = new DefaultListModel();
		availableMimeList = new JList(availableMime);
		JScrollPane availablePane = new JScrollPane(availableMimeList);
		// Without an input row the list takes the extra width; with one, weightx 1 goes to the
		// input control instead.
		if (!showInput)
			c.weightx=1;
		c.weighty=1;
		SwingUtil.addComponent(this, availablePane, bag, c, 3, 0, 3, 1);
		
		// label for Input Xml
		c.weightx=0;
		c.weighty=0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		JLabel inputLabel = new JLabel(STR_INPUT_XML_DTD);
		
		// panel to choose input xmls

		inputControl = new TextFieldPanel(null, "", STR_CHOOSE_INPUT_XML);
		// Must run before the filter is built, since it adds the XML extensions that the filter is
		// constructed from.
		populateAvailableMIME();
		// add all types to the input file control
		xmlTypes.add(NL_DTD);
		ExtensionFileFilter filter = new ExtensionFileFilter(xmlTypes, STR_ALL_XML_DTD);
		filter.setExtensionListInDescription(false);
		inputControl.addChoosableFileFilter(filter);
		
		c.weighty=0;
		// The input control is created either way, but it is laid out only when showInput is true.
		if (showInput) {
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			SwingUtil.addComponent(this,inputLabel,bag,c,4,0,1,1);
			c.weightx=1;
			SwingUtil.addComponent(this,inputControl,bag,c,4,1,2,1);
		} 


		// Listening on allFile alone is enough: selecting specificFile deselects allFile in the
		// group, which fires DESELECTED and enables the list.
		allFile.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				    if (e.getSource() == allFile) {
				    	if (e.getStateChange() == ItemEvent.SELECTED) {
				    		setEnableMIMESelection(false);
				    	}
				    	else {
				    		setEnableMIMESelection(true);
				    	}
				    }

			}
		});
		// Sets the initial list state; with specific types chosen, this preselects the creator's
		// saved types.
		setEnableMIMESelection(!creator.isApplyToAllXML());
	}
	
	/**
	 * Apply the changes
	 */
	public void apply() {
		// Choosing all files clears the list selection, so in that case an empty enumeration of
		// types is passed to the creator.
		creator.setMIMETypes(getSelectedMIMETypes());
		creator.setApplyToAllXML(allFile.isSelected());
	}
	
	/**
	 * Get the enumeration of MIME types in the selection list
	 */
	public Enumeration getSelectedMIMETypes() {
		// The selection is copied once, so the returned enumeration does not change if the user
		// edits the selection afterwards.
		final Object[] obj = availableMimeList.getSelectedValues();
		
		return new Enumeration() {
			int idx = 0;
			public boolean hasMoreElements() {
				if (idx < obj.length)
					return true;
				else return false;
			}

			public Object nextElement() {
				if (idx >= obj.length) {
					throw new NoSuchElementException();
				}
				return obj[idx++];
			}
		
		};
	}

	private boolean hasSelectedMime() {
		Object[] obj = availableMimeList.getSelectedValues();
		if (obj.length > 0)
			return true;
		else return false;
	}
	
	/**
	 * Enabling restores the creator's saved types rather than any selection the user made before
	 * switching to all files.
	 */
	private void setEnableMIMESelection(boolean enable) {
		if (enable) {
			setSelectedMIMETypes();
		}
		else availableMimeList.clearSelection();
		availableMimeList.setEnabled(enable);
	}
	
	/*
	 * populate available MIME types
	 */
	private void populateAvailableMIME() {
		MIMEManager manager = (MIMEManager)App.getAppFeature(MIMEManager.class);
		
		// Only visible types whose isXML is true are listed, and each contributes every one of its
		// extensions to xmlTypes.
		for (Enumeration enumr = manager.getVisibleTypes(); enumr.hasMoreElements(); ) {
			MIMEType type = (MIMEType)enumr.nextElement();
			if (type.isXML()) {
				availableMime.addElement(type.getName());
				String ext[] = type.getExtensions();
				for (int i=0;i<ext.length;i++)
					xmlTypes.add(ext[i]);
			}
		}
		
	}

	/*
	 * set the selected MIME types from Preference
	 */
	private void setSelectedMIMETypes() {
		Enumeration enumr = creator.getMIMETypes();
		
		// Sized by the creator's count and filled with one index per saved type name;
		// DefaultListModel.indexOf gives -1 for a name not in the list.
		int[] selectedIdx = new int[creator.getNumOfSelectedMIMETypes()];
		int idx = 0;
		while (enumr.hasMoreElements()) {
			String type = (String)enumr.nextElement();
			selectedIdx[idx++] = availableMime.indexOf(type);
		}
		
		availableMimeList.setSelectedIndices(selectedIdx);
	}
	
	/*
	 * show invalid / missing input dialog
	 */
	private void showInvalidInputDialog() {
		JOptionPane.showMessageDialog(App.getAppConsole(), STR_MISSING_VALID_INPUT, App.getAppName(), JOptionPane.WARNING_MESSAGE);
	}
	
	/*
	 * show invalid mime type selection dialog
	 */
	private void showInvalidMIMESelectionDialog() {
		JOptionPane.showMessageDialog(App.getAppConsole(), STR_INVALID_MIME_TYPE, App.getAppName(), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Checks the same rules as checkInput but without file existence or warnings: a blank text
	 * gives false, all files with text "a.xml" gives true, and specific types with nothing
	 * selected gives false.
	 */
	public boolean isReady() {
		String file = inputControl.getText().trim();
		if (file.length() == 0)
			return false;
		else if (allFile.isSelected() == false && specificFile.isSelected() == false) {
			return false;
		}
		else if (allFile.isSelected() == true || (specificFile.isSelected() && hasSelectedMime())) {
			return true;
		}
		return false;
	}

	/**
	 * Shows one warning and returns false for an empty input, a path that does not exist, or
	 * specific types with no type selected; otherwise returns true.
	 */
	public boolean checkInput() {
		String file = inputControl.getText().trim();
		if (file.length() > 0) {
			//make sure it's a file the exists
			File dir = new File(file);
			if (dir.exists()) {
				//make sure there is one or all MIME types are selected
				if (allFile.isSelected() == true || (specificFile.isSelected() && hasSelectedMime())) {
					return true;
				}
				else
					showInvalidMIMESelectionDialog(); 
			}
			else
				//user input does not exist
				showInvalidInputDialog();
		}
		else
			//user input is empty
		 	showInvalidInputDialog();
		return false;
	}
	
}
