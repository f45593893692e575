package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <img> element (HTMLImageElement of the W3C DOM), and of an image
 * button of a form: its attributes as properties.
 */
public class ImageTag extends ECMAFormElement
{
    public ImageTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, form, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "alt", "alt", "");
        ECMAUtil.putStringProperty(this, tag, "border", "border", "");
        ECMAUtil.putStringProperty(this, tag, "height", "height", "");
        ECMAUtil.putNumberProperty(this, tag, "hspace", "hspace");
        ECMAUtil.putBooleanProperty(this, tag, "ismap", "isMap");
        ECMAUtil.putStringProperty(this, tag, "longdesc", "longDesc", "");
        ECMAUtil.putStringProperty(this, tag, "src", "src", "");
        ECMAUtil.putStringProperty(this, tag, "usemap", "useMap", "");
        ECMAUtil.putNumberProperty(this, tag, "vspace", "vspace");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
    }
}
