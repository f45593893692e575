package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <head> element (HTMLHeadElement of the W3C DOM): its attributes as
 * properties.
 */
public class HeadTag extends ECMATag
{
    public HeadTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "profile", "profile", "");
    }
}
