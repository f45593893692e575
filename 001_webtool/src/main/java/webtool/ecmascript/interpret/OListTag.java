package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <ol> element (HTMLOListElement of the W3C DOM): its attributes as
 * properties.
 */
public class OListTag extends ECMATag
{
    public OListTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putBooleanProperty(this, tag, "compact", "compact");
        ECMAUtil.putNumberProperty(this, tag, "start", "start");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
    }
}
