/*
 * Builds the script object for a layer or ilayer tag by copying its attributes onto it as
 * properties at construction. Name, visibility, colors, background and src are stored as strings
 * with an empty default, and position, size and stacking order are stored as numbers.
 */
package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <layer> or <ilayer> element of Netscape 4 (document.layers): its
 * attributes as properties.
 */
public class LayerTag extends ECMATag
{
    public LayerTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        // Each helper call takes the attribute name as written in the tag first, then the property
        // name that scripts see.
        ECMAUtil.putNumberProperty(this, tag, "left", "left");
        ECMAUtil.putNumberProperty(this, tag, "top", "top");
        ECMAUtil.putNumberProperty(this, tag, "width", "width");
        ECMAUtil.putNumberProperty(this, tag, "height", "height");
        ECMAUtil.putStringProperty(this, tag, "visibility", "visibility", "");
        ECMAUtil.putStringProperty(this, tag, "bgcolor", "bgColor", "");
        ECMAUtil.putStringProperty(this, tag, "background", "background", "");
        ECMAUtil.putStringProperty(this, tag, "src", "src", "");
        // The hyphenated attribute z-index is given to scripts under the name zIndex.
        ECMAUtil.putNumberProperty(this, tag, "z-index", "zIndex");
    }
}
