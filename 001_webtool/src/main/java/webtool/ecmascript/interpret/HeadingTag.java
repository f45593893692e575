package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <h1> to <h6> element (HTMLHeadingElement of the W3C DOM): its attributes as
 * properties.
 */
public class HeadingTag extends ECMATag
{
    public HeadingTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
    }
}
