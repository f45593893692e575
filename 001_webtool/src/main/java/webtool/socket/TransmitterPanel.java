/*
 * Builds a settings form for a Transmitter: name and port fields in a grid, then a titled client
 * group holding the host field and an expect-response checkbox, then a warning label. Fields start
 * from the transmitter's current values, and nothing is written back until apply() copies the
 * host, port and checkbox state into it. The host field's listener refreshes the warning on every
 * edit, so the required-host message follows the field while the user types. A main method opens
 * the panel on its own in a dialog.
 */
package webtool.socket;

import com.ellelia.app.App;
import com.ellelia.gui.ControlDialog;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

public class TransmitterPanel extends HelpfulToolControl {
	private static final String STR_NAME = WebtoolConstants.get("name2");
	private static final String STR_PORT = WebtoolConstants.get("port");
	private static final String STR_CLIENT = WebtoolConstants.get("client2");
	private static final String STR_HOST = WebtoolConstants.get("host");
	private static final String STR_EXPECT_RESPONSE = WebtoolConstants.get("expect.response");
	private static final String STR_HOST_REQUIRED_TRANSMIT = WebtoolConstants.get("host.is.required.to");

	private Transmitter transmitter;
	private JTextField hostField;
	private JTextField portField;
	private JTextField nameField;
	private JCheckBox expectResponse;
	private JLabel warning;
    private JLabel nameLabel;
    private JLabel hostLabel;
    private JLabel portLabel;
    private DisableableTitledBorder clientBorder;
    
	public TransmitterPanel(Transmitter transmitter) {
		super(transmitter, false, "transmit.htm");

		this.transmitter = transmitter;

		// gridx and gridy of -1 are GridBagConstraints.RELATIVE. Labels get weightx 0 and fields
		// get weightx 1, so the fields take any spare width.
		c.anchor = c.NORTHWEST;
		c.gridx = -1;
		c.gridy = -1;
		c.fill = c.HORIZONTAL;
		c.weightx = 0.0;
		nameLabel = new JLabel(STR_NAME);
		add(nameLabel, false);
		nameField = new JTextField(transmitter.getName());
		// Insertions and removals call textChanged(). changedUpdate is left empty because
		// plain-text documents fire it only for attribute changes.
		nameField
				.getDocument()
				.addDocumentListener(
						new DocumentListener() {
							public void changedUpdate(DocumentEvent e) {
							}

							public void insertUpdate(DocumentEvent e) {
								textChanged();
							}

							public void removeUpdate(DocumentEvent e) {
								textChanged();
							}
						});
		ClipboardUtil.addMenu(nameField);
		c.weightx = 1.0;
		add(nameField, true);
		c.weightx = 0.0;
		portLabel = new JLabel(STR_PORT);
		add(portLabel, false);

		// only digits, control and unassigned (special) key characters are accepted
		portField = new JTextField() {
			// Keys whose character is in any other category never reach the superclass, so letters
			// and punctuation are not typed. UNASSIGNED lets through keys such as arrows, which
			// carry KeyEvent.CHAR_UNDEFINED.
			protected void processKeyEvent(KeyEvent event) {
				switch (Character.getType(event.getKeyChar())) {
				case Character.UNASSIGNED:
				case Character.DECIMAL_DIGIT_NUMBER:
				case Character.CONTROL:
					super.processKeyEvent(event);
				default:
				}
			}
		};
		portField.setText(Integer.toString(transmitter.getPort()));
		ClipboardUtil.addMenu(portField);
		c.weightx = 1.0;
		add(portField, true);

		JPanel clientPanel = new JPanel(new BorderLayout(10, 5));
		// The titled border is kept in a field so that setEnabled can grey its title along with
		// the controls.
		clientBorder = new DisableableTitledBorder(null, STR_CLIENT, TitledBorder.LEFT, TitledBorder.TOP);
		clientPanel.setBorder(new CompoundBorder(clientBorder, new EmptyBorder(2, 5, 5, 5)));

		hostLabel = new JLabel(STR_HOST);
		clientPanel.add(hostLabel, BorderLayout.WEST);
		hostField = new JTextField(transmitter.getHost(), 20);
		ClipboardUtil.addMenu(hostField);
		clientPanel.add(hostField, BorderLayout.CENTER);
		// Every kind of change to the host document, including attribute changes, refreshes the
		// warning.
		hostField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent event) {
				updateWarning();
			}

			public void insertUpdate(DocumentEvent event) {
				updateWarning();
			}

			public void removeUpdate(DocumentEvent event) {
				updateWarning();
			}
		});

		expectResponse = new JCheckBox(STR_EXPECT_RESPONSE, transmitter.expectResponse());
		clientPanel.add(expectResponse, BorderLayout.SOUTH);
		c.weightx = 0.0;
		add(clientPanel, true);
		warning = new JLabel();
		add(warning, true);
		// Called once here so the warning matches the starting host before any edit.
		updateWarning();
	}

	/**
	 * The host is trimmed before it is stored. If the port text does not parse, for example when
	 * it is empty or exceeds int range, the exception is logged and port 0 is stored.
	 */
	public void apply() {
		super.apply();
		transmitter.setHost(hostField.getText().trim());
		int port = 0;
		try {
			port = Integer.parseInt(portField.getText());
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
		transmitter.setPort(port);
		transmitter.expectResponse(expectResponse.isSelected());
	}

	protected void updateWarning() {
		// When there is no warning, the label gets a single space instead of empty text, so it
		// never holds an empty string.
		warning.setText(hasHost() ? " " : STR_HOST_REQUIRED_TRANSMIT);
	}

	protected boolean hasHost() {
		// Only non-whitespace counts, so a host of "   " is treated as missing.
		if (hostField.getText().trim().length() > 0) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {
		App.loggingExceptions = true;

		// The anonymous subclass hooks the dialog so that closing it ends the JVM, since this
		// panel runs alone from main.
		TransmitterPanel panel = new TransmitterPanel(new Transmitter()) {
			public ControlDialog getControlDialog(JFrame frame) {
				ControlDialog dialog = super.getControlDialog(frame);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent event) {
						System.exit(0);
					}
				});
				return dialog;
			}
		};
		panel.showDialog();
	}

	public String getName() {
		// nameField is still null while the superclass constructor runs, so a getName call made
		// then returns null.
		if (nameField != null) {
			return nameField.getText();
		}
		return null;
	}

	public void setName(String name) {
		nameField.setText(name);
	}

    /**
     * Enables or disables every label, field and the client border title together with the panel
     * itself.
     */
    public void setEnabled (boolean enabled) {
        super.setEnabled (enabled);
        nameField.setEnabled (enabled);
        portField.setEnabled (enabled);
        hostField.setEnabled (enabled);
        expectResponse.setEnabled (enabled);
        warning.setEnabled (enabled);
        nameLabel.setEnabled (enabled);
        hostLabel.setEnabled (enabled);
        portLabel.setEnabled (enabled);
        clientBorder.setEnabled (this, enabled);
    }
}
