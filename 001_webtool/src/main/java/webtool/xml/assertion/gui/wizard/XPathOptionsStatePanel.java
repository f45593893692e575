/*
 * Builds a wizard step that lets the user decide, for each indexed element in the context's XPath,
 * whether to keep only that element or to match all its siblings. The constructor splits the XPath
 * into chunks. It adds one titled radio panel per indexed chunk and records that panel's "all
 * siblings" button in buttons, in chunk order. apply walks the same chunk list, pairing the n-th
 * indexed chunk with the n-th button, and writes the rebuilt XPath back to the context.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.xml.XMLConstants;
import webtool.xml.assertion.gui.AssertionXPathUtil;

/**
 * Panel to choose amongst listed XPath element alternatives.
 *
 */
public class XPathOptionsStatePanel extends WizardPanel {
	private static final String STR_DESCRIPTION = XMLConstants.get("xpath.options.state.description2");
	
	private JTextArea descriptionArea;
	
	private AssertionWizardContext context;
	
	private GridBagLayout bag;

	/**
	 * Shared by the constructor and createButtons. The settings made before the loop (full-row
	 * width, horizontal fill) apply to every option panel.
	 */
	private GridBagConstraints c;

	/**
	 * Holds only the "all siblings" buttons, one per indexed chunk, in the order the chunks
	 * appear.
	 */
	private Vector buttons;

	private List<String> elements;

	/**
	 * Constructor.
	 * 
	 * @param context wizard settings
	 */
	public XPathOptionsStatePanel(AssertionWizardContext context) {
		this.context = context;

		bag = new GridBagLayout();
		c = new GridBagConstraints();
		setLayout(bag);
		
		c.insets = new Insets(10,0,0,0);
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		descriptionArea = new JTextArea(STR_DESCRIPTION);
		descriptionArea.setEditable(false);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setLineWrap(true);
		descriptionArea.setOpaque(false);
		descriptionArea.setFont((new JLabel()).getFont().deriveFont(Font.PLAIN));
		bag.setConstraints(descriptionArea, c);
		add(descriptionArea);
		
		String xpath = context.getXPath();

		elements = AssertionXPathUtil.getElementChunks(xpath);
		
		buttons = new Vector();
		// Grows chunk by chunk, so each call to createButtons gets the path leading up to that
		// chunk for the panel title.
		StringBuilder xpathPrefix = new StringBuilder();
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			String chunk = (String) it.next();
			
			if (AssertionXPathUtil.hasIndex(chunk)) {
				createButtons(xpathPrefix.toString(), chunk);
			}
			
			AssertionXPathUtil.addChunk(xpathPrefix, chunk);
		}
		
		Component glue = Box.createVerticalGlue();
		
		// Changed only after all option panels are added, so they keep horizontal fill. The glue
		// takes the spare height and keeps the panels at the top.
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1;
		bag.setConstraints(glue, c);
		add(glue);
	}

	private void createButtons(String xpathPrefix, String chunk) {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.PAGE_AXIS);
		panel.setLayout(layout);
		panel.setBorder(
				BorderFactory.createTitledBorder(
						AssertionXPathUtil.getTitleStr(xpathPrefix, chunk)));
		
		ButtonGroup group = new ButtonGroup();
		
		// Selected by default, so apply leaves the index in place unless the user chooses all
		// siblings.
		JRadioButton singleButton = new JRadioButton(
				AssertionXPathUtil.getSingleOnlyStr(chunk)
				, true);
		group.add(singleButton);
		panel.add(singleButton);
		
		JRadioButton allButton = new JRadioButton(
				AssertionXPathUtil.getAllSiblingStr(chunk));
		buttons.add(allButton);
		group.add(allButton);
		panel.add(allButton);

		bag.setConstraints(panel, c);
		add(panel);
	}
	
	/**
	 * Stores the XPath in the wizard context, dropping the index of every
	 * element for which all siblings were chosen.
	 */
	public void apply() {
		StringBuilder xpath = new StringBuilder();
		int ctr = 0;
		for (String chunk : elements) {
			if (AssertionXPathUtil.hasIndex(chunk)) {
				if (((JRadioButton) buttons.elementAt(ctr)).isSelected()) {
					// Drops everything from the last '[', which removes the index: "book[2]" becomes
					// "book".
					chunk = chunk.substring(0, chunk.lastIndexOf('['));
				}
				// Advances only for indexed chunks, which keeps it in step with the order in which
				// the constructor added buttons.
				ctr++;
			}
			
			AssertionXPathUtil.addChunk(xpath, chunk);
		}
		
		context.setXPath(xpath.toString());
	}
}
