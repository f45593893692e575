/*
 * Wizard step for choosing XPath operands. It builds its panel inside a scroll pane and passes
 * added operands through to the shared property. It reports that finishing is not possible while
 * the property has no operands, and through the model's canFinish this blocks finishing the whole
 * wizard. It reports a following step but returns null from getNext.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.gui.wizard.WrapperContainer;

import javax.swing.JScrollPane;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.XPathConstant;

public class AddExpressionXPathOperandSelectionState extends WizardModelState 
{
	private static final String STR_NAME = AssertionConstants.get( "choose.xpath.operands" );
	
	private AddExpressionProperty property;
	
	public AddExpressionXPathOperandSelectionState( AddExpressionProperty property )
	{
		this.property = property;
	}
	
	public boolean canFinish()
	{
	    // Returns false while the operand Vector is empty, so at least one operand must exist
	    // before the wizard can finish.
	    return !( this.property.getOperands().isEmpty() );
	}
	
	public WizardContainer createContainer( WizardContainerFactory factory )
	{
		return new WrapperContainer( new JScrollPane( new AddExpressionXPathOperandSelectionPanel( this ) ) );
	}
	
	public String getName()
	{
		return STR_NAME;
	}
	
	public WizardModelState getNext()
	{
		return null;
	}
	
	public boolean hasNext()
	{
		return true;
	}
	
	public void addOperand( XPathConstant operand )
	{
	    this.property.addOperand( operand );
	}
	
	/**
	 * Assumes the wizard model is an AddExpressionWizardModel; the cast fails otherwise.
	 */
	protected void updateSummary()
	{
		( (AddExpressionWizardModel)getWizardModel() ).updateSummaryState();
	}
	
	public String getHelpContextId()
	{
		return null;
	}
}
