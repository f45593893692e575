// Stand-in: replaces FESI.Data.FunctionCallBackObject of the customised FESI EcmaScript
// interpreter (no registry serves it). Written from the callers.
package FESI.Data;

/**
 * Told of each function a script declares (see Evaluator.setCallBack).
 */
public abstract class FunctionCallBackObject
{
    /**
     * Called once for each declared function.
     *
     * @param func the function
     * @param args the names of its parameters
     */
    public abstract void setFunction(ConstructedFunctionObject func, String[] args);
}
