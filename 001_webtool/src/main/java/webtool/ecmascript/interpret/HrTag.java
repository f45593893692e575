package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <hr> element (HTMLHRElement of the W3C DOM): its attributes as
 * properties.
 */
public class HrTag extends ECMATag
{
    public HrTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putBooleanProperty(this, tag, "noshade", "noShade");
        ECMAUtil.putStringProperty(this, tag, "size", "size", "");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
    }
}
