/*
 * Builds the script object of an <iframe> tag. After the ECMATag base constructor runs, the frame
 * attributes plus align, height and width are copied to properties under their camel-case DOM
 * names. Then the window shown in the iframe is linked; the caller passes it in, and it may be
 * null.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <iframe> element (HTMLIFrameElement of the W3C DOM): its attributes as
 * properties, and the window it shows (contentWindow, contentDocument).
 */
public class IFrameTag extends ECMATag
{
    public IFrameTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag, ECMAWindow window)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "frameborder", "frameBorder", "");
        ECMAUtil.putStringProperty(this, tag, "longdesc", "longDesc", "");
        ECMAUtil.putStringProperty(this, tag, "marginheight", "marginHeight", "");
        ECMAUtil.putStringProperty(this, tag, "marginwidth", "marginWidth", "");
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "scrolling", "scrolling", "");
        ECMAUtil.putStringProperty(this, tag, "src", "src", "");
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "height", "height", "");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
        // contentWindow is always set, and is null when there is no window.
        putProperty("contentWindow", (window != null) ? (FESI.Data.ESValue) window : ESNull.theNull, "contentWindow".hashCode());
        // contentDocument is set only when the window exists and has a document; otherwise this
        // constructor leaves it unset.
        if (window != null && window.getDocument() != null)
            putProperty("contentDocument", window.getDocument(), "contentDocument".hashCode());
    }
}
