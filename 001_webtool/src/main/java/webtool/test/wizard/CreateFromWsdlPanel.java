/*
 * Wizard page that edits the CreateFromWsdlOptions held by the wizard's WSDL or WSIL source state.
 * The constructor builds the widgets from those options, lays out a location row, a
 * functional-tests section and a WSDL-tests section, then registers the state as a change
 * listener. Every user edit (checkbox toggles, combo selection, typing in the combo editor) calls
 * alertListeners so the wizard can re-query isReady. isReady depends only on non-blank text in the
 * combo editor. apply() copies the widget values back into the same options object.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.FileNameTruncatingCellRenderer;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WsdlVectorProvider;
import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEType;
import webtool.test.TestCreator;

/**
 * This is the panel for the Create From WSDL page of the Automated
 * Test Creation Wizard.
 */
public class CreateFromWsdlPanel extends WizardPanel implements ReadyProvider
{
	/**
	 * Display strings are resolved once, at class load, through WebtoolConstants.
	 */
	private static final String STR_CREATE_WSDL_TESTS = WebtoolConstants.get("create.wsdl.tests");
	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_CREATE_FUNCTIONAL_TESTS = WebtoolConstants.get("create.functional.tests");
	private static final String STR_WSDL_URL = WebtoolConstants.get("wsdl.url");
	private static final String STR_GENERATE_CLIENTS = WebtoolConstants.get("generate.clients");
	private static final String STR_GENERATE_SERVER_STUBS = WebtoolConstants.get("generate.server.stubs");
	private static final String STR_WHAT_TYPE_OF_TESTS = WebtoolConstants.get("what.type.of.tests");	
	/**
	 * Prefix placed in front of the path of a file picked with the Browse button.
	 */
	private static final String NL_FILE_THREE = "file:///";
	
	/**
	 * Its concrete type decides where getOptions reads the options object from.
	 */
	protected WizardModelState state;

	protected JComboBox wsdlComboBox;
	protected JButton browseButton;
	protected JCheckBox addWsdlTests;
	protected JCheckBox createFunctionalTests;
	protected JRadioButton serverStubsButton;
	protected JRadioButton clientStubsButton;

	protected JLabel wsdlLabel;
	protected JLabel functionalLabel;

	public CreateFromWsdlPanel(WizardModelState state) {
		super(new GridBagLayout());
		this.state = state;

		// Must run before the layout helpers below, because they add the fields that
		// initComponents creates.
		initComponents(getOptions());		
		
		GridBagLayout bag = (GridBagLayout)getLayout();
		
		GridBagConstraints c = new GridBagConstraints();
		
		// One constraints object is reused for all three sections; only the first gets a bottom
		// inset of 10, and the later ones get 5.
		c.insets.top = 5;
		c.insets.bottom = 10;
 		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		
		JPanel panel = createLocationPanel();
		bag.setConstraints(panel,c);
		add(panel);

		panel = createFunctionalPanel();
		c.insets.bottom = 5;
		bag.setConstraints(panel, c);
		add(panel);

		panel = createWSDLPanel();
		bag.setConstraints(panel, c);
		add(panel);
		
		// Glue with weighty 1 absorbs leftover vertical space, keeping the three sections packed
		// at the top.
		Component glue = Box.createVerticalGlue();
		c.weighty = 1;
		bag.setConstraints(glue, c);
		add(glue);
		
		// The state is registered before the first alert so that it receives the initial readiness
		// notification.
		addChangeListener(state);
		alertListeners();
	}

