/*
 * A DOM NodeList, filled at construction by copying the elements into the array. Later changes to
 * the source collection are not seen. Each element must be an ESValue, or the cast fails. item is
 * added as a hidden property.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Collection;

/**
 * A DOM NodeList: an array of nodes with the item(index) function.
 */
public class ECMANodeList extends ECMAArray
{
    private static final String NL_ITEM = "item";

    public ECMANodeList(ECMAInterpreter evaluator, Collection elements) throws EcmaScriptException
    {
        super(evaluator);
        for (Object element : elements)
            addElement((ESValue) element);
        putHiddenProperty(NL_ITEM, new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, NL_ITEM, 1)
        {
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                if (arguments.length < 1)
                    return ESNull.theNull;
                int index = arguments[0].toInt32();
                // The bounds check uses the array's current size. For example, item(3) on three
                // nodes gives null.
                if (index < 0 || index >= size())
                    return ESNull.theNull;
                return ECMANodeList.this.getProperty(index);
            }
        });
    }
}
