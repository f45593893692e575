/*
 * Builds the script object for an object tag by copying its attributes onto it as properties at
 * construction. The form passed in by the caller is stored as the form property, or null when the
 * element belongs to no form.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <object> element (HTMLObjectElement of the W3C DOM): its attributes as
 * properties, and the form it belongs to.
 */
public class ObjectTag extends ECMATag
{
    public ObjectTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "code", "code", "");
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "archive", "archive", "");
        // border, height and width are stored as strings, while hspace and vspace are stored as
        // numbers.
        ECMAUtil.putStringProperty(this, tag, "border", "border", "");
        ECMAUtil.putStringProperty(this, tag, "codebase", "codeBase", "");
        ECMAUtil.putStringProperty(this, tag, "codetype", "codeType", "");
        ECMAUtil.putStringProperty(this, tag, "data", "data", "");
        ECMAUtil.putBooleanProperty(this, tag, "declare", "declare");
        ECMAUtil.putStringProperty(this, tag, "height", "height", "");
        ECMAUtil.putNumberProperty(this, tag, "hspace", "hspace");
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "standby", "standby", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        ECMAUtil.putStringProperty(this, tag, "usemap", "useMap", "");
        ECMAUtil.putNumberProperty(this, tag, "vspace", "vspace");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
        // The cast to ESValue gives both branches of the conditional one type. ESNull.theNull is
        // what scripts see as null.
        putProperty("form", (form != null) ? (FESI.Data.ESValue) form : ESNull.theNull, "form".hashCode());
    }
}
