package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <param> element (HTMLParamElement of the W3C DOM): its attributes as
 * properties.
 */
public class ParamTag extends ECMATag
{
    public ParamTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        ECMAUtil.putStringProperty(this, tag, "value", "value", "");
        ECMAUtil.putStringProperty(this, tag, "valuetype", "valueType", "");
    }
}
