package webtool.test;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the wait times of browser tests: how long a request may take, and the pause after a
 * user action, in milliseconds. Optionally the settings can be taken from the parent suite.
 */
public class WaitTimeControl extends JPanel implements Applyable, Lockable {
	private static final long serialVersionUID = 1L;

	private static final String STR_REQUEST_WAIT_TIME = TestConstants.get("request.wait.time");
	private static final String STR_UI_WAIT_TIME = TestConstants.get("ui.wait.time");
	private static final String STR_INHERIT_SETTINGS = TestConstants.get("inherit.settings");

	private final transient WaitTime waitTime;
	private final JTextField requestField;
	private final JTextField uiField;
	private final JCheckBox inheritBox;

	/**
	 * @param waitTime the wait times edited
	 * @param requestWaitTime the request wait time shown at first
	 * @param uiWaitTime the UI wait time shown at first
	 * @param showInherit true to offer taking the settings from the parent suite
	 */
	public WaitTimeControl(WaitTime waitTime, int requestWaitTime, int uiWaitTime, boolean showInherit) {
		super(new GridBagLayout());
		this.waitTime = waitTime;
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;

		if (showInherit) {
			inheritBox = new JCheckBox(STR_INHERIT_SETTINGS, waitTime.isInheritingSettings());
			c.gridwidth = 2;
			add(inheritBox, c);
			c.gridwidth = 1;
			c.gridy = 1;
			inheritBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		} else {
			inheritBox = null;
		}
		requestField = new JTextField(Integer.toString(requestWaitTime), 8);
		uiField = new JTextField(Integer.toString(uiWaitTime), 8);
		c.gridx = 0;
		add(new JLabel(STR_REQUEST_WAIT_TIME), c);
		c.gridx = 1;
		add(requestField, c);
		c.gridy = (showInherit ? 2 : 1);
		c.gridx = 0;
		add(new JLabel(STR_UI_WAIT_TIME), c);
		c.gridx = 1;
		add(uiField, c);
		updateEnabled();
	}

	private void updateEnabled() {
		boolean own = isEnabled() && (inheritBox == null || !inheritBox.isSelected());
		requestField.setEnabled(own);
		uiField.setEnabled(own);
	}

	/**
	 * Writes the times into the wait time; a field that holds no number (or a negative one)
	 * keeps the time it had.
	 */
	public void apply() {
		if (inheritBox != null) {
			waitTime.setInheritingSettings(inheritBox.isSelected());
		}
		waitTime.setRequestWaitTime(parse(requestField, waitTime.getRequestWaitTime()));
		waitTime.setUIWaitTime(parse(uiField, waitTime.getUIWaitTime()));
		requestField.setText(Integer.toString(waitTime.getRequestWaitTime()));
		uiField.setText(Integer.toString(waitTime.getUIWaitTime()));
	}

	private static int parse(JTextField field, int old) {
		try {
			int value = Integer.parseInt(field.getText().trim());
			return (value >= 0) ? value : old;
		} catch (NumberFormatException e) {
			return old;
		}
	}

	public void lock() {
		setEnabled(false);
	}

	public void unlock() {
		setEnabled(true);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (inheritBox != null) {
			inheritBox.setEnabled(enabled);
		}
		if (requestField != null) {
			updateEnabled();
		}
	}
}