	/* init GUI components */
	private void initComponents(CreateFromWsdlOptions options) 
	{
		// Checkboxes
		createFunctionalTests 
			= new JCheckBox(STR_CREATE_FUNCTIONAL_TESTS, options.getCreateFromWsdl());

		// The radio buttons and label are created further down; this listener only touches them
		// when the checkbox state changes, and that happens after construction.
		createFunctionalTests.addItemListener( 
			new ItemListener() 
			{
				public void itemStateChanged( ItemEvent e ) 
				{
					// get the status
					boolean isEnabled = createFunctionalTests.isSelected();
					serverStubsButton.setEnabled(isEnabled);
					clientStubsButton.setEnabled(isEnabled);
					functionalLabel.setEnabled(isEnabled);
				alertListeners();
				}
		});

		functionalLabel = new JLabel(STR_WHAT_TYPE_OF_TESTS);

		// Radio butons
		clientStubsButton = new JRadioButton(STR_GENERATE_CLIENTS, options.getCreateServerStubs());
		// The initial selections passed to these constructors are replaced by the setSelected
		// calls below.
		serverStubsButton = new JRadioButton(STR_GENERATE_SERVER_STUBS, !options.getCreateServerStubs());
		// The group makes the two choices mutually exclusive, so apply can derive
		// createServerStubs from serverStubsButton alone.
		ButtonGroup group = new ButtonGroup();
		group.add(clientStubsButton );
		group.add(serverStubsButton);

		// set initial values
        clientStubsButton.setSelected(
            null != options && (!options.getCreateServerStubs()));
		// Net effect: client generation is selected when createServerStubs is false, and server
		// stubs are selected when it is true.
		serverStubsButton.setSelected(
            null != options && options.getCreateServerStubs());

		// the stub choices are only enabled when functional tests are created
		clientStubsButton.setEnabled(options.getCreateFromWsdl());
		serverStubsButton.setEnabled(options.getCreateFromWsdl());
		functionalLabel.setEnabled(options.getCreateFromWsdl());

		// Checkboxes
		addWsdlTests 
			= new JCheckBox(STR_CREATE_WSDL_TESTS,
					TestCreator.createWSDLTestsByDefault);
		
		// Replaces the default taken from TestCreator.createWSDLTestsByDefault with the value
		// stored in the options.
		addWsdlTests.setSelected((options != null) && options.getAddWsdlTests());
		addWsdlTests.setMnemonic('c');
		addWsdlTests.addItemListener( 
			new ItemListener() 
			{ 
				public void itemStateChanged(ItemEvent e) { alertListeners(); }
		});

		// WSDL ComboBox and Label
		wsdlLabel = new JLabel(getURLLabelName());
		wsdlLabel.setDisplayedMnemonic('w');

		// The combo list is built from the provider's WSDL vector, with the starting location
		// inserted at index 0.
		WsdlVectorProvider provider = (WsdlVectorProvider)AppFeatureProvider.getAppFeature(
																	WsdlVectorProvider.class);

		SortableVector wsdlVector = new SortableVector(provider.getWsdlVector());

		WebtoolConsole console = null;
		String location;
		// Starting location precedence: a non-empty URL from the options first, then the console
		// toolbar location, otherwise "". With no options URL and a toolbar value of null,
		// location becomes "".
		if ((options != null) && 
			  (options.getWsdlURL() != null) && 
			  (options.getWsdlURL().length() > 0))
		{
			location = options.getWsdlURL();
		}
		else  if ((console = WebtoolApp.getWebtoolApp().getWebtoolConsole()) != null)
		{
			location = console.getLocationFromToolBar();
			location = (location == null || location.length() == 0)
				? ""
				: location;
		}
		else
		{
			location = "";
		}

		// The entry is inserted even when it is "", so an empty item can head the list.
		wsdlVector.insertElementAt(location,0);
		wsdlComboBox = new JComboBox(wsdlVector);

		wsdlComboBox.setEditable(true);
		// When the provider allows direct updates, a non-blank selection is also written back to
		// the provider's vector, so later combo boxes built from it include the entry.
		wsdlComboBox.addActionListener(
			new ActionListener()
			{
				// The comparison ignores case, so a.wsdl and A.WSDL compare as 0 when insertUnique
				// is called.
				Sorter sorter = new Sorter() 
				{ 
					public int compare(Object a, Object b) 
					{ 
						return ((String)a).compareToIgnoreCase((String)b); 
					} 
				};

				public void actionPerformed(ActionEvent e)
				{
					String wsdlUrl = (String)wsdlComboBox.getSelectedItem();
					WsdlVectorProvider provider =
						(WsdlVectorProvider)AppFeatureProvider.getAppFeature(WsdlVectorProvider.class);

					// A blank or whitespace-only selection is never added to the provider's list,
					// but listeners are still alerted.
					if (provider.directUpdate())
						if (wsdlUrl.trim().length() > 0)
						{
							SortableVector sv = provider.getWsdlVector();
							sv.insertUnique(sorter,wsdlUrl);
						}
					alertListeners();
				}
			});
		
		// Add the initial item
		if ((location != null) && (location.length() > 0))
			SwingUtil.setComboBoxValue(location,wsdlComboBox);
		
		wsdlComboBox.setRenderer(new FileNameTruncatingCellRenderer());
		wsdlLabel.setLabelFor(wsdlComboBox);

		// The editor listeners below fire readiness checks while the user types, not only when a
		// value is committed; haveValidWsdl reads the editor text directly.
		ComboBoxEditor editor = wsdlComboBox.getEditor();
		editor.addActionListener( 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{ 
					alertListeners();
				}
			});

		editor.getEditorComponent().addKeyListener(
			new KeyListener()
			{
				public void keyPressed(KeyEvent e) {}
				public void keyTyped(KeyEvent e) {}

				public void keyReleased(KeyEvent e)
				{
					alertListeners();
				}
			});
		
		browseButton = new JButton(STR_BROWSE);
		browseButton.setMnemonic('B');
		browseButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					JFileChooser chooser = new StickyFileChooser();
					chooser.setFileFilter(MIMEType.APPLICATION_WSDL.createChooserFileFilter());

