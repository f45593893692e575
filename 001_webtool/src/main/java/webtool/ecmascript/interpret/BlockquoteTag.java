package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <blockquote> element (HTMLQuoteElement of the W3C DOM): its attributes as
 * properties.
 */
public class BlockquoteTag extends ECMATag
{
    public BlockquoteTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "cite", "cite", "");
    }
}
