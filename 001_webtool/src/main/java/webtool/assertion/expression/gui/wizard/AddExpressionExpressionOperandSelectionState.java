/*
 * Wizard step in which operands are chosen for the expression held in an AddExpressionProperty; it
 * shows the operand selection panel inside a scroll pane and lets the wizard finish only once that
 * property has at least one operand.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.gui.wizard.WrapperContainer;

import javax.swing.JScrollPane;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.ExpressionWrapper;

public class AddExpressionExpressionOperandSelectionState extends WizardModelState {

	private static final String STR_NAME = AssertionConstants.get("choose.expression.operands");

	private AddExpressionProperty property;

	public AddExpressionExpressionOperandSelectionState(AddExpressionProperty property) {
		this.property = property;
	}

	@Override
	public boolean canFinish() {
		return !property.getOperands().isEmpty();
	}

	@Override
	public WizardContainer createContainer(WizardContainerFactory factory) {
		return new WrapperContainer(new JScrollPane(new AddExpressionExpressionOperandSelectionPanel(this)));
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

	public void addOperand(ExpressionWrapper operand) {
		property.addOperand(operand);
	}

	public String getExpressionName() {
		return property.getName();
	}

	/**
	 * These helpers cast the wizard model to AddExpressionWizardModel, so this state only works
	 * inside that model.
	 */
	protected void updateSummary() {
		((AddExpressionWizardModel) getWizardModel()).updateSummaryState();
	}

	protected boolean isModifyMode() {
		return ((AddExpressionWizardModel) getWizardModel()).isModifyMode();
	}

	/**
	 * The old name is the name the edited expression had when modify started; the panel uses it to
	 * cut its candidate list.
	 */
	protected String getOldName() {
		return property.getOldName();
	}

	public String getHelpContextId() {
		return null;
	}
}
