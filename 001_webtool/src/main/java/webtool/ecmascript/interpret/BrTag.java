package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <br> element (HTMLBRElement of the W3C DOM): its attributes as
 * properties.
 */
public class BrTag extends ECMATag
{
    public BrTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "clear", "clear", "");
    }
}
