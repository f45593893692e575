/*
 * Builds the script object for a link tag at construction. Eight of its attributes become string
 * properties with an empty default, and disabled becomes a boolean property.
 */
package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <link> element (HTMLLinkElement of the W3C DOM): its attributes as
 * properties.
 */
public class LinkTag extends ECMATag
{
    public LinkTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "charset", "charset", "");
        ECMAUtil.putStringProperty(this, tag, "href", "href", "");
        ECMAUtil.putStringProperty(this, tag, "hreflang", "hreflang", "");
        ECMAUtil.putStringProperty(this, tag, "media", "media", "");
        ECMAUtil.putStringProperty(this, tag, "rel", "rel", "");
        ECMAUtil.putStringProperty(this, tag, "rev", "rev", "");
        ECMAUtil.putStringProperty(this, tag, "target", "target", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        // disabled is a flag attribute, so it goes through putBooleanProperty and takes no string
        // default.
        ECMAUtil.putBooleanProperty(this, tag, "disabled", "disabled");
    }
}
