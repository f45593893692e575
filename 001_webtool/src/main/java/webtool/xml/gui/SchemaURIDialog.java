/*
 * Asks the user what to do about a namespace whose schema could not be found: give a schema
 * location, ignore the namespace in this test only, or ignore it in all tests. createGUIPanel
 * builds three grouped radio buttons, a location field prefilled with the namespace, a browse
 * button and OK/Cancel buttons. The first radio button's listener keeps the field and browse
 * button enabled only while that option is selected. On OK, the location choice is written into
 * the current SchemaLocationProvider's schema map and kept as the URI, while either ignore choice
 * only sets a flag. The dialog is modal, so a caller shows it and then reads getURI, addToPrefList
 * and addToToolList; Cancel leaves these null and false.
 */
package webtool.xml.gui;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.util.AppLogger;
import com.ellelia.xml.SchemaLocationProvider;
import com.ellelia.xml.SchemaLocationProviderUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * A dialog to add a schema URI for tests written in a namespace.
 */
public class SchemaURIDialog extends JDialog {

	private static final String STR_ADDING_SCHEMA_LOCATION = WebtoolConstants.get("adding.schema.location");
	private static final String STR_BROWSE = WebtoolConstants.get("browse2");
	private static final String STR_LOCAL_FILE = WebtoolConstants.get("local.file");
	private static final String STR_OK = WebtoolConstants.get("ok");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel");
	private static final String STR_SPECIFY_A_SCHEMA_LOCATION= WebtoolConstants.get("specify.a.schema.location");
	private static final String STR_IGNORE_THE_NAMESPACE_IN_THIS_TEST_ONLY= WebtoolConstants.get("ignore.the.namespace.in.this.test.only");
	private static final String STR_IGNORE_THE_NAMESPACE_IN_ALL_TESTS= WebtoolConstants.get("ignore.the.namespace.in.all.tests");

	/**
	 * Logged through AppLogger.firewall when OK finds no SchemaLocationProvider; the typed
	 * location is still kept for getURI but is stored in no map.
	 */
	private static final String NL_NO_SCHEMA_MAP = "No Schema Map";

	/**
	 * Longest namespace shown in the heading label; trim cuts longer ones, and the full namespace
	 * remains available in the label's tooltip.
	 */
	private static final int MAX_LENGTH = 45;
	/**
	 * Size of the radio button array; the three indices below pick a button by role, so they must
	 * stay distinct and below this count.
	 */
	private static final int NUM_OF_OPTIONS = 3;
	private static final int BROWSE_FOR_SCHEMA = 0;
	private static final int ADD_TO_PREF_LIST = 1;
	private static final int ADD_TO_TOOL_LIST = 2;

	/**
	 * Set only when OK is pressed with the location option chosen, so it stays null after Cancel
	 * or either ignore choice.
	 */
	private String selectedURI;
	/**
	 * Written by the browse action as a URL string of the chosen file; the location actually
	 * returned is read from the field on OK.
	 */
	private String filePath;
	private boolean addNamespaceToPrefList = false;
	private boolean addNamespaceToToolList = false;

	private JTextField locationField;
	private JButton browseButton;
	
	public SchemaURIDialog(Console owner, String nameSpace) {
		// The third argument makes the dialog modal, so showing it blocks the caller until OK or
		// Cancel disposes it.
		super(owner, STR_ADDING_SCHEMA_LOCATION, true);
		getContentPane().setLayout(new BorderLayout());
		createGUIPanel(nameSpace);
	}
		
