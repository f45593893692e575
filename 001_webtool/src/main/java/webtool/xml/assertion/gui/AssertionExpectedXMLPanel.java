/*
 * Shows the expected XML message in an ExpectedXMLPanel above a check box that decides whether
 * that message is saved. Edits stay in the widgets until apply writes both the message panel and
 * the check box state back to the ExpectedXMLMessage.
 */
package webtool.xml.assertion.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.xml.ExpectedXMLMessage;
import webtool.xml.ExpectedXMLPanel;

/**
 * This provides a gui for the expected xml message presented in a message
 * viewer.
 *  
 */
public class AssertionExpectedXMLPanel extends JPanel {
	/**
	 * The label is built by inserting the expected XML text into the compound save string.
	 */
	private static final String STR_SAVE_EXPECTED_XML = WebtoolConstants.get(
			"save.compound", WebtoolConstants.get("expected.xml"));

	private ExpectedXMLMessage message;

	private ExpectedXMLPanel messagePanel;

	private JCheckBox saveExpectedXMLBox;

	public AssertionExpectedXMLPanel(ExpectedXMLMessage message,
			Branch parentBranch) {
		this.message = message;
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		messagePanel = new ExpectedXMLPanel(message, parentBranch);
		// The message panel fills both directions, takes all extra space and ends its row.
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(messagePanel, c);
		add(messagePanel);
		// The check box starts from the message's current save setting.
		saveExpectedXMLBox = new JCheckBox(STR_SAVE_EXPECTED_XML, message
				.getSaveExpectedMessage());
		// The same constraints object is reused with fill and vertical weight reset. The check box
		// keeps its natural size, sits left-aligned and takes a row of its own, since gridwidth is
		// still REMAINDER.
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		bag.setConstraints(saveExpectedXMLBox, c);
		add(saveExpectedXMLBox);
	}

	/**
	 * Updates the ExpectedXML for this panel.
	 */
	public void apply() {
		messagePanel.apply();
		message.setSaveExpectedMessage(saveExpectedXMLBox.isSelected());
	}

	/**
	 * Also enable / disables the check box.
	 */
	public void setEnabled(boolean enabled) {
		// Only the two child components change state here; super.setEnabled is not called.
		messagePanel.setEnabled(enabled);
		saveExpectedXMLBox.setEnabled(enabled);
	}
}
