package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <body> element (HTMLBodyElement of the W3C DOM): its attributes as
 * properties.
 */
public class BodyTag extends ECMATag
{
    public BodyTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "alink", "aLink", "");
        ECMAUtil.putStringProperty(this, tag, "background", "background", "");
        ECMAUtil.putStringProperty(this, tag, "bgcolor", "bgColor", "");
        ECMAUtil.putStringProperty(this, tag, "link", "link", "");
        ECMAUtil.putStringProperty(this, tag, "text", "text", "");
        ECMAUtil.putStringProperty(this, tag, "vlink", "vLink", "");
    }
}
