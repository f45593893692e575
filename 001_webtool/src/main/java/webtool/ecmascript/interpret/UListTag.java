package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <ul> element (HTMLUListElement of the W3C DOM): its attributes as
 * properties.
 */
public class UListTag extends ECMATag
{
    public UListTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putBooleanProperty(this, tag, "compact", "compact");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
    }
}
