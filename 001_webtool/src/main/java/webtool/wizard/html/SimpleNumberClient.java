package webtool.wizard.html;

import com.ellelia.util.AppLogger;

import java.util.Enumeration;

import webtool.app.WebtoolConstants;
import webtool.wizard.NumberNodeProvider;
import webtool.wizard.RuleCreator;
import webtool.wizard.SetReferenceResolver;

import wizard.expr.NullExprException;
import wizard.expr.op.Variable;
import wizard.rule.NumberComponent;
import wizard.rule.SetReferenceException;
import wizard.rule.SetReferenceReader;

/**
 * Checks a node's numeric value against the component's expression, with $$ bound to that value.
 */
public abstract class SimpleNumberClient extends SimplePropertyClient {
	/** Suffix stripped from whole numbers. */
        private static final String NL_0 = ".0"; //$NON-NLS-1$

    	private static final String STR_SHOULD_NEVER_GET = WebtoolConstants.get("should.never.get.here");   //$NON-NLS-1$

	protected NumberComponent component;
	protected SetReferenceResolver resolver;

    
	/**
	 * Creates a new <code>SimpleNumberClient</code> for the given 
	 * number component and rule creator.
	 * 
	 * @param component The number component to check.
	 * @param creator The rule creator that is creating this number client.
	 */
	public SimpleNumberClient(NumberComponent component, RuleCreator creator){
		super(component, creator);
		// A null component leaves component and resolver null. A resolver is built only when the
		// expression uses set references.
		if (component != null){
			this.component = component;
			if (SetReferenceReader.hasSetReferences(component.getExpression())){
				resolver = new SetReferenceResolver("", this); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Gets the value for a given node.
	 * 
	 * @param node The node to get a number for.
	 * @return The number value of the node. 
	 * @throws InterruptedException
	 */
	public abstract Double getValue(Object node) throws InterruptedException;

    /**
     * Converts a <code>Double</code> object to a <code>String</code>.
     * @param d The <code>Double</code> to convert.
     * @return The string value of the double.
     */

	public static String toString(Double d){
		// Whole numbers drop ".0": 3.0 gives "3", while 2.5 stays "2.5".
		String ret = d.toString();
		if (ret.endsWith(NL_0)){
			ret = ret.substring(0, ret.length() - 2);
		}
		return ret;
	}
	
	/**
	 * Checks whether the given node meets this client's
	 * requirements, ignoring all<>any triggers.
	 * 
	 * @param node The node to check.
	 * @return <code>true</code> if the node meets this client's requirements.
	 * @throws InterruptedException
	 */
	public boolean acceptIgnoringTriggers(Object node) throws InterruptedException {
	    // A value that fails is rejected here. A null value that passes reaches the parent
	    // dispatcher as a null provider.
	    Double value = getValue(node);
	    if (!accept(value)){
	    	return false;
	    }

	    NumberNodeProvider provider = null; 
	    if (value != null){
	    	provider = new NumberNodeProvider(value, node);
	    }
	    return parentDispatcher.acceptSimple(provider);	    
	}

	public boolean accept(Double dValue) {
	    // An empty expression matches only a null value, and a null value matches only an empty
	    // expression.
	    if (component.getExpr().isEmpty() || dValue == null){
	        if (component.getExpr().isEmpty() && dValue == null){
	            return true;
	        }else{
	            return false;
	        }
	    }else{
	        // NaN matches only an expression whose text is exactly "NoValue".
	        if (dValue != null && dValue.isNaN()){
	            return component.getExpr().toString().equals("NoValue");
	        }
	        
	        String NL_DDollar = "$$"; //$NON-NLS-1$
	        Variable next;
	    	    Enumeration variables = component.getVariables();
		        // Every variable named $$ is bound to the value before evaluation.
		        while (variables.hasMoreElements()){
		            next = (Variable)variables.nextElement(); 
		            if (next.getName().equals(NL_DDollar)){
		                next.setValue(dValue);
		            }
		        }
	        
	        if (resolver != null){
	            resolveSetReferences();
	        }

		    boolean value;
		    try{
		        // Passes only when the expression yields a value and that value is nonzero.
		        value = component.getExpr().hasValue() && (component.getExpr().getValue() != 0.0D);
		    }catch (NullExprException nee){
		    	AppLogger.firewall(STR_SHOULD_NEVER_GET + " " + nee.getMessage()); //$NON-NLS-1$
		        value = false;
		    }

	        return value;
	    }
	}
	
	public boolean accept(Integer iValue) {
		Double dValue = new Double(iValue.intValue());
		return accept(dValue);
	}
	
	protected void resolveSetReferences(){
        Enumeration vars = component.getVariables();

        int count = 0;
        
        while (vars.hasMoreElements()){
        	count += 1;

        	Variable currentVar = (Variable)vars.nextElement();

        	// Names starting with $ are not set references and keep their values.
        	if (currentVar.getName().startsWith("$"))  //$NON-NLS-1$
        		continue; // Skip standard variables.

        	resolver.reInit(currentVar.getName());
        	String s_value = null;
        	try{
        		s_value = resolver.resolve();
        	}catch (SetReferenceException sre){
        		AppLogger.logException(sre);
        	}
        	if (s_value == null)
        		continue; // Unresolved reference: keep the earlier value.
        	// A string that does not parse is logged, and the variable keeps its earlier value.
        	try{
        		currentVar.setValue( Double.valueOf( s_value ));
        	}catch (NumberFormatException nfe){
        		AppLogger.logException(nfe);
        	}
        }
	}
}
