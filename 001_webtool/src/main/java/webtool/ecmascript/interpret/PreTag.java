package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <pre> element (HTMLPreElement of the W3C DOM): its attributes as
 * properties.
 */
public class PreTag extends ECMATag
{
    public PreTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putNumberProperty(this, tag, "width", "width");
    }
}
