package webtool.policy.gui;

import com.ellelia.gui.ResultWindow;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Result window that hosts a PolicyConfigurationControl and registers itself with it. Its title is
 * the policy configuration label, a dash and the configuration's name. Closing asks the control to
 * prompt for saving, and the window offers no text or written output.
 */
public class PolicyConfigurationWindow extends ResultWindow {

	private static final String STR_POLICY_CONFIG = WebtoolConstants.get("policy.configuration"); //$NON-NLS-1$

	private PolicyConfigurationControl viewer;

	public PolicyConfigurationWindow(PolicyConfigurationControl viewer) {
		super(""); //$NON-NLS-1$
		this.viewer = viewer;
		updateName();
		viewer.setResultWindow(this);
	}
	
	public JComponent getComponent() {
		return viewer;
	}

	public BaseLocation getPolicyBaseLocation() {
		return viewer.getPolicyConfiguration().getBaseLocation();
	}
	
	public String getText() {
		return null;
	}

	public void write(Writer out) throws IOException {
		// do nothing
	}
	
	public boolean isReadyToClose() {
		return viewer.promptToSave();
	}

	public void updateName() {
		// Also called by the control after each save, then asks the app console to refresh its
		// title.
		setName(new StringBuilder(String.valueOf(STR_POLICY_CONFIG)).append(" - ").append(viewer.getPolicyConfiguration().getName()).toString()); //$NON-NLS-1$
		WebtoolApp.getAppConsole().updateTitle();
	}
}
