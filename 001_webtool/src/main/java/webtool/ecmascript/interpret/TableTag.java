package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <table> element (HTMLTableElement of the W3C DOM): its attributes as
 * properties, its rows and its bodies (rows, tBodies); caption, tHead and tFoot are set while
 * the page loads.
 */
public class TableTag extends ECMATag
{
    /** The rows, in document order. */
    private final ECMAArray rows;
    /** The tBodies, in document order. */
    private final ECMAArray tBodies;

    public TableTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        ECMAUtil.putStringProperty(this, tag, "bgcolor", "bgColor", "");
        ECMAUtil.putStringProperty(this, tag, "border", "border", "");
        ECMAUtil.putStringProperty(this, tag, "cellpadding", "cellPadding", "");
        ECMAUtil.putStringProperty(this, tag, "cellspacing", "cellSpacing", "");
        ECMAUtil.putStringProperty(this, tag, "frame", "frame", "");
        ECMAUtil.putStringProperty(this, tag, "rules", "rules", "");
        ECMAUtil.putStringProperty(this, tag, "summary", "summary", "");
        ECMAUtil.putStringProperty(this, tag, "width", "width", "");
        rows = new ECMAArray(evaluator);
        tBodies = new ECMAArray(evaluator);
        putProperty("rows", rows, "rows".hashCode());
        putProperty("tBodies", tBodies, "tBodies".hashCode());
    }

    /**
     * Adds a row of the table.
     *
     * @return the row's index among all rows of the table
     */
    public int addRow(TableRowTag row) throws EcmaScriptException
    {
        int index = ECMAUtil.getArrayLength(rows);
        rows.putProperty(index, row);
        return index;
    }

    /**
     * Adds a body (tbody) of the table.
     */
    public void addBody(TableSectionTag body) throws EcmaScriptException
    {
        tBodies.putProperty(ECMAUtil.getArrayLength(tBodies), body);
    }

    /**
     * @return the body added last, or null
     */
    public TableSectionTag getLastBody() throws EcmaScriptException
    {
        int length = ECMAUtil.getArrayLength(tBodies);
        if (length == 0)
            return null;
        FESI.Data.ESValue last = tBodies.getProperty(length - 1);
        return (last instanceof TableSectionTag) ? (TableSectionTag) last : null;
    }

    /**
     * @return true when the section is one of the table's bodies
     */
    public boolean containsBody(TableSectionTag body) throws EcmaScriptException
    {
        int length = ECMAUtil.getArrayLength(tBodies);
        for (int i = 0; i < length; i++)
            if (tBodies.getProperty(i) == body)
                return true;
        return false;
    }
}
