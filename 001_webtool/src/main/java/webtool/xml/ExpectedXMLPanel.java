/*
 * Swing panel that shows a title label above an editor for an expected XML message. When the
 * message content is the empty string, construction fills it from the surrounding branch through
 * ExpectedXMLUtil and records on the message whether that content was estimated. If it was, a
 * warning label sits on the first row beside the title. apply and setEnabled pass straight through
 * to the editor and labels.
 */
package webtool.xml;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.traffic.Message;
import webtool.traffic.MessageControl;

public class ExpectedXMLPanel extends JPanel {

	private static final String STR_EXPECTED_XML = WebtoolConstants.get("expected.xml");
    private MessageControl  messageControl;
    private JLabel          expectedXMLLabel;
    private ExpectedXMLWarningLabel warningLabel;

	public ExpectedXMLPanel(ExpectedXMLMessage expectedXML, Branch branch) {
		super(new GridBagLayout());
		Message message = expectedXML.getMessage();
		boolean estimated = false;
		/** Set the layout constraints. **/
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0,0,0,0);
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		// Only estimate contents when the message is empty.
		if(StringUtil.equals(message.getStringContent(), "")) {
			estimated = ExpectedXMLUtil.setContents(message, branch);
		}
		expectedXML.setIsEstimated(estimated);
		// Set before the control is built, so the control shows the tree view only.
		message.setShowTreeOnly(true);
		messageControl = new MessageControl(message, 0);
		expectedXMLLabel = new JLabel(STR_EXPECTED_XML);	
		add(expectedXMLLabel, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// From here on each component ends its row, so the message control on the second row spans
		// the full width and takes the spare space.
		c.weightx = 1.0;
		if(estimated) {	
			// Only the warning label is indented; the shared Insets object is reset afterwards so
			// the message control gets no left inset.
			c.insets.left = 10;
			warningLabel = new ExpectedXMLWarningLabel(this);
			add(warningLabel, c);
			c.insets.left = 0;
		}
		c.gridy++;
		c.weighty = 1.0;
		add(messageControl, c);
	}
	public void apply() {
		messageControl.apply();
	}
	public void setEnabled(boolean enabled) {
		expectedXMLLabel.setEnabled(enabled);
		messageControl.setEnabled(enabled);
		// warningLabel exists only when the contents were estimated.
		if(warningLabel != null)
			warningLabel.setEnabled(enabled);
	}
}
