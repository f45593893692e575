package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <area> element (HTMLAreaElement of the W3C DOM): its attributes as
 * properties; href and its parts are set by ECMALink.setLink.
 */
public class AreaTag extends ECMATag
{
    public AreaTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "accesskey", "accessKey", "");
        ECMAUtil.putStringProperty(this, tag, "alt", "alt", "");
        ECMAUtil.putStringProperty(this, tag, "coords", "coords", "");
        ECMAUtil.putBooleanProperty(this, tag, "nohref", "noHref");
        ECMAUtil.putStringProperty(this, tag, "shape", "shape", "");
        ECMAUtil.putNumberProperty(this, tag, "tabindex", "tabIndex");
        ECMAUtil.putStringProperty(this, tag, "target", "target", "");
    }
}
