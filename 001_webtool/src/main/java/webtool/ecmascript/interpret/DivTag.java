package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <div> element (HTMLDivElement of the W3C DOM): its attributes as
 * properties.
 */
public class DivTag extends ECMATag
{
    public DivTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
    }
}
