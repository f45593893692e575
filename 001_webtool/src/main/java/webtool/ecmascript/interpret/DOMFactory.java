package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * Makes the script objects of tags that the emulation has no class of its own for.
 */
public final class DOMFactory
{
    private DOMFactory()
    {
    }

    /**
     * @return a plain tag object for an element with an unknown name (a custom or namespaced
     *         element such as <ns:widget>), or null for markup that is no element (a name that
     *         does not start with a letter)
     */
    public static ECMATag createUnknown(ECMAInterpreter evaluator, ECMATag parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        String name = tag.getTag();
        if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
            return null;
        return new ECMATag(evaluator, parent, tag);
    }
}
