package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <optgroup> element (HTMLOptGroupElement of the W3C DOM): its attributes as
 * properties.
 */
public class OptGroupTag extends ECMATag
{
    public OptGroupTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "label", "label", "");
        ECMAUtil.putBooleanProperty(this, tag, "disabled", "disabled");
    }
}
