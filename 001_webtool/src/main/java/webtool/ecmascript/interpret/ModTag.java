package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <ins> or <del> element (HTMLModElement of the W3C DOM): its attributes as
 * properties.
 */
public class ModTag extends ECMATag
{
    public ModTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "cite", "cite", "");
        ECMAUtil.putStringProperty(this, tag, "datetime", "dateTime", "");
    }
}
