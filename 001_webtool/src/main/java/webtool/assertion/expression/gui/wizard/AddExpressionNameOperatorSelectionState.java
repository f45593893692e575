/*
 * Wizard step for the expression's name and operator, which reads and writes them directly on the
 * AddExpressionProperty it is given and shows them in AddExpressionNameOperatorSelectionPanel.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.AssertionConstants;

public class AddExpressionNameOperatorSelectionState extends WizardModelState {

	private static final String STR_NAME = AssertionConstants.get("select.name.and.operator");

	private AddExpressionProperty property;

	public AddExpressionNameOperatorSelectionState(AddExpressionProperty property) {
		this.property = property;
	}

	@Override
	public boolean canFinish() {
		return true;
	}

	@Override
	public WizardContainer createContainer(WizardContainerFactory factory) {
		return new AddExpressionNameOperatorSelectionPanel(this);
	}

	@Override
	public String getName() {
		return STR_NAME;
	}

	@Override
	public WizardModelState getNext() {
		return null;
	}

	@Override
	public boolean hasNext() {
		return true;
	}

	/**
	 * Returns the same value as getVarName; both read the property's name unchanged.
	 */
	public String getShortVarName() {
		return property.getName();
	}

	public String getVarName() {
		return property.getName();
	}

	public void setVarName(String name) {
		property.setName(name);
	}

	public int getOperator() {
		return property.getOperator();
	}

	public void setOperator(int operator) {
		property.setOperator(operator);
	}

	/**
	 * Relies on the wizard model being an AddExpressionWizardModel; any other model makes this
	 * cast fail.
	 */
	protected void updateSummary() {
		((AddExpressionWizardModel) getWizardModel()).updateSummaryState();
	}

	public String getHelpContextId() {
		return null;
	}
}
