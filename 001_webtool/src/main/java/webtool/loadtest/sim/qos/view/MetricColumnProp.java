package webtool.loadtest.sim.qos.view;

import com.ellelia.simulator.qos.MetricData;

/**
 * An column name and boolean form of describing if it's visible in the table.
 * 
 */

public class MetricColumnProp
{
    protected String columnName;
    protected boolean displayed;

    /**
     * Create a MetricColumnProp for a MetricData using <var> columnName </var>.
     */
    public MetricColumnProp(String columnName)
    {
        // Columns are displayed unless stated otherwise.
        this(columnName, true);
    }

    public MetricColumnProp(String columnName, boolean displayed)
    {
        this.columnName = columnName;
        this.displayed = displayed;
    }
    
    /**
     * Subclasses override this to supply the cell text; the base version gives an empty cell.
     */
    public String getTableEntry(MetricData metricData)
    {
        return "";
    }
    
    public String getColumnName()
    {
        return columnName;
    }
    
    public void setColumnName(String viewName)
    {
        columnName = viewName;
    }
    
    public boolean isDisplayed()
    {
        return displayed;
    }
    
    public void setDisplayed(boolean displayed)
    {
        this.displayed = displayed;
    }
}
