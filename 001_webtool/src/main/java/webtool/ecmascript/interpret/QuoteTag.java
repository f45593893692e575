package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <q> element (HTMLQuoteElement of the W3C DOM): its attributes as
 * properties.
 */
public class QuoteTag extends ECMATag
{
    public QuoteTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "cite", "cite", "");
    }
}
