/*
 * The sheet holds one rules array, published as both rules and cssRules, plus fixed href, disabled
 * and type values. Scripts reach addRule and removeRule through getBuiltin. It hands out function
 * objects cached on the interpreter and shared by every sheet, and each call picks its sheet from
 * thisObject. Rules are kept at consecutive indexes: adding shifts later rules up and removing
 * moves them down.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * A style sheet of document.styleSheets: its rules (rules, cssRules), href and disabled, and the
 * functions addRule(selector, style[, index]) and removeRule(index) of Internet Explorer.
 */
public class ECMAStyleSheet extends ECMAObject
{
    /**
     * The single array behind both rules and cssRules, changed in place, so a change shows under
     * either name.
     */
    private final ECMAArray rules;

    public ECMAStyleSheet(ECMAInterpreter interpreter) throws EcmaScriptException
    {
        super(interpreter);
        rules = new ECMAArray(interpreter);
        putProperty("rules", rules, "rules".hashCode());
        putProperty("cssRules", rules, "cssRules".hashCode());
        putProperty("href", new ESString(""), "href".hashCode());
        putProperty("disabled", ESBoolean.makeBoolean(false), "disabled".hashCode());
        putProperty("type", new ESString("text/css"), "type".hashCode());
    }

    /**
     * Adds a rule at an index (at the end for a negative or too large one).
     *
     * @return the index of the new rule
     */
    public int addRule(String selector, String style, int index) throws EcmaScriptException
    {
        int length = ECMAUtil.getArrayLength(rules);
        // For 3 rules, an index of 5 or -1 becomes 3, so the rule is appended.
        if (index < 0 || index > length)
            index = length;
        // Copying from the end down keeps each rule from being overwritten before it moves. For 3
        // rules and index 1: slot 3 takes 2, then slot 2 takes 1, and the new rule goes into slot
        // 1.
        for (int i = length; i > index; i--)
            rules.putProperty(i, rules.getProperty(i - 1));
        rules.putProperty(index, new ECMARule((ECMAInterpreter) evaluator, selector, style));
        return index;
    }

    /**
     * Removes the rule at an index.
     */
    public void removeRule(int index) throws EcmaScriptException
    {
        int length = ECMAUtil.getArrayLength(rules);
        // An index outside the rules is ignored without error.
        if (index < 0 || index >= length)
            return;
        // removeElement matches by identity and moves the later rules down one place.
        ECMAUtil.removeElement(rules, rules.getProperty(index));
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (name.equals("addRule"))
        {
            // Made once per interpreter, then reused by every style sheet.
            if (interpreter.addRule == null)
                interpreter.addRule = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 2)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        // A call on something other than a sheet, or with fewer than two
                        // arguments, adds nothing and returns undefined.
                        if (!(thisObject instanceof ECMAStyleSheet) || arguments.length < 2)
                            return ESUndefined.theUndefined;
                        // With no third argument, -1 makes addRule append.
                        int index = (arguments.length > 2) ? arguments[2].toInt32() : -1;
                        return new ESNumber(((ECMAStyleSheet) thisObject).addRule(arguments[0].toString(), arguments[1].toString(), index));
                    }
                };
            return interpreter.addRule;
        }
        if (name.equals("removeRule"))
        {
            if (interpreter.removeRule == null)
                interpreter.removeRule = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (thisObject instanceof ECMAStyleSheet)
                            ((ECMAStyleSheet) thisObject).removeRule((arguments.length > 0) ? arguments[0].toInt32() : 0);
                        return ESUndefined.theUndefined;
                    }
                };
            return interpreter.removeRule;
        }
        return super.getBuiltin(name);
    }
}
