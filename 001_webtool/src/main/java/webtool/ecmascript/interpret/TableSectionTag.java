package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <thead>, <tbody> or <tfoot> element (HTMLTableSectionElement of the
 * W3C DOM): its attributes as properties, and its rows.
 */
public class TableSectionTag extends ECMATag
{
    /** The rows, in document order. */
    private final ECMAArray rows;

    public TableSectionTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "char", "ch", "");
        ECMAUtil.putStringProperty(this, tag, "charoff", "chOff", "");
        ECMAUtil.putStringProperty(this, tag, "valign", "vAlign", "");
        rows = new ECMAArray(evaluator);
        putProperty("rows", rows, "rows".hashCode());
    }

    /**
     * Adds a row of the section.
     *
     * @return the row's index in the section
     */
    public int addRow(TableRowTag row) throws EcmaScriptException
    {
        int index = ECMAUtil.getArrayLength(rows);
        rows.putProperty(index, row);
        return index;
    }
}
