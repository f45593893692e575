package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <tr> element (HTMLTableRowElement of the W3C DOM): its attributes as
 * properties, and its cells.
 */
public class TableRowTag extends ECMATag
{
    /** The cells, in document order. */
    private final ECMAArray cells;

    public TableRowTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "bgcolor", "bgColor", "");
        ECMAUtil.putStringProperty(this, tag, "char", "ch", "");
        ECMAUtil.putStringProperty(this, tag, "charoff", "chOff", "");
        ECMAUtil.putStringProperty(this, tag, "valign", "vAlign", "");
        cells = new ECMAArray(evaluator);
        putProperty("cells", cells, "cells".hashCode());
    }

    /**
     * Adds a cell of the row.
     *
     * @return the cell's index in the row
     */
    public int add(TableCellTag cell) throws EcmaScriptException
    {
        int index = ECMAUtil.getArrayLength(cells);
        cells.putProperty(index, cell);
        return index;
    }
}
