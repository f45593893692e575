/*
 * Drives a four-step wizard that either adds a new expression to a shared list or edits one
 * already in it, with every step reading and writing one AddExpressionProperty. The constructor
 * picks the mode once, and finish copies the property's name, operands and operator into the
 * wrapper. When an edit renames the expression, each wrapper in the list is asked to update
 * references from the old name. The model also acts as the NamedObjectProvider for its own
 * UniqueNameProvider, offering the list's wrappers through getNamedObjects.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.StepWizardModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.assertion.expression.ExpressionWrapper;
import webtool.assertion.xml.gui.XPathSelectionProvider;

///CLOVER:OFF
public class AddExpressionWizardModel extends StepWizardModel implements NamedObjectProvider 
{
    protected static final String NL_DEFAULT_NAME = "exp";
    
	public static final int ADD = 0;
	public static final int MODIFY = 1;
	
	private static final int HEIGHT = 630;
	private static final int WIDTH = 700;
	
	private XPathSelectionProvider panel;
	
	private AddExpressionProperty property;
	private List<ExpressionWrapper> expressions;
	private ExpressionWrapper expressionWrapper;
	private UniqueNameProvider unp;
	private boolean isModifyMode;
	
	public AddExpressionWizardModel( List<ExpressionWrapper> expressions, ExpressionWrapper expressionWrapper,XPathSelectionProvider panel, AddExpressionProperty property, int mode  )
	{
		this.expressions = expressions;
		this.panel = panel;
		this.property = property;
		this.expressionWrapper = expressionWrapper;
        this.unp = new UniqueNameProvider( this );
        // Modify mode is fixed here: a wrapper that already has a non-empty name counts as an
        // existing expression.
        this.isModifyMode = StringUtil.hasContent( expressionWrapper.getName() );

		init();
	}
	
	private void init()
	{
		Vector<WizardModelState> states = new Vector<WizardModelState>();
		
		// The order added sets the step order, and the summary state must stay last because
		// updateSummaryState reads lastElement.
		WizardModelState state = new AddExpressionNameOperatorSelectionState( property );
		states.add( state );
		
		state = new AddExpressionXPathOperandSelectionState( property );
		states.add( state );
	    
		state = new AddExpressionExpressionOperandSelectionState( property );
		states.add( state );
		
		state = new AddExpressionSummaryModificationState( property );
		states.add( state );
		
		initialize( states );
	}
	
	public void finish()
	{
	    String newName = null;
	    // A unique name is generated in add mode, when the entered name is blank, or when an edit
	    // changes the name. For example, editing "a" into "b" yields a unique name derived from
	    // "b", and a blank name falls back to "exp".
	    if( !this.isModifyMode || !StringUtil.hasContent( this.property.getName() ) || ( this.isModifyMode && nameChanged() ) )
	    {
	        newName = getUniqueName();
	        this.property.setName( newName );
	    }
	    // The old name and the rename flag must be read before setExpressionName overwrites the
	    // wrapper's name, or nameChanged would compare the new name with itself.
	    String oldName = this.expressionWrapper.getName();
	    boolean renamed = nameChanged();
	    this.expressionWrapper.setExpressionName( property.getName() );
		this.expressionWrapper.setOperands( property.getOperands() );
	    this.expressionWrapper.setOperator( property.getOperator() );
	    
	    if( this.isModifyMode  && renamed )
		{
	        Iterator<ExpressionWrapper> it = this.expressions.iterator();
        	while( it.hasNext() )
			{
        		ExpressionWrapper ew = it.next();
        		// renamed being true implies the first block ran, so newName here is the generated
        		// name rather than null.
        		ew.updateNames( oldName, newName );
			}
		}
	    
	    if( !this.isModifyMode )
	    {
	    	expressions.add( expressionWrapper );
	    }
	}
	
	/**
	 * Only modify mode can report a change; in add mode this is always false.
	 */
	private boolean nameChanged()
	{
	    boolean ret = false;
	    if( this.isModifyMode )
	    {
	        ret = !StringUtil.equals( this.expressionWrapper.getName(), this.property.getName() );
	    }
	    return ret;
	}
	
	public int getPreferredHeight()
	{
		return HEIGHT;
	}
	
	public int getPreferredWidth()
	{
		return WIDTH;
	}
	
	public XPathSelectionProvider getXPathSelectionProviderPanel()
	{
		return this.panel;
	}
	
	public List<ExpressionWrapper> getExpressions()
	{
		return expressions;
	}
	
	public boolean canFinish()
	{
        boolean ret = true;
        Iterator<?> states = this.wizardModelStates.iterator();
        while ( states.hasNext() )
        {
            // Finishing needs every state to agree, and &= still queries each remaining state
            // after one refuses.
            ret &= ( (WizardModelState)states.next() ).canFinish();
        }
        return ret;
	}
	
	public void updateSummaryState()
	{
		WizardModelState state = (WizardModelState)this.wizardModelStates.lastElement();
		if( state instanceof AddExpressionSummaryModificationState )
		{
			( (AddExpressionSummaryModificationState)state ).updateSummaryControl();
		}
		else
		{
			AppLogger.firewall( "Expected last element to be an AddVariableSummaryModifcationState!!" );
		}
	}

    public Iterator<ExpressionWrapper> getNamedObjects()
    {
        // Callers get an iterator over a fresh list, so removing through it leaves the expression
        // list unchanged.
        List<ExpressionWrapper> namedObj = new ArrayList<ExpressionWrapper>();
        Iterator<ExpressionWrapper> it = this.expressions.iterator();
        while( it.hasNext() )
        {
            ExpressionWrapper ew = it.next();
            namedObj.add( ew );
        }
        return namedObj.iterator();
    }
    
    private String getUniqueName()
    {
        return this.unp.getUniqueName( StringUtil.hasContent( this.property.getName() ) ? this.property.getName() : NL_DEFAULT_NAME, (NamedObject)null, "" );
    }
	
	public boolean isModifyMode()
	{
	    return this.isModifyMode;
	}

}
///CLOVER:ON
