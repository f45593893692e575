/*
 * Implements writeln by joining the arguments exactly as write does and appending a newline before
 * writing into a document.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * document.writeln(text, ...): as document.write, followed by a line break.
 */
public class Writeln extends BuiltinFunctionObject
{
    /**
     * Fallback target for calls whose receiver is not a document.
     */
    private final ECMADocument document;

    public Writeln(ECMAInterpreter evaluator, ECMADocument document)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "writeln", 1);
        this.document = document;
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMADocument target = (thisObject instanceof ECMADocument) ? (ECMADocument) thisObject : document;
        // When neither the receiver nor the stored document is a document, nothing is written and
        // undefined is returned.
        if (target != null)
            target.write(Write.join(arguments) + "\n");
        return ESUndefined.theUndefined;
    }
}
