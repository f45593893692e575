package webtool.wizard;

import com.ellelia.util.AppLogger;

import java.util.Enumeration;

import webtool.app.WebtoolConstants;

import wizard.expr.NullExprException;
import wizard.expr.op.Variable;
import wizard.rule.NumberComponent;
import wizard.rule.SetReferenceException;
import wizard.rule.SetReferenceReader;

/**
 * Superclass for all Wizard clients that parse number elements
 */
public abstract class NumberClient extends ParentClient 
{
    /**
     * Suffix that toString strips, so 5.0 prints as "5" and -3.0 as "-3", while 2.5 and 1.0E10 are
     * left unchanged.
     */
    private static final String DOT_ZERO = ".0";
    private static final String SHOULD_NEVER_GET_HERE = 
        WebtoolConstants.get("should.never.get.here");

    protected NumberComponent component;

    /**
     * Stays null unless the expression has set references, and accept only resolves references
     * when it is set.
     */
    protected SetReferenceResolver resolver;

    /**
     * Constructs a new <code>NumberClient</code>. If there are any set
     * references, it creates a resolver for them.
     * 
     * @param component
     *            the model
     * @param creator
     *            manufactures the necessary <code>ChildRuleClient</code>s
     */
    public NumberClient(NumberComponent component, RuleCreator creator)
    {
        super(component, creator);
        if (component != null)
        {
            this.component = component;
            if (SetReferenceReader.hasSetReferences(
                component.getExpression()))
            {
                resolver = new SetReferenceResolver("", this);
            }
        }

        // This runs even when component is null, and in that case this.component stays null.
        initializeEnforcers(component, this, creator);
    }
    

    /**
     * Get the value that this NumberClient is evaluated against.
     * @param o The page or other entity being evaluated by this Client.
     * @return The value for the page or other entity being evaluated.
     * @throws InterruptedException since we may be doing page IO.
     */
    public abstract Double getValue(Object o) throws InterruptedException;
    
    
    /**
     * Convert a Double value to a String.
     * @param d The double value.
     * @return The string value.
     */
    public static String toString(Double d)
    {
        // Double.toString() always returns X.0 for a value of X with
        // no decimal information which is not very aesthetic. Therefore,
        // we will truncate any such occurrence to an integer.
        String ret = d.toString();
        if (ret.endsWith(DOT_ZERO))
        {
            // Drop the two characters of DOT_ZERO, so "12.0" becomes "12".
            ret = ret.substring(0, ret.length() - 2);
        }
        return ret;
        
    }
    

    /**
     * Returns whether the subtree specified by the node description matched 
     * this element as well as one or more of its descendants. If there are no 
     * matching triggers, an unevaluated expression is returned as false unless
     * edited by a set reference as the component's no matching triggers 
     * attribute is always set to &lt;No value&gt;. This method is intended for 
     * use in the case where the triggers of this entity are being tested from 
     * the trigger cell of a decision table, so everything under and including 
     * this element is brand new.
     * 
     * @param node
     *            the description of the subtree to be tested against this 
     *            component
     * @return whether or not the tree matched
     * @throws InterruptedException 
     *      if the test is stopped by the user of the optimization
     */
    public boolean acceptIgnoringTriggers(Object node) 
        throws InterruptedException
    {
        Double value = getValue(node);
        boolean thisFired = accept(value);
        // A non-firing element returns false at once unless a set client exists; with one, the
        // check continues with thisFired false.
        if (!thisFired && this.setClient == null)
        {
            return false;
        }

        NumberNodeProvider provider = null;
        // A null value passes a null provider to the superclass.
        if (value != null) 
        {
            provider = new NumberNodeProvider(value, node);
        }
        return super.acceptIgnoringTriggers(provider, thisFired);
    }


    /**
     * Returns whether this element fires for the specified Double value. This 
     * method sets $$ and then evaluates the expression tree.
     * 
     * @param dValue
     *            the value to be tested against this component,
     *            <code>null</code> if the value of the trigger is
     *            "&lt;No value&gt;" (or when the trigger of a subexpression 
     *            returns no value)
     */
    public boolean accept(Double dValue) 
    {
        // A non-empty expression with a value is evaluated, and an empty expression with a null
        // value matches. An empty expression with a value, or a non-empty one with null, does not
        // match.
        if (!component.getExpr().isEmpty() && (dValue != null))
        {
            if (dValue != null && dValue.isNaN())
            {
                // NaN never reaches evaluation: it fires only an expression whose text is exactly
                // "NoValue".
                return (component.getExpr().toString().equals("NoValue"));
            }
            
            // deduce the set $$
            String dollarName = new String(new char[]{ '$', '$'});
            // Every variable named $$ receives the tested value, so all occurrences see the same
            // number.
            Enumeration variables = component.getVariables();
            while (variables.hasMoreElements())
            {
                Variable next = (Variable)variables.nextElement();
                if (next.getName().equals(dollarName))
                {
                    next.setValue(dValue);
                }
            }
            
            // replace set references (before evaluating!)
            if (resolver != null)
            {
                // This must follow the $$ assignment and precede evaluation, so the expression
                // sees the resolved set values.
                resolveSetReferences();
            }
            
            // evaluate
            boolean value = false;
            try
            {
                // An expression with no value counts as not firing. Any non-zero result fires,
                // e.g. 2.0 or -1.0, while 0.0 does not.
                value = component.getExpr().hasValue() && 
                    component.getExpr().getValue() != 0.0;
            } 
            catch (NullExprException nee)
            {
                // This is only logged, and the method then returns false.
                AppLogger.firewall(SHOULD_NEVER_GET_HERE + " " + nee.getMessage());
            }

            return value;
        } 
        
        else if (component.getExpr().isEmpty() && dValue == null)
        {
            return true;
        } 
        
        else
        {
            return false;
        }
    }


    /**
     * Returns whether this number element evaluates to true for the specified
     * Integer trigger.
     * 
     * @param iValue
     *            trigger to be tested by this component
     * @return whether this element evaluates to true for the specified Integer
     */
    public boolean accept(Integer iValue) {
        // iValue must not be null; 7 is tested as 7.0.
        Double dValue = new Double(iValue.intValue());
        return accept(dValue);
    }

    
    /**
     * Replaces the set references, if possible, in the model with the stored
     * values in the set(s) that the resolver believes are referenced.
     */
    protected void resolveSetReferences()
    {
        Enumeration vars = component.getVariables();
        
        int count = 0;
        while (vars.hasMoreElements())
        {
            count++;
            Variable currentVar = (Variable)vars.nextElement();
            
            // Names starting with "$", such as $$, are left to accept; all others are looked up as
            // set references.
            if (!currentVar.getName().startsWith("$"))
            {
                // get the value stored in this set that was set by the user
                resolver.reInit(currentVar.getName());
                String sValue = null;
                try
                {
                    sValue = resolver.resolve();
                } 
                catch (SetReferenceException sre)
                {
                    AppLogger.logException(sre);
                }
                
                // try to replace
                if (sValue != null)
                {
                    // On a resolver error, or a non-numeric string such as "abc", the variable
                    // keeps its previous value.
                    try
                    {
                        currentVar.setValue(Double.valueOf(sValue));
                    }
                    catch (NumberFormatException nfe)
                    {
                        AppLogger.logException(nfe);
                    }
                }
            }
        }
    }
}
