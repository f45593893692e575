/*
 * Builds a Swing editor for one assertion as a vertical stack: a name field, a titled panel
 * supplied by the subclass, an optional titled element panel, and trailing glue. Edits to the name
 * are written straight into the assertion. When the parent branch is an
 * ApplyableConfigurationPanel, its tree is refreshed so it shows the new name. The control keeps
 * no name of its own, since getName and setName read and write the assertion. Subclasses supply
 * the panels through createAssertionPanel and, optionally, createElementPanel, and both run during
 * construction.
 */
package webtool.assertion.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NamedObjectControl;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JPanel;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;

public abstract class AssertionControl extends NamedObjectControl implements Applyable, Branch, NameChangeListener {

	private static final String STR_CONFIGURATION = AssertionConstants.get("configuration");

	private static final String STR_NAME = AssertionConstants.get("name");

	private static final String STR_SELECTED_ELEMENT = AssertionConstants.get("selected.element");

	private static final String NL_SPACE = " ";

	protected Assertion assertion;

	protected Branch parentBranch;

	private TextFieldPanel nameField;

	private DisableableTitledBorder titleBorder;

	private DisableableTitledBorder elementBorder;

	private JPanel elementPanel;

	private JPanel assertionPanel;

	public AssertionControl(Assertion assertion, Branch parentBranch) {
		this.assertion = assertion;
		this.parentBranch = parentBranch;

		// init calls the subclass factory methods here, before any subclass constructor body runs,
		// so overrides may rely only on assertion and parentBranch.
		init();
	}

	private void init() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(bag);

		c.insets.top = 5;
		c.insets.bottom = 5;
		c.insets.left = 5;
		c.insets.right = 5;

		c.weightx = 1.0;
		// REMAINDER puts each added component on its own row, and weightx with HORIZONTAL fill
		// stretches every row to the full width.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Assertion Name
		nameField = new TextFieldPanel(STR_NAME, assertion.getName());
		nameField.addTextFieldListener(this);
		addNameChangeListener(this);
		bag.setConstraints(nameField, c);
		add(nameField);

		// Assertion Configuration
		titleBorder = new DisableableTitledBorder(new StringBuilder(String.valueOf(assertion.getTypeName())).append(NL_SPACE)
				.append(STR_CONFIGURATION).toString());
		assertionPanel = createAssertionPanel();
		assertionPanel.setBorder(titleBorder);
		bag.setConstraints(assertionPanel, c);
		add(assertionPanel);

		// Element Configuration
		elementBorder = new DisableableTitledBorder(STR_SELECTED_ELEMENT);
		elementPanel = createElementPanel();
		// createElementPanel returns null unless overridden, and in that case the element section
		// is left out entirely.
		if (elementPanel != null) {
			elementPanel.setBorder(elementBorder);
			bag.setConstraints(elementPanel, c);
			add(elementPanel);
		}

		Component glue = Box.createGlue();
		// The glue takes all spare vertical space (weighty 1 with BOTH fill), keeping the panels
		// packed at the top.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		bag.setConstraints(glue, c);
		add(glue);
	}

	public void setEnabled(boolean enbl) {
		super.setEnabled(enbl);
		nameField.setEnabled(enbl);
		elementBorder.setEnabled(this, enbl);
		titleBorder.setEnabled(this, enbl);
		assertionPanel.setEnabled(enbl);
	}

	public final Branch getParentBranch() {
		return parentBranch;
	}

	/**
	 * Assigned as the name change listener for name control.
	 */
	public final void nameChanged(String newName) {
		// The text is read back from nameField rather than from newName, so the assertion takes
		// what the field currently shows.
		assertion.setName(nameField.getText());
		if (parentBranch instanceof ApplyableConfigurationPanel) {
			((ApplyableConfigurationPanel) parentBranch).refreshTree();
		}
	}

	public final String getName() {
		return assertion.getName();
	}

	public final void setName(String name) {
		assertion.setName(name);
	}

	public final NamedObject getNamedObject() {
		return assertion;
	}

	protected JPanel createElementPanel() {
		return null;
	}

	protected abstract JPanel createAssertionPanel();

}
