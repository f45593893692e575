/*
 * A live list of a node's children that caches nothing. Each read of length, of a numeric index or
 * of item(index) walks the sibling chain from node.getFirstChild() along next. Indexes that are
 * out of range or cannot be parsed give null. Other names fall through to ECMAObject.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * The childNodes of a node: a live list, read from the node's children each time, with length,
 * indexes and item(index).
 */
public class ChildNodes extends ECMAObject
{
    private static final String NL_LENGTH = "length";
    private static final String NL_ITEM = "item";

    private final ECMANode node;

    public ChildNodes(ECMANode node)
    {
        super(node.getEvaluator());
        this.node = node;
    }

    /**
     * Walks the whole chain, so reading length takes time linear in the number of children and
     * reflects any change made since the last read.
     */
    private int count() throws EcmaScriptException
    {
        int n = 0;
        for (ECMANode c = node.getFirstChild(); c != null; c = c.next)
            n++;
        return n;
    }

    /**
     * Walks to the index-th child. A negative index, or one at or past the end, never matches and
     * gives null: with three children, index 3 returns null.
     */
    private ESValue at(int index) throws EcmaScriptException
    {
        int i = 0;
        for (ECMANode c = node.getFirstChild(); c != null; c = c.next, i++)
            if (i == index)
                return c;
        return ESNull.theNull;
    }

    /**
     * @return the child at the index that the first argument gives, or null
     */
    public ESValue item(ESValue[] arguments) throws EcmaScriptException
    {
        if (arguments.length < 1)
            return ESNull.theNull;
        // toInt32 converts the argument, so item("1") and item(1.7) both reach the second child.
        return at(arguments[0].toInt32());
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals(NL_LENGTH))
            return new ESNumber(count());
        // Only names beginning with a digit are treated as indexes. A name such as "1a", or one
        // too large for an int, fails parsing and returns null without consulting
        // super.getDerived.
        if (name.length() > 0 && Character.isDigit(name.charAt(0)))
        {
            try
            {
                return at(Integer.parseInt(name));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return super.getDerived(name);
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        if (name.equals(NL_ITEM))
        {
            // A new function object is made on each lookup. It calls item on this list, whatever
            // receiver the script calls it with.
            return new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, NL_ITEM, 1)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    return item(arguments);
                }
            };
        }
        return super.getBuiltin(name);
    }
}
