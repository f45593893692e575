/*
 * Shows registry errors to the user in a modal Swing error dialog, with title and message text
 * looked up by key.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.util.StringUtil;

import javax.swing.JOptionPane;

import webtool.app.WebtoolConstants;

public class SwingRegistryErrorListener extends RegistryErrorListener {

	public SwingRegistryErrorListener() {
		super(SWING_ERROR);
	}
		
	public void errorAlert(String error) {
		String message = WebtoolConstants.get("registry.error");
		// The detail is appended only when it has content; otherwise the base message appears
		// alone, with no trailing colon.
		if (StringUtil.hasContent(error)) {
			message += ": " + error;
		}
		JOptionPane.showMessageDialog(App.getAppConsole(),
									  message,
									  WebtoolConstants.get("error"),
									  JOptionPane.ERROR_MESSAGE);
	}

}
