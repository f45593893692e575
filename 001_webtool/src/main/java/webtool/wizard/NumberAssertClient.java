package webtool.wizard;

import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;

import wizard.expr.NullExprException;
import wizard.rule.NumberAssertComponent;

/**
 * A implementation of a Number client for an Assert components.
 */
public class NumberAssertClient extends NumberClient {

    private static final String NL_NUMBER_ASSERT_CLIENT;
    private static final String STR_SHOULD_NEVER_GET;

    static {

        NL_NUMBER_ASSERT_CLIENT = "NumberAssertClient";
        STR_SHOULD_NEVER_GET = WebtoolConstants.get("should.never.get.here");

   }


public NumberAssertClient(NumberAssertComponent comp, RuleCreator rc){
    super(comp, rc);
}

/**
 * Override superclass method to do nothing and return 0.  Since this
 * client is never going to be gotten from or displayed, nothing's needed
 * here.
 */
@Override
public Double getValue(Object node){
    // The value is always 0, whatever node is passed.
    return new Double(0.0);
}


/**
 * Accepts when there is no expression; otherwise accepts only if the
 * expression has a nonzero value.
 */
@Override
public boolean acceptIgnoringTriggers(Object node){
    // A missing or empty expression accepts every node.
    if ((component.getExpression() == null)
         || component.getExpression().equals("")) {
        return true;
    } else {
        // References are resolved before evaluation so the expression sees current values.
        if (resolver != null) resolveSetReferences(); //just in case

        boolean value;

        try {
            // The expression must have a value and that value must be nonzero. For example, 0.5
            // accepts and 0.0 rejects.
            value = component.getExpr().hasValue() 
                    && component.getExpr().getValue() != 0.0;
        } catch (NullExprException nee) {
            AppLogger.firewall(STR_SHOULD_NEVER_GET + " " + nee.getMessage());

            // An expression that cannot be evaluated rejects the node after being logged.
            value = false;
        }

        return value;
    }
}

/**
 * Debug print.
 */
@Override
public void print() { 
    String nlName = NL_NUMBER_ASSERT_CLIENT;

    System.out.println(nlName);
}

}
