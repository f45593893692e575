package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <html> element (HTMLHtmlElement of the W3C DOM): its attributes as
 * properties.
 */
public class HtmlTag extends ECMATag
{
    public HtmlTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "version", "version", "");
    }
}
