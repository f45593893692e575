package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <base> element (HTMLBaseElement of the W3C DOM): its attributes as
 * properties.
 */
public class BaseTag extends ECMATag
{
    public BaseTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "href", "href", "");
        ECMAUtil.putStringProperty(this, tag, "target", "target", "");
    }
}
