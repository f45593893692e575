/*
 * Holds the values that the wizard steps build up for one expression: a name, an earlier name, an
 * operator code and a Vector of operands. The steps share one instance and change it in place.
 * getExpression turns the current values into a new ExpressionWrapper, using "exp" as the name
 * when the name is null or empty.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.util.StringUtil;

import java.util.Vector;

import webtool.assertion.expression.ExpressionWrapper;
import webtool.assertion.expression.OperatorConstants;
import webtool.assertion.expression.Term;

public class AddExpressionProperty implements OperatorConstants 
{
    private String name;
    
    private String oldName;
    
    private int operator = 0;
    
    private Vector operands = new Vector();
    
    public String getName() 
    {
        return name;
    }

    public void setName( String name ) 
    {
        this.name = name;
    }
    
    public String getOldName()
    {
        return this.oldName;
    }
    
    public void setOldName( String oldName )
    {
        this.oldName = oldName;
    }

    public int getOperator() 
    {
        return operator;
    }

    public void setOperator( int operator ) 
    {
        this.operator = operator;
    }

    public Vector getOperands() 
    {
        return operands;
    }

    public void setOperands( Vector operands ) 
    {
        this.operands = operands;
    }

    public void addOperand( Term operand )
    {
        operands.add( operand );
    }
    
    /**
     * Vector.remove(int) shifts later operands down by one and throws
     * ArrayIndexOutOfBoundsException for an index outside 0..size-1.
     */
    public void removeOperand( int index )
    {
        operands.remove( index );
    }
    
    public void removeOperand( String operand )
    {
        // Removes only the first element that equals the given value, and leaves the Vector
        // unchanged when nothing matches.
        operands.remove( operand );
    }
    
    public ExpressionWrapper getExpression()
    {
    	// Builds a fresh wrapper on each call, so the result reflects the name, operator and
    	// operands as they are at that moment.
    	return new ExpressionWrapper( StringUtil.hasContent( name ) ? name : "exp", operator, operands );
    }
}
