/*
 * Builds the script object for a td or th cell by copying the cell's HTML attributes into
 * properties right after the base element is constructed. Each helper call reads one lowercase
 * attribute from the tag and stores it under its DOM property name.
 */
package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <td> or <th> element (HTMLTableCellElement of the W3C DOM): its
 * attributes as properties; cellIndex is set while the page loads.
 */
public class TableCellTag extends ECMATag
{
    public TableCellTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "abbr", "abbr", "");
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "axis", "axis", "");
        ECMAUtil.putStringProperty(this, tag, "bgcolor", "bgColor", "");
        // The char attribute becomes the property ch, and charoff becomes chOff, following the DOM
        // names rather than the attribute names.
        ECMAUtil.putStringProperty(this, tag, "char", "ch", "");
        ECMAUtil.putStringProperty(this, tag, "charoff", "chOff", "");
        // colSpan and rowSpan go through the number helper and noWrap through the boolean helper.
        // The others are strings given an empty default.
        ECMAUtil.putNumberProperty(this, tag, "colspan", "colSpan");
        ECMAUtil.putStringProperty(this, tag, "headers", "headers", "");
        ECMAUtil.putStringProperty(this, tag, "height", "height", "");
        ECMAUtil.putBooleanProperty(this, tag, "nowrap", "noWrap");
        ECMAUtil.putNumberProperty(this, tag, "rowspan", "rowSpan");
        ECMAUtil.putStringProperty(this, tag, "scope", "scope", "");
        ECMAUtil.putStringProperty(this, tag, "valign", "vAlign", "");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
    }
}
