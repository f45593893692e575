/*
 * Shows two radio buttons in one group above an EditXPathPanel seeded with the context's XPath,
 * and enables that editor only while the manual-edit button is selected. Each button click first
 * raises a WizardChangeEvent to the listeners, including the XPathEditorState registered in the
 * constructor, and then updates the editor's enabled state. The group starts with the tree button
 * selected, so at most one button is selected and hasNext and canFinish never both return true.
 * The tree option leads to a next step, manual editing allows finishing, and apply writes the
 * editor's text back to the shared context.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.xml.EditXPathPanel;
import webtool.xml.XMLConstants;

/**
 * Panel to choose between using the partially constructed expression as is,
 * or tweaking the expression manually.
 *
 */
public class XPathEditorPanel extends WizardPanel
implements XPathEditorStateProvider {
	private static final String STR_SELECT_ELEMENT_FROM_TREE = XMLConstants.get("select.element.graphically.from.tree");
	private static final String STR_EDIT_XPATH_MANUALLY = XMLConstants.get("edit.xpath.manually");
	
	private JRadioButton xpathButton;
	
	private JRadioButton wizardButton;
	
	private EditXPathPanel xpathPanel;
	
	private AssertionWizardContext context;
	
	/**
	 * Constructor.
	 * @param state wizard state that provides the context and listens for changes
	 */
	public XPathEditorPanel(XPathEditorState state) {
		this.context = state.getContext();	
		// The state is registered as a listener here so that button clicks reach it through
		// notifyListeners.
		addChangeListener(state);
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Horizontal fill, REMAINDER width and weight 1 give each component its own row, stretched
		// across the full width.
		c.weightx =1;
		c.insets = new Insets(5,5,5,5);
		
		ButtonGroup group = new ButtonGroup();
		
		wizardButton = new JRadioButton(STR_SELECT_ELEMENT_FROM_TREE
				, true);
		wizardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyListeners(e);
				togglePanelEnabled();
			}
		});
		group.add(wizardButton);
		
		bag.setConstraints(wizardButton, c);
		add(wizardButton);
		
		xpathButton = new JRadioButton(STR_EDIT_XPATH_MANUALLY);
		xpathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyListeners(e);
				togglePanelEnabled();
			}
		});
		group.add(xpathButton);
		bag.setConstraints(xpathButton, c);
		add(xpathButton);
		
		xpathPanel = new EditXPathPanel(context.getXPath());
		
		// This must run after xpathPanel is created, because togglePanelEnabled dereferences it.
		togglePanelEnabled();
				
		// Only the editor gets BOTH fill and vertical weight, so it takes up the spare height
		// below the two buttons.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		bag.setConstraints(xpathPanel, c);
		add(xpathPanel);
	}
	
	private void notifyListeners(ActionEvent e) {
		alertListeners(new WizardChangeEvent(e));
	}
	
	private void togglePanelEnabled() {
		xpathPanel.setEnabled(xpathButton.isSelected());
	}
	
	public boolean hasNext() {
		return wizardButton.isSelected();
	}

	public boolean canFinish() {
		return xpathButton.isSelected();
	}

	/**
	 * Stores the edited XPath in the wizard context.
	 */
	public void apply() {
		// Copies the editor's text even when the tree option is selected; unedited, that text is
		// the context's own XPath.
		context.setXPath(xpathPanel.getXPath());
	}
}
