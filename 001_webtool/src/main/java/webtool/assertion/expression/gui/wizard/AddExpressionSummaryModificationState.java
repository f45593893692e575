/*
 * Final step of the expression wizard: finishing is always allowed here, and the step has no next
 * state. It builds the summary panel inside a scroll pane and passes operand reads and writes
 * through to the shared property. Other steps call updateSummaryControl, which reaches the panel's
 * stateChanged through alertListeners.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.gui.wizard.WrapperContainer;

import java.util.Vector;

import javax.swing.JScrollPane;

import webtool.assertion.AssertionConstants;

public class AddExpressionSummaryModificationState extends WizardModelState 
{
	private static final String STR_NAME = AssertionConstants.get( "summary.and.modification" );
	
    private AddExpressionProperty property;
    
    public AddExpressionSummaryModificationState( AddExpressionProperty property )
    {
		this.property = property;
	}
	
	public boolean canFinish()
	{
		return true;
	}
	
	public WizardContainer createContainer( WizardContainerFactory factory )
	{
		return new WrapperContainer( new JScrollPane( new AddExpressionSummaryModificationPanel( this ) ) );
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
		return false;
	}
	
	public Vector getOperands()
	{
	    return property.getOperands();
	}
	
	public void setOperands( Vector operands )
	{
	    // A null argument becomes an empty Vector, so the property and the summary table never
	    // hold null operands.
	    if ( operands == null )
	    {
	        operands = new Vector();
	    }
	    property.setOperands( operands );
	}
	
	public String getExpressionAsString()
	{
	    // The text is built from a freshly created ExpressionWrapper, so it always matches the
	    // property's current name, operator and operands.
	    return property.getExpression().getShortExpressionAsString();
	}
	
	public void updateSummaryControl()
	{
	    alertListeners();
	}
	
	public String getHelpContextId()
	{
		return null;
	}
}
