/*
 * Shows one row per transaction report for the current profile and machine: the fixed path, its
 * hit count, and min/avg/max cells for transaction time and total response time. columnsChanged
 * rebuilds the model and renderers. addRows fetches the reports, orders them through a comparator
 * keyed on currentId and sortType, and turns each into a row. sortBy maps a clicked column to a
 * type id and steps sortType. That sort state is static, so every instance of this table shares
 * it. A row popup opens a dialog showing the report's path as indented lines.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.monkey.TransactionReport;

class FixedPathsTable extends LimitsTable
{
    private static final String STR_FIXED_PATH = WebtoolConstants.get("fixed.path");
    private static final String STR_HITS = WebtoolConstants.get("hits");
    private static final String STR_TRANSACTION_TIME_MS = WebtoolConstants.get("transaction.time.ms2");
    private static final String STR_VIEW_FIXED_PATH = WebtoolConstants.get("view.fixed.path");
    private static final String STR_TOTAL_RESPONSE_TIME_MS = WebtoolConstants.get("total.response.time.ms");

    int                       machineID               = -1;
    int                       profileID               = -1;

    /**
     * Both maxima are computed lazily by getMaxValue and then kept; -1 means not yet computed.
     */
    long                      maxTransactionValue     = -1;
    long                      maxTotalRespValue       = -1;
    /**
     * These four are static, so a sort column, order or sort type chosen in one table is where the
     * next table starts.
     */
    private static int        maxRows            	  = -1;
    private static int        lastColumn         	  = -1;
    private static int        sortType           	  = -1;
    private static boolean    reversed           	  = false;

    FixedPathsTable(ReportWindow rw, String profile, String machine)
    {
        super(rw, profile, machine, true);
        redraw();
    }

    public JComponent getControls(boolean all[])
    {
        return null;
    }

    protected void columnsChanged()
    {
    	String titles[] =
    		{ STR_FIXED_PATH, STR_HITS, STR_TRANSACTION_TIME_MS, STR_TOTAL_RESPONSE_TIME_MS };

        // A fresh model drops all existing rows, and the header is pointed at the table's current
        // column model so it follows the rebuilt columns.
        setModel(new UneditableTableModel(titles));
        header.setColumnModel(getColumnModel());

        for (int i = 0; i<titles.length;i++)
        {
        	// Only the hits column is narrow, at 120; the path and both time columns get 300.
        	if(i == 1)
        		getColumn(titles[i]).setPreferredWidth(120);
        	else
        		getColumn(titles[i]).setPreferredWidth(300);
            Class columnClass = getColumnClass(i);
            // A renderer is registered per column class, so columns sharing a class share the
            // LimitsTableCellRenderer.
            setDefaultRenderer(columnClass, new LimitsTableCellRenderer());
        }
        redraw();
    }

    protected void addRows()
    {
        addHeaderRow();

        // The report receives the current sort settings, and the result is ordered again below
        // with the same keys.
        Iterator it = report.getTransactionReports(profileName, machineName, reversed, sortType, currentId);
        Sorter sorter = new Sorter()
				{
					public int compare(Object a, Object b)
					{
						if ((a instanceof TransactionReport) && (b instanceof TransactionReport))
						{
							TransactionReport ta = (TransactionReport)a;
							TransactionReport tb = (TransactionReport)b;

							// n flips the comparison when reversed. For example, 5 hits against 3
							// gives 2 normally and -2 reversed.
							int n = FixedPathsTable.reversed ? -1 : 1;
							// The ids match getType: -1 path, 0 hits, 300 transaction time, 301
							// total response time.
							switch(currentId)
							{
								case -1:
									return n * ta.getFixedPathID().compareTo(tb.getFixedPathID());
								case 0:
									return n * (ta.getHits() - tb.getHits());
								case 300:
									// sortType 0, 1 and 2 select min, average and max
									// respectively.
									switch (sortType)
									{
										case 0:
											return n * ((int)ta.getMinTime() - (int)tb.getMinTime());
										case 1:
											return n * ((int)ta.getAvgTime() - (int)tb.getAvgTime());
										case 2:
											return n * ((int)ta.getMaxTime() - (int)tb.getMaxTime());
									}
								case 301:
									switch (sortType)
									{
										case 0:
											return n * ((int)ta.getMinRespTime() - (int)tb.getMinRespTime());
										case 1:
											return n * ((int)ta.getAvgRespTime() - (int)tb.getAvgRespTime());
										case 2:
											return n * ((int)ta.getMaxRespTime() - (int)tb.getMaxRespTime());
									}
							}
						}
						// Non-report objects, and ids with no case above, compare as equal.
						return 0;
					}
				};

        SortableVector sv = new SortableVector();
        while (it.hasNext())
        	sv.insert(sorter, it.next());
        it = sv.iterator();

        while (it.hasNext())
        {
            TransactionReport tr = (TransactionReport)it.next();
            int sz = getModel().getColumnCount();
            Object data[] = new Object[sz];

            for (int col = 0; col < sz; col++)
            {
            	// Column 0 holds the TransactionReport itself, which addExtraPopup reads back with
            	// getValueAt(row, 0).
            	if(col == 0)
            		data[col] = tr;
            	else if(col == 1)
            		data[col] = StringUtil.l2ac(tr.getHits());
            	else if(col == 2)
                {
            		// Each cell holds min, average, max and the column-wide maximum, all divided
            		// by scale[col] with integer division. For example, an average of 4500 with a
            		// scale of 1000 becomes 4.
            		long val[] = new long[4];
            		val[0] = tr.getMinTime() / scale[col];
            		val[1] = tr.getAvgTime() / scale[col];
            		val[2] = tr.getMaxTime() / scale[col];
            		val[3] = getMaxValue(col) / scale[col];
            		data[col] = new LimitsTableCell(this, val, col);
            	} else if(col == 3)
            	{
            		long val[] = new long[4];
            		val[0] = tr.getMinRespTime() / scale[col];
            		val[1] = tr.getAvgRespTime() / scale[col];
            		val[2] = tr.getMaxRespTime() / scale[col];
            		val[3] = getMaxValue(col) / scale[col];
            		data[col] = new LimitsTableCell(this, val, col);
            	}
            }
            ((DefaultTableModel)getModel()).addRow(data);
        }
    }

    /**
     * Column-to-type mapping used by sortBy; any column outside 0 to 3 maps to -1, like the path
     * column.
     */
    protected int getType(int col)
    {
    	switch(col)
    	{
    	case 0:
    		return -1;
    	case 1:
    		return 0;
    	case 2:
    		return 300;
    	case 3:
    		return 301;
    	}
    	return -1;
    }

    /**
     * This scans all reports once per column and keeps the largest max time (column 2) or max
     * response time (column 3). For example, maxima of 120, 900 and 450 give 900. Other columns
     * return 0.
     */
    protected long getMaxValue(int i)
    {
    	if(i == 2)
    	{
    		if(maxTransactionValue < 0)
    		{
    			Iterator it = report.getTransactionReports(profileName, machineName, reversed, sortType, currentId);
    			while (it.hasNext())
    			{
    				TransactionReport tr = (TransactionReport)it.next();
    				maxTransactionValue = Math.max(maxTransactionValue, tr.getMaxTime());
    			}
    		}
    		return maxTransactionValue;
    	}
    	else if(i == 3)
    	{
    		if(maxTotalRespValue < 0)
    		{
    			Iterator it = report.getTransactionReports(profileName, machineName, reversed, sortType, currentId);
    			while (it.hasNext())
    			{
    				TransactionReport tr = (TransactionReport)it.next();
    				maxTotalRespValue = Math.max(maxTotalRespValue, tr.getMaxRespTime());
    			}
    		}
    		return maxTotalRespValue;
    	}
    	return 0;
    }

    public void addExtraPopup(JPopupMenu menu, MouseEvent evt)
    {
        JMenuItem item;

        // rowAtPoint returns -1 below the last row, so clicks there add nothing.
        int row = rowAtPoint(evt.getPoint());
        if (row < 0)
            return;

        TransactionReport tr = (TransactionReport)getValueAt(row, 0);
        final String path[] = tr.getPath();
        if (path == null || path.length == 0)
            return;
        item = new JMenuItem(STR_VIEW_FIXED_PATH);
        item.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    StringBuffer sb = new StringBuffer();
                    // Each path element is indented by two spaces per depth, so the third element
                    // gets four spaces.
                    for (int i = 0; i < path.length; i++)
                    {
                        for (int j = 0; j < i; j++)
                            sb.append("  ");
                        
                        sb.append(path[i] + "\n");
                    }
                    JTextArea ta = new JTextArea(sb.toString());
                    ta.setEditable(false);
                    ClipboardUtil.addMenu(ta);
                    JScrollPane scroll = new JScrollPane(ta);
                    scroll.setPreferredSize(new Dimension(400,200));
                    JOptionPane.showMessageDialog(App.getApp().getConsole(), scroll, STR_FIXED_PATH, JOptionPane.PLAIN_MESSAGE);
                }
            }
        );
        menu.addSeparator();
        menu.add(item);
    }

    public void sortBy(int col)
    {
    	currentId = getType(col);

    	setReversed(header.getReversed());

        // Only the two time columns (ids 300 and 301) have a min/avg/max sort type.
        if(currentId >= 100)
        {
        	// cycle min -> avg -> max on repeated clicks of the same column
        	if(col == getLastColumn())
        	{
        		// The step happens only while the header is not reversed. From 2 it goes to 3 and
        		// wraps to 0.
        		if(!getReversed())
        		{
        			setSortType(getSortType() + 1);
        			if(getSortType() > 2)
        				setSortType(0);
        		}
        	}
        	else
        		setSortType(0);
        }
        else
        	setSortType(-1);
        // The header prefix shows which of min/avg/max is active before the redraw.
        setHeaderPrefix(getSortType());
        setLastColumn(col);
        redraw();
    }

    public static int getMaxRows()
    {
    	return maxRows;
    }
    public static void setMaxRows(int r)
    {
    	maxRows = r;
    }

    protected static int getLastColumn()
    {
    	return lastColumn; 
    }
    protected static void setLastColumn(int c)
    {
    	lastColumn = c;
    }
    protected static int getSortType()
    {
    	return sortType; 
    }
    protected static void setSortType(int t)
    {
    	sortType = t;
    }
    protected static boolean getReversed()
    {
    	return reversed; 
    }
    protected static void setReversed(boolean r) 
    {
    	reversed = r; 
    }
}