					// Open the file chooser and get a file if they chose one
					if (chooser.showOpenDialog(App.getAppConsole())
						== JFileChooser.APPROVE_OPTION)
					{
						File theFile = chooser.getSelectedFile();
						
						String wsdlFile = NL_FILE_THREE + FileUtil.attemptCanonicalPath(theFile);
						SwingUtil.setComboBoxValue(wsdlFile,wsdlComboBox);
					}		
				}
		});
	}	

	/** Create location panel */	
	private JPanel createLocationPanel() 
	{
		// The label keeps its natural width (weightx 0), the combo box takes all extra width, and
		// the Browse button also stays at natural width.
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel panel = new JPanel(bag);
		
		c.insets.left = 5;
		c.insets.right= 5;
		c.weightx = 0;
		bag.setConstraints(wsdlLabel,c);
		panel.add(wsdlLabel);
		
		c.weightx=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(wsdlComboBox,c);
		panel.add(wsdlComboBox);
		
		c.weightx=0;
		bag.setConstraints(browseButton,c);
		panel.add(browseButton);
		return panel;
	}	
	
	/**
	 * Titled section that holds only the checkbox for adding WSDL tests.
	 */
	private JPanel createWSDLPanel() 
	{
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel panel = new JPanel(bag);
		TitledBorder border = new TitledBorder(WebtoolConstants.get("wsdl.tests"));

		panel.setBorder(border);

		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 0;
		bag.setConstraints(addWsdlTests,c);
		panel.add(addWsdlTests);
		return panel;
	}

	/* Create panel for functional tests */
	private JPanel createFunctionalPanel() 
	{

		// The checkbox and question label span full rows. The two radio buttons are indented with
		// a left inset of 30 to show that they depend on the checkbox.
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(bag);
		TitledBorder border = new TitledBorder(WebtoolConstants.get("functional.tests"));

		panel.setBorder(border);

		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		bag.setConstraints(createFunctionalTests, c);
		panel.add(createFunctionalTests);

		bag.setConstraints(functionalLabel, c);
		panel.add(functionalLabel);

		c.insets.left = 30;
		c.insets.bottom = 2;
		bag.setConstraints(clientStubsButton, c);
		panel.add(clientStubsButton);

		c.insets.top = 2;
		c.insets.bottom = 5;
		bag.setConstraints(serverStubsButton, c);
		panel.add(serverStubsButton);

		c.insets.left = 5;
		return panel;
	}

	//
	// Implement Ready Provider interface
	//
	
	/** ready when a WSDL url has been entered */
	public boolean isReady() {
		// Readiness ignores every checkbox and radio button; only the URL text matters.
		return isReadyWithWsdl();
	}
		
	/** 
	 *  @return boolean is there a non-blank WSDL URL to process. 
	 */
	private boolean haveValidWsdl() {
		boolean ret = false;
		// Uses the editor's item rather than the selected item, so typed text that has not been
		// committed still counts. An input of "   " trims to empty and gives false.
		Object editorItem = wsdlComboBox.getEditor().getItem();
		if ((editorItem != null) && 
			((editorItem.toString().trim()).length() > 0)) 
		{
			ret = true;
		}
		return ret;
	}

	
	public boolean isReadyWithWsdl() {
		return haveValidWsdl();
	}
	
	public boolean createUnitTestsWithWsdl() {
		return haveValidWsdl();
	}
	
	/** should wsdl tests be created */
	public boolean createWsdlTests() {
		// True only when the box is ticked and a non-blank URL is present.
		return ((addWsdlTests.isSelected() && haveValidWsdl()) ? true : false);
	}
	
	/** Disable or enable all visual components */
	public void setEnabled(boolean enabled) {
		// Toggles only the location row; the checkboxes and radio buttons keep their own enabled
		// state.
		wsdlLabel.setEnabled(enabled);
		wsdlComboBox.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}
	
	/** get the WSDL ulr from the combo box */
	public String getWsdlURL() {
		return SwingUtil.getSelectedValue(wsdlComboBox).toString();
	}
	
	protected String getCreateFromName() {
		return STR_CREATE_FUNCTIONAL_TESTS;
	}
	
	/**
	 * Called from initComponents during construction, so a subclass override supplies the label
	 * text before the panel is laid out.
	 */
	protected String getURLLabelName() {
		return STR_WSDL_URL;
	}
	
	//
	// Implement Wizard Panel interface
	//
	
	/**
	* the state of this ojbect has changed.
	*/
	public void alertListeners() {
		alertListeners(true);
	}
	
	public void apply() {
		CreateFromWsdlOptions options = getOptions();
		if (options != null) {
			options.setCreateFromWsdl(createFunctionalTests.isSelected());
			options.setCreateServerStubs(serverStubsButton.isSelected());
			options.setWsdlURL(getWsdlURL());
			options.setAddWsdlTests(addWsdlTests.isSelected());
		}
	}
	
	/**
	 * Only WSDL and WSIL source states carry the options. Any other state is logged through
	 * AppLogger.firewall and gets a fresh object with an empty URL, createFromWsdl true and the
	 * other flags false; that object is not held by the state.
	 */
	protected CreateFromWsdlOptions getOptions() {
		CreateFromWsdlOptions ret = null;
		if (state instanceof WSDLSourceState) {
			WSDLSourceState s = (WSDLSourceState)state;
			ret = s.getSourceOptions();
		} else if (state instanceof WSILSourceState) {
			WSILSourceState s = (WSILSourceState)state;
			ret = s.getSourceOptions();
		} else {
			AppLogger.firewall("Unexpected: " + Util.debug(state));
			ret = new CreateFromWsdlOptions("", false);
		}
		return ret;
	}
}
