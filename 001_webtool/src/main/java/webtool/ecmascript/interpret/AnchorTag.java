package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <a> element (HTMLAnchorElement of the W3C DOM): its attributes as
 * properties; href and its parts are set by ECMALink.setLink.
 */
public class AnchorTag extends ECMATag
{
    public AnchorTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "accesskey", "accessKey", "");
        ECMAUtil.putStringProperty(this, tag, "charset", "charset", "");
        ECMAUtil.putStringProperty(this, tag, "coords", "coords", "");
        ECMAUtil.putStringProperty(this, tag, "hreflang", "hreflang", "");
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "rel", "rel", "");
        ECMAUtil.putStringProperty(this, tag, "rev", "rev", "");
        ECMAUtil.putStringProperty(this, tag, "shape", "shape", "");
        ECMAUtil.putNumberProperty(this, tag, "tabindex", "tabIndex");
        ECMAUtil.putStringProperty(this, tag, "target", "target", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
    }
}
