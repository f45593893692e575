/*
 * Shows a MetricGroup's nested groups and metrics as a read-only table, one row per group or
 * metric. Columns are defined by MetricColumnProp objects built once in initColumnProps: indented
 * name, description, and a status column that starts hidden. refresh builds the header from the
 * displayed props and walks the group tree depth-first, putting a group's row before its members.
 * It then replaces the whole model. showAll only flips the props' flags, so its effect appears at
 * the next refresh.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.MetricData;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.loadtest.sim.qos.metric.MetricGroup;

/**
 * A class for viewing the the metrics, filters, and groups in the Reports Tree.
 * 
 */
public class GroupTable extends JTable
{
    private final static String STR_METRIC = ResourceBundleManager.getString("metric");
    private final static String STR_DESCRIPTION = ResourceBundleManager.getString("description");
    private final static String STR_STATUS = ResourceBundleManager.getString("status");
    private final static String STR_SUCCESS = ResourceBundleManager.getString("success");
    private final static String STR_FAILURE = ResourceBundleManager.getString("failure");
    /**
     * Four spaces are added for each nesting level beyond DEFAULT_GROUP_DEPTH; see getIndent.
     */
    private final static String NL_INDENT = "    ";
    private final static int DEFAULT_GROUP_DEPTH = 3;

    /**
     * Column definitions in display order, built once by initColumnProps and read on every
     * refresh.
     */
    private Vector columnProps;

    /**
     * Create a GroupTable that process the metric data of specified
     * <var> master</var>.
     */
    public GroupTable(MetricGroup master)
    {
        init(master);
    }

    /**
     * Refresh the data displayed in the table.
     */
    public void refresh(MetricGroup master)
    {
        Vector columnNames = getColumnNames();
        Vector data = getTableData(master);
        // A fresh model replaces the old one on each call; isCellEditable returning false keeps
        // every cell read-only.
        setModel(new DefaultTableModel(data, columnNames)
            {
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            });
        resizeRows();        
    }

    /**
     * Show all availble properties.
     */
    public void showAll()
    {
        // Only the flags change; the header and rows stay as they are until refresh is called
        // again.
        Iterator iter = columnProps.iterator();
        while (iter.hasNext()) {
            MetricColumnProp prop = (MetricColumnProp)iter.next();
            prop.setDisplayed(true);
        }
    }

    private void init(MetricGroup master)
    {
        // The column props must exist before refresh, which reads them for both the header and the
        // rows.
        initColumnProps();
        setDefaultRenderer(Object.class, new GroupTableCellRenderer());
        getTableHeader().setReorderingAllowed(false);
        refresh(master);
    }

    private void initColumnProps()
    {
        columnProps = new Vector();
        MetricColumnProp prop = null;
        
        // Metric column: the name prefixed by getIndent for Group entries, plain for anything
        // else.
        prop = new MetricColumnProp(STR_METRIC)
            {
                public String getTableEntry(MetricData metricData)
                {
                    String indent = "";
                    if (metricData instanceof Group)
                        indent = getIndent((Group)metricData, 0);
                    
                    return indent + metricData.getName();
                }
            };
        columnProps.addElement(prop);

        prop = new MetricColumnProp(STR_DESCRIPTION)
        {
            public String getTableEntry(MetricData metricData)
            {
                return metricData.getDescription();
            }
        };
        columnProps.addElement(prop);
        
        // The status column starts hidden (displayed is false) and shows success or failure text
        // through the text.green.compound or text.red.compound bundle patterns, chosen by
        // getStatus.
        prop= new MetricColumnProp(STR_STATUS, false)
            {
                public String getTableEntry(MetricData metricData)
                {
                    return
                        (metricData.getStatus()) ?
                            ResourceBundleManager.getString("text.green.compound",
                                new Object[]{STR_SUCCESS}) :
                            ResourceBundleManager.getString("text.red.compound", 
                                new Object[]{STR_FAILURE});
                }
            };
        columnProps.addElement(prop);
            
    }

    private Vector getColumnNames()
    {
        Vector names = new Vector();
        Iterator iter = columnProps.iterator();
        while (iter.hasNext()) {
            MetricColumnProp prop = (MetricColumnProp)iter.next();
            if (prop.isDisplayed())
               names.addElement(prop.getColumnName());
        }        
        return names;
    }

    /**
     * Only the master's direct members are walked here, each cast to MetricGroup; deeper levels
     * are reached through fillTableData's recursion.
     */
    private Vector getTableData(MetricGroup master)
    {
        Vector tableData = new Vector();
        
        Vector groups = master.getMembers();
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            MetricGroup group = (MetricGroup)iter.next();
            fillTableData(tableData, group);
        }
        
        return tableData;
    }
    
    /**
     * Depth-first walk: the provider's own row goes in first, then its members in order, recursing
     * into nested providers. A provider with a null or empty member list adds no row at all, so
     * empty groups do not appear. Members that are neither MemberProvider nor MetricData are
     * skipped.
     */
    private void fillTableData(Vector tableData, MemberProvider memberProvider)
    {
        // add the group before adding any of its children.
        Vector row = getGroupData(memberProvider);
        
        Vector members = memberProvider.getMembers();
        if (members != null) {
            if (!members.isEmpty())
                tableData.addElement(row);
            
            Iterator iter = members.iterator();
            while (iter.hasNext()) {
                Group group = (Group)iter.next();
                if (group instanceof MemberProvider)
                    fillTableData(tableData, (MemberProvider)group);
                else if (group instanceof MetricData) { 
                    row = getMetricData((MetricData)group);
                    tableData.addElement(row);
                }
            }
        }
    }

    /**
     * A provider that is also MetricData gets full column entries; otherwise its row holds only
     * the provider object itself, in the first cell.
     */
    private Vector getGroupData(MemberProvider memberProvider)
    {
        Vector row = new Vector();
        
        if (memberProvider instanceof MetricData)
            row = getMetricData((MetricData)memberProvider);
        else
            row.addElement(memberProvider);
            
        return row;
    }

    /**
     * One entry per column prop, in columnProps order, whether or not that prop is currently
     * displayed.
     */
    private Vector getMetricData(MetricData metricData)
    {
        Vector row = new Vector();
        
        Iterator iter = columnProps.iterator();
        while (iter.hasNext()) {
            MetricColumnProp prop = (MetricColumnProp)iter.next();
            row.addElement(prop.getTableEntry(metricData));
        }
        return row;
    }

    /**
     * Asks the renderer for each cell's component after the model is replaced and discards the
     * result, so any per-cell work the renderer does runs once per refresh.
     */
    private void resizeRows()
    {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                Object value = getValueAt(r, c);
                getCellRenderer(r, c).getTableCellRendererComponent(this, value, false, false, r, c);
            }
        }
    }
    
    /**
     * Recurses up the parent chain, making one call per level plus a final call on null, and adds
     * NL_INDENT for each call whose depth exceeds DEFAULT_GROUP_DEPTH. A group with four ancestors
     * makes calls at depths 0 to 5; two of these exceed 3, which gives eight spaces. A group with
     * two ancestors gets no indent.
     */
    private String getIndent(Group group, int depth)
    {
        String indent = "";
        if (group != null)
            indent +=  getIndent(group.getParentGroup(), (depth + 1));        
        if (depth > DEFAULT_GROUP_DEPTH)
            indent += NL_INDENT;
        return indent;
    }
}