	private void createGUIPanel(final String nameSpace) {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4,4,4,4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel panel = new JPanel(bag);
		
		// Built before locationField and browseButton are assigned; its item listener reads them
		// only when the selection later changes through the user, by which point both exist.
		final JRadioButton[] radioButtons = initRadioButtons(nameSpace);

		JLabel label = new JLabel(WebtoolConstants.get("a.schema.for.the.namespace.was.not.found", trim(nameSpace)));
		label.setToolTipText(nameSpace);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		bag.setConstraints(label, c);
		panel.add(label);
		
		//radio button
		c.gridwidth = 1;
		c.weightx = 0;
		bag.setConstraints(radioButtons[BROWSE_FOR_SCHEMA],c);
		panel.add(radioButtons[BROWSE_FOR_SCHEMA]);
		
		// text field
		locationField = new JTextField(30);
		locationField.setText(nameSpace);
		// With gridwidth 1, then RELATIVE, then REMAINDER, the radio button, text field and browse
		// button share one row, and only the field (weightx 1) takes extra width.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 1;
		bag.setConstraints(locationField, c);
		panel.add(locationField);
		
		// browse button
		browseButton = new JButton(STR_BROWSE);
		browseButton.setMnemonic('B');
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String dir = WebtoolApp.getWebtoolApp().getStickyDirectory();
				JFileChooser chooser = new JFileChooser(dir);
				chooser.setDialogTitle(STR_LOCAL_FILE);
				if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
					// The chosen file becomes a URL string that replaces the namespace in the
					// field, so OK maps the namespace to that file's URL.
					filePath = FileUtil.toURLString(chooser.getSelectedFile());
					locationField.setText(filePath);
					locationField.setEnabled(true);
				}
			}
		});
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		bag.setConstraints(browseButton, c);
		panel.add(browseButton);
		
		// radio buttons
		bag.setConstraints(radioButtons[ADD_TO_PREF_LIST],c);
		panel.add(radioButtons[ADD_TO_PREF_LIST]);
		bag.setConstraints(radioButtons[ADD_TO_TOOL_LIST],c);
		panel.add(radioButtons[ADD_TO_TOOL_LIST]);
		
		getContentPane().add("Center", panel);
		panel = new JPanel(new FlowLayout());	
	
		// ok button
		JButton ok = new JButton(STR_OK);
		ok.setMnemonic('o');
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the location option touches the schema map and selectedURI; the two ignore
				// options just raise their own flag, and at most one branch runs because the
				// buttons share a group.
				if (radioButtons[BROWSE_FOR_SCHEMA].isSelected()) {
					SchemaLocationProvider provider= SchemaLocationProviderUtil.getProvider();
					if (provider != null)
						provider.getSchemaMap().put(nameSpace, locationField.getText());
					else 
						AppLogger.firewall(NL_NO_SCHEMA_MAP);
					
					// Read again from the field, so whatever the user typed or browsed to is
					// returned even when no provider was found.
					selectedURI = locationField.getText();
				} else if (radioButtons[ADD_TO_PREF_LIST].isSelected()){
					addNamespaceToPrefList = true;
				} else if (radioButtons[ADD_TO_TOOL_LIST].isSelected()){
					addNamespaceToToolList = true;
				}
				// Disposing ends the modal wait, letting the caller read the results.
				SchemaURIDialog.this.dispose();
			}
		});
		panel.add(ok);
		// cancel button
		final JButton cancel = new JButton(STR_CANCEL);
		cancel.setMnemonic('c');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel disposes without setting any result, leaving the URI null and both flags
				// false.
				SchemaURIDialog.this.dispose();
			}
		});
		panel.add(cancel);
		
		getContentPane().add("South",panel);

		pack();
		setResizable(false);
	}

	/**
	 * Creates three buttons in one ButtonGroup with the location option preselected; index
	 * ADD_TO_TOOL_LIST gets the this-test-only label and ADD_TO_PREF_LIST the all-tests label.
	 */
	private JRadioButton[] initRadioButtons(final String nameSpace) {
		ButtonGroup bg = new ButtonGroup();
		JRadioButton[] radioButtons = new JRadioButton[NUM_OF_OPTIONS];
		for (int i=0;i<radioButtons.length;i++) {
			String buttonName="";
			boolean selected = false;
			if (i == BROWSE_FOR_SCHEMA) {
				buttonName =  STR_SPECIFY_A_SCHEMA_LOCATION;
				selected = true;
			} else if (i == ADD_TO_TOOL_LIST) {
				buttonName =  STR_IGNORE_THE_NAMESPACE_IN_THIS_TEST_ONLY;
			} else if (i == ADD_TO_PREF_LIST) {
				buttonName =  STR_IGNORE_THE_NAMESPACE_IN_ALL_TESTS;
			}
			radioButtons[i] = new JRadioButton(buttonName, selected);
			if (i == BROWSE_FOR_SCHEMA) {
				// A final copy of the loop index so the anonymous listener can capture it.
				final int index = i;
				radioButtons[index].addItemListener(new ItemListener() {

						public void itemStateChanged(ItemEvent e) {
							locationField.setEnabled(radioButtons[index].isSelected());
							browseButton.setEnabled(radioButtons[index].isSelected());
						}
					});
			}
			bg.add(radioButtons[i]);
		}
		return radioButtons;
	}
	
	public boolean addToPrefList() {
		return addNamespaceToPrefList;
	}
	
	public boolean addToToolList() {
		return addNamespaceToToolList;
	}
	
	public String getURI() {
		return selectedURI;
	}

	/**
	 * A namespace up to MAX_LENGTH characters is returned unchanged; a 60-character one becomes
	 * its first 45 characters plus "...", 48 characters in all.
	 */
	private String trim(String nameSpace) {
		String ret = nameSpace;
		if (nameSpace.length() > MAX_LENGTH) {
			ret = nameSpace.substring(0,MAX_LENGTH);
			ret += "...";
		}
		return ret;
	}

}
