/*
 * Lets the user pick the directory and file name for saving a stub, seeded from the model state
 * and written back to it by apply. The constructor builds the layout, registers the state as a
 * change listener, and then fires alertListeners so the initial values are checked. Each key
 * release in either field, and each approved browse selection, calls alertListeners, which
 * notifies listeners and then refreshes the status message.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.test.TestConstants;

public class StubCreationPanel extends WizardPanel {
	private static final String STR_DIRECTORY = TestConstants.get("directory");
	private static final String STR_BROWSE = TestConstants.get("browse");
	private static final String STR_FILE = TestConstants.get("file");
	private static final String STR_SAVE_STUB = TestConstants.get("save.stub");
	private static final String STR_DIR_AND_FILE_MUST_HAVE_INPUT = 
				TestConstants.get("dir.and.file.must.have.input");
	private static final String STR_INFORMATIONAL_MESSAGE = 
				TestConstants.get("informational.message");
	// Space, instead of empty string, is used for place holder.
	private static final String NL_WHITE_SPACE_PLACE_HOLDER = " ";
	
	/**
	 * Supplies the initial field values in init and receives the edited text in apply.
	 */
	private StubCreationWizardModelState modelState;
	private JTextField directoryField;
	private JTextField fileField;
	private JButton browseButton;
	private JLabel statusLabel;
    private JPanel statusPanel;

	/**
	 * Creates a new instance of StubCreationPanel
	 */
	public StubCreationPanel(final StubCreationWizardModelState state) {
		super(new GridBagLayout());
		modelState = state;
		// init must run before updateStatusPanel, because that method reads both text fields and
		// the status label.
		init();
		updateStatusPanel();
		addChangeListener(modelState);
		// Fired after the state is registered as a listener, so it is notified of the starting
		// values.
		alertListeners();
	}
	
	/**
	 * Initializes the GUI components
	 */
	private void init() {
		// One GridBagLayout instance serves this panel, the inner panel and the status panel,
		// since it keeps separate constraints for each component.
		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;

		JPanel panel = new JPanel(bag);
		panel.setBorder(new TitledBorder(STR_SAVE_STUB));

		JLabel label = new JLabel(STR_DIRECTORY);
		c.weightx = 0;
		c.gridwidth = 1;
		bag.setConstraints(label, c);
		panel.add(label);

		directoryField = new JTextField(modelState.getDirectory());
		c.weightx = 1;
		c.gridwidth = 1;
		bag.setConstraints(directoryField, c);
		panel.add(directoryField);
						
		browseButton = new JButton(STR_BROWSE);
		addBrowseButtonActionListener();
		c.weightx = 0;
		// REMAINDER ends the row, so the file label starts a second row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(browseButton, c);
		panel.add(browseButton);						

		label = new JLabel(STR_FILE);
		c.gridwidth = 1;
		bag.setConstraints(label, c);
		panel.add(label);

		fileField = new JTextField(modelState.getFileName());
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(fileField, c);
		panel.add(fileField);

        // c still holds weightx 1 and REMAINDER from the file field, so the inner panel and the
        // status panel each take a full, stretching row.
        bag.setConstraints(panel, c);
        add(panel);		

        statusPanel = new JPanel(bag);
        statusPanel.setBorder(new TitledBorder(STR_INFORMATIONAL_MESSAGE));
        statusLabel = new JLabel();
        bag.setConstraints(statusLabel, c);
        statusPanel.add(statusLabel);
        bag.setConstraints(statusPanel, c);
        add(statusPanel);
        
		directoryField.addKeyListener(new KeyAdapter() {
			// keyReleased runs after the typed character is in the field, so the check sees the
			// current text.
			public void keyReleased(KeyEvent e) {
				alertListeners();
			}
		});

		fileField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				alertListeners();
			}
		});
	}

	private void addBrowseButtonActionListener() {
		if(browseButton==null){
			browseButton =  new JButton(STR_BROWSE);
			AppLogger.firewall("Initialize browseButton bonehead!");
		}
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The chooser opens at whatever directory is typed, and only directories can be
				// chosen.
				StickyFileChooser chooser = new StickyFileChooser(directoryField.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int result = chooser.showOpenDialog(App.getAppConsole());
				// On cancel the field is left unchanged and no listeners are alerted.
				if (result == JFileChooser.APPROVE_OPTION) {					
					File file = chooser.getSelectedFile();
					directoryField.setText(file.getAbsolutePath());
					alertListeners();
				}
			}
		});
	}

	/**
	 * @see com.ellelia.gui.WizardPanel#alertListeners()
	 */
	public void alertListeners() {
		super.alertListeners(true);
		updateStatusPanel();
	}

	public void apply() {
		// Field text is copied as typed, without trimming.
		modelState.setDirectory(directoryField.getText());
		modelState.setFileName(fileField.getText());
	}
	
	private void updateStatusPanel() {
		// The hidden label keeps a one-space text rather than an empty one.
		String msg = NL_WHITE_SPACE_PLACE_HOLDER;
		boolean setVisible = false;
		// show a message while the directory or the file name is missing
		if (!StringUtil.hasContent(directoryField.getText()) || !StringUtil.hasContent(fileField.getText())) {
			msg = STR_DIR_AND_FILE_MUST_HAVE_INPUT;
			setVisible = true;
		}
		// For example, directory "/tmp" with an empty file field shows the message; once both
		// fields have content the panel is hidden.
		statusLabel.setText(msg);
        statusPanel.setVisible(setVisible);
	}
	
}
