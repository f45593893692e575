package webtool.test;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.tool.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * The configuration panel of a tool test: the test's name and whether it is enabled, above the
 * control of the test's tool.
 */
public class ToolTestControl extends JPanel implements Applyable, Lockable {
	private static final long serialVersionUID = 1L;

	private static final String STR_NAME = WebtoolConstants.get("name");
	private static final String STR_ENABLE = WebtoolConstants.get("enable");

	private final transient ToolTest toolTest;
	private final JTextField nameField;
	private final JCheckBox enabledBox;
	private final Component toolControl;

	public ToolTestControl(ToolTest toolTest) {
		super(new BorderLayout());
		this.toolTest = toolTest;

		JPanel header = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		header.add(new JLabel(STR_NAME), c);
		nameField = new JTextField(toolTest.getName());
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		header.add(nameField, c);
		enabledBox = new JCheckBox(STR_ENABLE, toolTest.isEnabled());
		c.gridx = 2;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		header.add(enabledBox, c);
		add(header, BorderLayout.NORTH);

		Tool tool = toolTest.getTool();
		toolControl = (tool != null) ? tool.createControl() : null;
		if (toolControl != null) {
			add(toolControl, BorderLayout.CENTER);
		}
	}

	/**
	 * @return the test this panel configures
	 */
	public ToolTest getToolTest() {
		return toolTest;
	}

	public void apply() {
		String name = nameField.getText().trim();
		if (name.length() > 0) {
			toolTest.setName(name);
		} else {
			nameField.setText(toolTest.getName());
		}
		toolTest.setEnabled(enabledBox.isSelected());
		if (toolControl instanceof Applyable) {
			((Applyable) toolControl).apply();
		}
	}

	public void lock() {
		nameField.setEnabled(false);
		enabledBox.setEnabled(false);
		if (toolControl instanceof Lockable) {
			((Lockable) toolControl).lock();
		}
	}

	public void unlock() {
		nameField.setEnabled(true);
		enabledBox.setEnabled(true);
		if (toolControl instanceof Lockable) {
			((Lockable) toolControl).unlock();
		}
	}
}
