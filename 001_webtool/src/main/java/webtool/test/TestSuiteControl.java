/*
 * Copies a test suite's settings into editable Swing fields when the panel is built and writes
 * them back only when apply() is called, so edits stay in the panel until then. The name, the
 * check boxes and a label sit in a grid at the top, and the notes area fills the rest of the
 * panel. lock() and unlock() switch every input field at once.
 */
package webtool.test;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * The configuration panel of a test suite: its name, whether it is enabled, how its tests run
 * (as a group, concurrently, stopping at a fatal error) and its notes.
 */
public class TestSuiteControl extends JPanel implements Applyable, Lockable {
	private static final long serialVersionUID = 1L;

	private static final String STR_NAME = WebtoolConstants.get("name");
	private static final String STR_ENABLE = WebtoolConstants.get("enable");
	private static final String STR_RUN_AS_GROUP = WebtoolConstants.get("tests.run.as.group");
	private static final String STR_RUN_CONCURRENTLY = TestConstants.get("tests.run.concurrently");
	private static final String STR_ABORT_ON_FATAL_ERROR = TestConstants.get("abort.on.fatal.error");
	private static final String STR_NOTES = TestConstants.get("notes");

	/**
	 * Transient, so serializing the panel leaves the suite out; after a read it would be null.
	 */
	private final transient TestSuite suite;
	private final JTextField nameField;
	private final JCheckBox enabledBox;
	private final JCheckBox runAsGroupBox;
	private final JCheckBox concurrentBox;
	private final JCheckBox abortBox;
	private final JTextArea notesArea;

	public TestSuiteControl(TestSuite suite) {
		super(new BorderLayout());
		this.suite = suite;

		JPanel panel = new JPanel(new GridBagLayout());
		// One constraints object is reused for every row, so each field set here carries over to
		// later rows unless it is reset.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		panel.add(new JLabel(STR_NAME), c);
		nameField = new JTextField(suite.getName());
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(nameField, c);

		c.gridx = 0;
		// From here each row spans both columns at its natural width, undoing the stretch set for
		// the name field.
		c.gridwidth = 2;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		enabledBox = new JCheckBox(STR_ENABLE, suite.isEnabled());
		c.gridy++;
		panel.add(enabledBox, c);
		// Checked only for RUN_AS_GROUP; any other mode shows unchecked, and apply() then stores
		// RUN_INDIVIDUALLY.
		runAsGroupBox = new JCheckBox(STR_RUN_AS_GROUP, suite.getRunMode() == TestSuite.RUN_AS_GROUP);
		c.gridy++;
		panel.add(runAsGroupBox, c);
		concurrentBox = new JCheckBox(STR_RUN_CONCURRENTLY, suite.getRunConcurrently());
		c.gridy++;
		panel.add(concurrentBox, c);
		abortBox = new JCheckBox(STR_ABORT_ON_FATAL_ERROR, suite.getAbortOnFatalError());
		c.gridy++;
		panel.add(abortBox, c);
		c.gridy++;
		panel.add(new JLabel(STR_NOTES), c);
		add(panel, BorderLayout.NORTH);

		// A null note is shown as empty text, so apply() writes back "" rather than null.
		notesArea = new JTextArea(suite.getNotes() == null ? "" : suite.getNotes(), 5, 40);
		add(new JScrollPane(notesArea), BorderLayout.CENTER);
	}

	/**
	 * @return the suite this panel configures
	 */
	public TestSuite getTestSuite() {
		return suite;
	}

	public void apply() {
		String name = nameField.getText().trim();
		// A blank or all-space name is not stored: the field goes back to the suite's current
		// name, so a suite can never be given an empty name here.
		if (name.length() > 0) {
			suite.setName(name);
		} else {
			nameField.setText(suite.getName());
		}
		suite.setEnabled(enabledBox.isSelected());
		suite.setRunMode(runAsGroupBox.isSelected() ? TestSuite.RUN_AS_GROUP : TestSuite.RUN_INDIVIDUALLY);
		suite.setRunConcurrently(concurrentBox.isSelected());
		suite.setAbortOnFatalError(abortBox.isSelected());
		suite.setNotes(notesArea.getText());
	}

	public void lock() {
		setFieldsEnabled(false);
	}

	public void unlock() {
		setFieldsEnabled(true);
	}

	/**
	 * Only the inputs are switched; the labels stay as they are.
	 */
	private void setFieldsEnabled(boolean enabled) {
		nameField.setEnabled(enabled);
		enabledBox.setEnabled(enabled);
		runAsGroupBox.setEnabled(enabled);
		concurrentBox.setEnabled(enabled);
		abortBox.setEnabled(enabled);
		notesArea.setEnabled(enabled);
	}
}
