package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <col> or <colgroup> element (HTMLTableColElement of the W3C DOM): its attributes as
 * properties.
 */
public class TableColTag extends ECMATag
{
    public TableColTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "char", "ch", "");
        ECMAUtil.putStringProperty(this, tag, "charoff", "chOff", "");
        ECMAUtil.putNumberProperty(this, tag, "span", "span");
        ECMAUtil.putStringProperty(this, tag, "valign", "vAlign", "");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
    }
}
