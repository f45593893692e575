// Stand-in part: the Rhino view of a FESI function made in Java (see RhinoValues). Not a class
// of the original FESI; the stand-in's own helper.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Lets Rhino call a FunctionPrototype (callFunction) and use it with new (doConstruct).
 */
class ESFunctionScriptable extends ESScriptable implements Function
{
    ESFunctionScriptable(ESObject function)
    {
        super(function);
    }

    public String getClassName()
    {
        return "Function";
    }

    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException
    {
        FunctionPrototype f = (FunctionPrototype) object;
        ESValue t = RhinoValues.toES(thisObj, object.evaluator);
        ESObject self = t instanceof ESObject ? (ESObject) t : null;
        try {
            return RhinoValues.toRhino(f.callFunction(self, RhinoValues.toES(args, object.evaluator)), object.evaluator);
        } catch (EcmaScriptException e) {
            throw RhinoValues.toCatchableError(e);
        }
    }

    public Scriptable construct(Context cx, Scriptable scope, Object[] args) throws JavaScriptException
    {
        FunctionPrototype f = (FunctionPrototype) object;
        try {
            ESValue v = f.doConstruct(null, RhinoValues.toES(args, object.evaluator));
            Object r = RhinoValues.toRhino(v, object.evaluator);
            if (r instanceof Scriptable) {
                return (Scriptable) r;
            }
            return Context.toObject(r, object.evaluator.getTopScope());
        } catch (EcmaScriptException e) {
            throw RhinoValues.toCatchableError(e);
        }
    }
}
