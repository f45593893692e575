/*
 * Builds a wizard page that collects a registry URL, username and password through a
 * preferences-backed form taken from the shared state. Each key release in the form's fields
 * notifies listeners, the state among them, so readiness is re-checked while the user types. apply
 * copies the trimmed field values into the state. The button runs apply, stores the state as
 * default preferences, then confirms with a dialog.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.gui.URLWithAuthenticationPanel;
import webtool.test.TestConstants;

public class CreateFromRegistryAuthPanel extends WizardPanel implements ActionListener {
	
	private static final String NL_DIALOG_ICON = "FileConfig-lg";
	private static final String NL_BUTTON_ICON = "FileConfig";
	
	private RegistrySourceURLState state;
	private URLWithAuthenticationPanel panel;
	private JButton defaultButton;
		
	public CreateFromRegistryAuthPanel(RegistrySourceURLState state) {
		super(new GridBagLayout());
		
		this.state = state;
		
		// Registry errors reported by the state are routed to a Swing listener.
		this.state.addErrorListener(new SwingRegistryErrorListener());
		
		addChangeListener(state);
		
		panel = state.getPreferencesBasedPanel();
		// Notifies once with the values the form was preloaded with, before any typing can trigger
		// a notification.
		alertListeners();
		panel.addFieldKeyListener(new FieldKeyListener());
		
		defaultButton = new JButton(TestConstants.get("set.as.default.preferences"));
		defaultButton.addActionListener(this);
		defaultButton.setToolTipText(TestConstants.get("save.preferences.tooltip"));
		defaultButton.setIcon(App.getApp().getIcon(NL_BUTTON_ICON));
		defaultButton.setIconTextGap(8);
		
		GridBagLayout bag = (GridBagLayout) getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		// The form row stretches horizontally only, so the filler alone takes the spare height.
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		// Three rows: the form at row 0, the unstretched button at row 1, and an empty filler at
		// row 2 that absorbs the leftover space and keeps the content at the top.
		int row = 0;
		SwingUtil.addComponent(this, panel, bag, c, row, 0, 1, 1);
		row++;
		c.weightx = 0.0;
		c.weighty = c.weightx;
		c.fill = GridBagConstraints.NONE;
		SwingUtil.addComponent(this, defaultButton, bag, c, row, 0, 1, 1);
		row++;
		c.weightx = 1.0;
		c.weighty = c.weightx;
		c.fill = GridBagConstraints.BOTH;
		SwingUtil.addComponent(this, new JPanel(), bag, c, row, 0, 1, 1);
		
		setEnabled(true);
	}
	
	/**
	 * Disabling a Swing container does not disable its children, so the form and the button are
	 * switched explicitly.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		panel.setEnabled(enabled);
		defaultButton.setEnabled(enabled);
	}
	
	public void alertListeners() {
		alertListeners(true);
	}
	
	private class FieldKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}
		
		public void keyReleased(KeyEvent e) {
			alertListeners();
		}
		
		public void keyTyped(KeyEvent e) {
		}
	}
	
	/**
	 * Trims every value; the form's getters must return non-null strings or this throws.
	 */
	public void apply() {
		state.setUrl(panel.getUrl().trim());
		state.setUsername(panel.getUsername().trim());
		state.setPassword(panel.getPassword().trim());
	}
	
	public void actionPerformed(ActionEvent e) {
		// apply runs first so the saved preferences hold the current field contents rather than
		// older state values.
		apply();
		state.setIntoPreferences();
		JOptionPane.showMessageDialog(
				this,
				TestConstants.get("save.preferences.message"),
				TestConstants.get("preferences.saved"),
				JOptionPane.INFORMATION_MESSAGE,
				App.getApp().getIcon(NL_DIALOG_ICON));
	}
}
