package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <meta> element (HTMLMetaElement of the W3C DOM): its attributes as
 * properties.
 */
public class MetaTag extends ECMATag
{
    public MetaTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "content", "content", "");
        ECMAUtil.putStringProperty(this, tag, "http-equiv", "httpEquiv", "");
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "scheme", "scheme", "");
    }
}
