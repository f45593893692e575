package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <style> element (HTMLStyleElement of the W3C DOM): its attributes as
 * properties.
 */
public class StyleTag extends ECMATag
{
    public StyleTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "media", "media", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        ECMAUtil.putBooleanProperty(this, tag, "disabled", "disabled");
    }
}
