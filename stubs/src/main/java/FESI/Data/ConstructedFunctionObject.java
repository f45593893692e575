// Stand-in: replaces FESI.Data.ConstructedFunctionObject of the FESI EcmaScript interpreter (no
// registry serves it). Written from the callers; the function is a Rhino function.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

/**
 * A function defined by a script.
 */
public class ConstructedFunctionObject extends FunctionPrototype
{
    ConstructedFunctionObject(Function function, Evaluator evaluator)
    {
        super(null, evaluator, null, 0);
        this.peer = function;
    }

    /** The declared name, or "anonymous". */
    public String getFunctionName()
    {
        String name = null;
        if (peer instanceof BaseFunction) {
            name = ((BaseFunction) peer).getFunctionName();
        }
        return name == null || name.length() == 0 ? "anonymous" : name;
    }

    /** The number of declared parameters. */
    public int getLengthProperty()
    {
        if (peer instanceof BaseFunction) {
            Evaluator.enterContext(evaluator);
            try {
                return ((BaseFunction) peer).getLength();
            } finally {
                Evaluator.exitContext();
            }
        }
        try {
            return getProperty("length", "length".hashCode()).toInt32();
        } catch (EcmaScriptException e) {
            return 0;
        }
    }

    /** The number of declared parameters. */
    public int getArgCount()
    {
        return getLengthProperty();
    }

    /** The names of the declared parameters, read from the function's source. */
    public String[] getArguments()
    {
        String src = toString();
        int open = src.indexOf('(');
        int close = open < 0 ? -1 : src.indexOf(')', open);
        if (open < 0 || close < 0) {
            return new String[0];
        }
        String list = src.substring(open + 1, close).trim();
        if (list.length() == 0) {
            return new String[0];
        }
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        return RhinoValues.callPeer(this, thisObject, arguments);
    }

    public ESValue doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        return RhinoValues.constructPeer(this, arguments);
    }

    /** The source of the function. */
    public String toString()
    {
        Context cx = Evaluator.enterContext(evaluator);
        try {
            return cx.decompileFunction((Function) peer, 0).trim();
        } catch (RuntimeException e) {
            return "function " + getFunctionName() + "() {}";
        } finally {
            Evaluator.exitContext();
        }
    }
}
