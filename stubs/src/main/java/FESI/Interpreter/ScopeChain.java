// Stand-in: replaces FESI.Interpreter.ScopeChain of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Interpreter;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * The objects in which a script looks names up, innermost first: this element, then the
 * previous (enclosing) chain. The global object is usually last.
 */
public class ScopeChain
{
    private final ESObject element;

    private final ScopeChain previousScope;

    public ScopeChain(ESObject element, ScopeChain previousScope)
    {
        this.element = element;
        this.previousScope = previousScope;
    }

    public ESObject getElement()
    {
        return element;
    }

    public ScopeChain previousScope()
    {
        return previousScope;
    }

    /** Calls the function named functionName found first along the chain. */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, int hash,
        ESValue[] arguments) throws EcmaScriptException
    {
        return element.doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
    }

    /** The value of a name: from the first element of the chain that has it, else undefined. */
    public ESValue getValue(String name, int hash) throws EcmaScriptException
    {
        for (ScopeChain sc = this; sc != null; sc = sc.previousScope) {
            if (sc.element.hasProperty(name, hash)) {
                return sc.element.getProperty(name, hash);
            }
        }
        return FESI.Data.ESUndefined.theUndefined;
    }
}
