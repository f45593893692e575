package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <li> element (HTMLLIElement of the W3C DOM): its attributes as
 * properties.
 */
public class LiTag extends ECMATag
{
    public LiTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        ECMAUtil.putNumberProperty(this, tag, "value", "value");
    }
}
