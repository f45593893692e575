/*
 * Provides a wizard panel for choosing an XML Schema, picking the kind of tests to generate, and
 * entering an endpoint. The schema comes from an editable combo box, seeded from the
 * SchemaVectorProvider's list, or from a Browse dialog that writes a file URL into the box's
 * editor. Every selection, Enter, keystroke or browse calls alertListeners, and the constructor
 * registers the SchemaSourceState as a change listener, so the state hears of each edit. apply()
 * later copies the editor text, a numeric test type and the endpoint text into the state's
 * CreateFromSchemaOptions.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.FileNameTruncatingCellRenderer;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.SchemaVectorProvider;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;

public class SchemaEntryPanel extends WizardPanel {

    private static final String ENDPOINT = "Endpoint";
    private static final String GENERATE_MESSAGING_CLIENT = WebtoolConstants.get("generate.messaging.clients");
    private static final String GENERATE_SERVER_STUBS = WebtoolConstants.get("generate.server.stubs");
    private static final String GENERATE_SOAP_CLIENT = WebtoolConstants.get("generate.soap.clients");
    private static final String WHAT_TYPE_OF_TESTS = WebtoolConstants.get("what.type.of.tests");
    private static final String FILE_URL_PREFIX = "file:///";
    private SchemaSourceState state;
    private JTextField endpointField;
    private JComboBox schemaBox;
    private SortableVector schemaVector;
    private JButton browseButton;
    private JLabel functionalLabel;
    private JRadioButton messagingClientBox;
    private JRadioButton soapClientBox;
    private JRadioButton clientTesterBox;

    public SchemaEntryPanel(SchemaSourceState state) {
		super(new BorderLayout());
		this.state = state;

		//make the panel
		GridBagLayout bag = new GridBagLayout();
		JPanel panel = new JPanel(bag);
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.gridwidth = 1;

		JLabel label = new JLabel(WebtoolConstants.get("schema.location"));
		bag.setConstraints(label, c);
		panel.add(label);

		// create the combo box
		SchemaVectorProvider provider = (SchemaVectorProvider)AppFeatureProvider.getAppFeature(SchemaVectorProvider.class);
        // Wraps the provider's schema list in a new SortableVector and puts an empty string at
        // index 0, so the box offers a blank entry ahead of the known schemas.
        this.schemaVector = new SortableVector(provider.getSchemaVector());
        this.schemaVector.insertElementAt("", 0);

		this.schemaBox = new JComboBox(this.schemaVector);
		this.schemaBox.setEditable(true);
		this.schemaBox.setRenderer(new FileNameTruncatingCellRenderer());

		c.weightx = 1.0;
		bag.setConstraints(this.schemaBox, c);
		panel.add(this.schemaBox);

		// A saved path is preselected only when it is non-empty; otherwise the box keeps its
		// default first entry.
		String location = state.getOptions().getSchemaPath();
		if (location != null && location.length() > 0) {
			SwingUtil.setComboBoxValue(location, this.schemaBox);
		}

		// whenever there is a change in the combo box value, alert the listeners
		this.schemaBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alertListeners();
			}
		});

		// also need to detect changes in the text field of the combo box
		ComboBoxEditor editor = this.schemaBox.getEditor();
		// The editor fires this when the user presses Enter in the editable field, which the box's
		// own selection listener does not cover for typed text.
		editor.addActionListener(new ActionListener() {
			/** The sort to use for the combo box */
			Sorter sorter = new Sorter() {
				public int compare(Object a, Object b) {
					return ((String)a).compareToIgnoreCase((String)b);
				}
			};

			public void actionPerformed(ActionEvent e) {
				// get the value.  If it isn't blank, and if we should, then
				// add the value to what the combo box knows
				String wsdlUrl = (String)SchemaEntryPanel.this.schemaBox.getSelectedItem();
				SchemaVectorProvider schemaProvider = (SchemaVectorProvider)AppFeatureProvider.getAppFeature(SchemaVectorProvider.class);
				// The typed URL is added to the provider's shared list only when the provider
				// allows direct updates and the text is not blank, such as "   ".
				if (schemaProvider.schemaDirectUpdate() && wsdlUrl.trim().length() > 0) {
					SortableVector sv = schemaProvider.getSchemaVector();
					sv.insertUnique(sorter, wsdlUrl);
				}
				alertListeners();
			}
		});

		// Reports on press, release and typed, so one keystroke raises three alerts and listeners
		// see text the editor has not yet committed.
		editor.getEditorComponent().addKeyListener(new KeyListener() {

			/**
			 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
			 */
			public void keyPressed(KeyEvent e) {
				alertListeners();
			}

			/**
			 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
			 */
			public void keyReleased(KeyEvent e) {
				alertListeners();
			}

			/**
			 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
			 */
			public void keyTyped(KeyEvent e) {
				alertListeners();
			}
		});

		// make the browse button
		this.browseButton = new JButton(WebtoolConstants.get("browse"));
		this.browseButton.setMnemonic('B');
		this.browseButton.addActionListener(new ActionListener() {
			/** The sort to use for the combo box */
			Sorter sorter = new Sorter() {
				public int compare(Object a, Object b) {
					return ((String)a).compareToIgnoreCase((String)b);
				}
			};

			public void actionPerformed(ActionEvent event) {
				JFileChooser chooser = new StickyFileChooser();
				chooser.setFileFilter(MIMEType.APPLICATION_XSD.createChooserFileFilter());
				if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
					File theFile = chooser.getSelectedFile();
					// turn the following into a proper file url
					String xsdFile = FILE_URL_PREFIX + FileUtil.attemptCanonicalPath(theFile);
					// Sets the editor's text rather than the selected item; apply() reads the
					// editor item, so the chosen file is what gets stored.
					SchemaEntryPanel.this.schemaBox.getEditor().setItem(xsdFile);
					SchemaVectorProvider schemaProvider = (SchemaVectorProvider)AppFeatureProvider.getAppFeature(SchemaVectorProvider.class);
					if (schemaProvider.schemaDirectUpdate() && xsdFile.trim().length() > 0) {
						SortableVector sv = schemaProvider.getSchemaVector();
						sv.insertUnique(sorter, xsdFile);
					}
					alertListeners();
				}
			}
		});
		c.weightx = 0.0;
		// REMAINDER ends the row after the Browse button, and because gridwidth stays REMAINDER,
		// each panel added after it takes a full row of its own.
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(this.browseButton, c);
		panel.add(this.browseButton);

		c.weighty = 0.0;
		// The functional panel must be built before the endpoint panel, because
		// createEndpointPanel calls enableEndpoint, which reads clientTesterBox.
		JPanel typePanel = createFunctionalPanel();
		bag.setConstraints(typePanel, c);
		panel.add(typePanel);

		JPanel endpointPanel = createEndpointPanel();
		bag.setConstraints(endpointPanel, c);
		panel.add(endpointPanel);

		// dummy label
		c.weightx = 1.0;
		// A gridheight of 0 is GridBagConstraints.REMAINDER; with weighty 1.0 this filler takes
		// all spare height and keeps the rows above packed at the top.
		c.gridheight = 0;
		c.weighty = 1.0;
		JLabel filler = new JLabel(" ");
		bag.setConstraints(filler, c);
		panel.add(filler);

		add(panel, BorderLayout.CENTER);
		addChangeListener(state);
	}

	/**
	 * Delegates to the inherited alertListeners(boolean) with true; every listener in this panel
	 * goes through here.
	 */
	public void alertListeners() {
		alertListeners(true);
	}

	private JPanel createEndpointPanel() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(bag);
		panel.setBorder(new TitledBorder (ENDPOINT));

		c.insets.top = 5;
		c.insets.bottom = 10;
		c.insets.left = 10;
		c.insets.right = 10;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 0.0;

		// The field starts with the endpoint saved in the options, and its enabled state is set at
		// once from the current radio selection.
		this.endpointField = new JTextField(this.state.getOptions().getEndpoint());
		enableEndpoint();
		bag.setConstraints(this.endpointField, c);
		panel.add(this.endpointField);

		return panel;
	}

	private JPanel createFunctionalPanel() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(bag);
		panel.setBorder(new TitledBorder (WebtoolConstants.get("functional.tests")));

		c.insets.top = 5;
		c.insets.bottom = 10;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 0.0;

		this.functionalLabel = new JLabel (WHAT_TYPE_OF_TESTS);

		// Each button's initial selection comes from the options; if more than one flag is true,
		// ButtonGroup keeps the first one added, in the order SOAP client, server stubs, messaging
		// client, and deselects the rest.
		this.soapClientBox = new JRadioButton(GENERATE_SOAP_CLIENT, this.state.getOptions().getGenerateSOAPClients());

		this.soapClientBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableEndpoint();
			}
		});

		this.clientTesterBox = new JRadioButton(GENERATE_SERVER_STUBS, this.state.getOptions().getGenerateClientTesters());
		this.clientTesterBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableEndpoint();
			}
		});

		this.messagingClientBox = new JRadioButton(GENERATE_MESSAGING_CLIENT,this.state.getOptions().getGenerateMessagingClients());
		this.messagingClientBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableEndpoint();
			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(this.soapClientBox);
		group.add(this.clientTesterBox);
		group.add(this.messagingClientBox);

		c.insets.left = 10;
		bag.setConstraints(this.functionalLabel, c);
		panel.add(this.functionalLabel);

		// The radio buttons are indented further than the label and shown in the order messaging,
		// SOAP, server stubs, which differs from the order they join the group.
		c.insets.left = 30;

		c.insets.bottom = 2;
		bag.setConstraints(this.messagingClientBox, c);
		panel.add(this.messagingClientBox);

		c.insets.top = 2;
		bag.setConstraints(this.soapClientBox, c);
		panel.add(this.soapClientBox);

		c.insets.top = 2;
		c.insets.bottom = 5;
		bag.setConstraints(this.clientTesterBox, c);
		panel.add(this.clientTesterBox);

		return panel;
	}

	public void enableEndpoint() {
		// The endpoint is editable unless server stubs are chosen, for example selecting the SOAP
		// client button enables it again.
		this.endpointField.setEnabled(!this.clientTesterBox.isSelected());
	}

	/**
	 * Does nothing when the state has no options; the endpoint text is stored even while the field
	 * is disabled.
	 */
	public void apply() {
		CreateFromSchemaOptions options = this.state.getOptions();
		if (options != null) {
			// store what is in the combo box
			String theFile = (String)this.schemaBox.getEditor().getItem();
			// The path is trimmed before storing, so whitespace-only input becomes an empty path,
			// which the state's hasNext and canFinish treat as missing.
			if (theFile != null) {
				options.setSchemaPath(theFile.trim());
			}

			//set the type of test: 0 = SOAP client, 1 = messaging client, 2 = server stubs
            if(soapClientBox.isSelected()) {
                options.setType(0);
            } else if(messagingClientBox.isSelected()) {
                options.setType(1);
            } else {
                options.setType(2);
            }

            options.setEndpoint(this.endpointField.getText());
		}
	}
}
