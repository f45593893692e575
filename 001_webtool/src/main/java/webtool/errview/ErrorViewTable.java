/*
 * Serves the view's errors as a Swing table model that keeps no rows of its own: row count and
 * cell values are read live from win.getContexts() on every call. Each ErrorViewSlave notification
 * therefore only triggers updateTable, which chooses the columns again and fires a data-changed
 * event, or a structure-changed event when the column list differs. Calls from other threads are
 * merged into one queued task through the updatePending flag. A header click passes the model
 * column name and the reversal state to win.sort, and getText and the popups use the same column
 * list as the table.
 */
package webtool.errview;

import com.ellelia.gui.PopupUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import webtool.app.WebtoolConstants;

/**
 * Shows the errors of an ErrorView as a table, one row per error, in the view's order. The
 * columns follow the view's column layout, with a severity and a data source column when the
 * errors have them. Clicking a column header sorts the view by that column; clicking it again
 * reverses the order.
 */
public class ErrorViewTable extends AbstractTableModel implements ErrorViewSlave
{
    private static final long serialVersionUID = 1L;

    public static final String STR_SITE = WebtoolConstants.get("site");
    public static final String STR_FILE = WebtoolConstants.get("file");
    public static final String STR_LINE = WebtoolConstants.get("line.number");
    public static final String STR_SEVERITY = WebtoolConstants.get("severity");
    public static final String STR_DATA_SOURCE = WebtoolConstants.get("data.source");
    public static final String STR_TEST = WebtoolConstants.get("test.name");
    public static final String STR_TOOL = WebtoolConstants.get("tool");
    /**
     * Placed between the non-empty column values of one error on a line of getText output.
     */
    private static final String NL_SEPARATOR = "  ";

    protected final ErrorView win;
    protected final JTable table;
    /**
     * Replaced as a whole by layoutColumnNames and never changed in place, so updateTable can
     * compare the previous list with the new one using equals.
     */
    private List<String> columns = new ArrayList<String>();
    /**
     * Name of the column last sorted by, or null; sortBy uses it to tell a repeated click from a
     * click on a new column.
     */
    private String selectedColumn = null;
    private boolean reversed = false;
    /**
     * Guarded by synchronized(this), because it is set by a worker thread and cleared on the event
     * thread.
     */
    private boolean updatePending = false;

    public ErrorViewTable(ErrorView win)
    {
        this.win = win;
        // JTable(this) builds its columns from getColumnCount and getColumnName, so the names must
        // be chosen before the table is created.
        layoutColumnNames();
        table = new JTable(this);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The view sorts its own list, so a table row index is always the index in
        // win.getContexts(); getValueAt, getSelectedRows and errorAt rely on that.
        table.setAutoCreateRowSorter(false);
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                // Popup triggers are checked on both press and release because platforms report
                // them on different events.
                if (e.isPopupTrigger())
                    popup(e);
                else if (e.getClickCount() == 2)
                    activate(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    popup(e);
            }
        });
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                int col = header.columnAtPoint(e.getPoint());
                // columnAtPoint gives -1 outside any column; a view index is mapped to the model
                // index because the user may have dragged columns into another order.
                if (col >= 0)
                    sortBy(table.convertColumnIndexToModel(col));
            }
        });
        // When the view has no scroll pane, the table is built but not placed anywhere.
        if (win.component != null) {
            win.component.setViewportView(table);
            win.component.setColumnHeaderView(header);
        }
    }

    public JTable getTable()
    {
        return table;
    }

    /**
     * Chooses the columns from the view's layout and the errors it holds.
     */
    private void layoutColumnNames()
    {
        List<String> c = new ArrayList<String>();
        if (win.usesSeverity())
            c.add(STR_SEVERITY);
        // For example, TABLE_SITE_FILE_LINE_MSG with severities and data source errors gives
        // Severity, Site, File, Line, Data source, then the error title. Any unknown layout falls
        // back to File and Line.
        switch (win.getColumnLayout()) {
            case ErrorView.TABLE_FILE_MSG:
                c.add(STR_FILE);
                break;
            case ErrorView.TABLE_SITE_FILE_MSG:
                c.add(STR_SITE);
                c.add(STR_FILE);
                break;
            case ErrorView.TABLE_SITE_FILE_LINE_MSG:
                c.add(STR_SITE);
                c.add(STR_FILE);
                c.add(STR_LINE);
                break;
            case ErrorView.TABLE_TEST_TOOL_DATASOURCE_MSG:
                c.add(STR_TEST);
                c.add(STR_TOOL);
                break;
            case ErrorView.TABLE_TEST_FILE_LINE_MSG:
                c.add(STR_TEST);
                c.add(STR_FILE);
                c.add(STR_LINE);
                break;
            default:
                c.add(STR_FILE);
                c.add(STR_LINE);
                break;
        }
        if (win.hasDataSourceErrors() && !c.contains(STR_DATA_SOURCE))
            c.add(STR_DATA_SOURCE);
        // The message column always comes last and is named by the view's error title.
        c.add(win.getErrorTitle());
        columns = c;
    }

    /**
     * @return the text of the error in the named column
     */
    public static String getColumnValue(ErrorContext error, String column, String errorTitle)
    {
        if (column == null)
            return null;
        // The title is tested before the fixed names, so a title equal to one of them still shows
        // the message.
        if (column.equals(errorTitle))
            return error.getMessage();
        if (column.equals(STR_SEVERITY))
            return ErrorView.getSeverity(error);
        if (column.equals(STR_FILE))
            return error.getPageDescription();
        // Errors without a referring page have no site, and getText skips that cell.
        if (column.equals(STR_SITE))
            return error.getReferringPage() == null ? null : error.getReferringPage().getSiteName();
        // A line of zero or less becomes an empty string, so it is left out of the text as well.
        if (column.equals(STR_LINE))
            return error.getLine() > 0 ? Integer.toString(error.getLine()) : "";
        if (column.equals(STR_DATA_SOURCE))
            return error.getDataSourceName();
        if (column.equals(STR_TEST))
            return error.getTestName();
        if (column.equals(STR_TOOL))
            return error.getToolName();
        // Any column name that is not recognised shows the message.
        return error.getMessage();
    }

    public int getRowCount()
    {
        return win.getContexts().size();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public String getColumnName(int column)
    {
        return columns.get(column);
    }

    public Object getValueAt(int row, int column)
    {
        Vector<ErrorContext> errors = win.getContexts();
        // A repaint may come after errors were removed but before the queued update runs, so rows
        // past the end give null instead of throwing.
        if (row >= errors.size())
            return null;
        return getColumnValue(errors.elementAt(row), columns.get(column), win.getErrorTitle());
    }

    private void sortBy(int column)
    {
        String name = columns.get(column);
        // Clicking File gives ascending order, clicking File again gives reversed, and then
        // clicking Site returns to ascending.
        reversed = name.equals(selectedColumn) ? !reversed : false;
        selectedColumn = name;
        win.sort(reversed, name);
    }

    /**
     * Forgets the column the table was last sorted by.
     */
    public void resetSelectedColumn()
    {
        selectedColumn = null;
        reversed = false;
    }

    /**
     * Shows the view's errors again, with columns fitting them.
     */
    public void updateTable()
    {
        runOnEventThread(new Runnable() {
            public void run()
            {
                List<String> old = columns;
                layoutColumnNames();
                // Only a change in columns needs a structure event, which rebuilds the table's
                // columns and drops their widths.
                if (old.equals(columns))
                    fireTableDataChanged();
                else
                    fireTableStructureChanged();
            }
        });
    }

    /**
     * Chooses the columns again, e.g. after errors were removed.
     */
    public void layoutColumns()
    {
        updateTable();
    }

    /**
     * A table shows every error already; it only brings the first row into view.
     */
    public void expand()
    {
        if (table.getRowCount() > 0)
            table.scrollRectToVisible(table.getCellRect(0, 0, true));
    }

    public void updateTableUI()
    {
        table.updateUI();
        table.getTableHeader().updateUI();
    }

    private void runOnEventThread(Runnable r)
    {
        // On the event thread the update runs at once. From another thread, at most one task is
        // queued, and later calls are dropped because that task lays out from the current state
        // when it runs.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        synchronized (this) {
            if (updatePending)
                return;
            updatePending = true;
        }
        final Runnable task = r;
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                synchronized (ErrorViewTable.this) {
                    // The flag is cleared before the task runs, so a call made during or after the
                    // run queues a new update.
                    updatePending = false;
                }
                task.run();
            }
        });
    }

    public void report(ErrorContext error, int index)
    {
        updateTable();
    }

    public void remove(ErrorContext error, int index)
    {
        updateTable();
    }

    public void clear()
    {
        updateTable();
    }

    public boolean refresh()
    {
        updateTable();
        // Cells are read live from the view, so the errors never need to be reported again.
        return true;
    }

    public void write(Writer out) throws IOException
    {
        out.write(getText());
        out.flush();
    }

    public String getText()
    {
        StringBuilder sb = new StringBuilder();
        String nl = System.getProperty("line.separator");
        Vector<ErrorContext> errors = win.getContexts();
        // Vector methods lock on the vector itself, so holding that lock keeps other threads from
        // changing it during the loop.
        synchronized (errors) {
            for (ErrorContext error : errors) {
                boolean first = true;
                for (String column : columns) {
                    String v = getColumnValue(error, column, win.getErrorTitle());
                    if (v == null || v.length() == 0)
                        continue;
                    if (!first)
                        sb.append(NL_SEPARATOR);
                    sb.append(v);
                    first = false;
                }
                sb.append(nl);
            }
        }
        return sb.toString();
    }

    public Vector<ErrorContext> getSelectedErrors()
    {
        Vector<ErrorContext> ret = new Vector<ErrorContext>();
        Vector<ErrorContext> errors = win.getContexts();
        for (int row : table.getSelectedRows()) {
            // Selected rows can outlast errors that were removed before the update, so they are
            // skipped.
            if (row < errors.size())
                ret.add(errors.elementAt(row));
        }
        return ret;
    }

    private ErrorContext errorAt(MouseEvent e)
    {
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0 || row >= win.getContexts().size())
            return null;
        // Right-clicking an unselected row selects only that row, while clicking inside an
        // existing selection keeps it, so the menu acts on what the user sees as selected.
        if (!table.isRowSelected(row))
            table.setRowSelectionInterval(row, row);
        return win.getContexts().elementAt(row);
    }

    private void popup(MouseEvent e)
    {
        ErrorContext error = errorAt(e);
        JPopupMenu menu = new JPopupMenu();
        if (error != null) {
            error.addMenu(menu);
        } else {
            win.addViewMenu(menu);
            win.addStandardMenu(menu);
        }
        // An empty menu is not shown.
        if (menu.getComponentCount() > 0)
            PopupUtil.show(menu, table, e.getX(), e.getY());
    }

    private void activate(MouseEvent e)
    {
        ErrorContext error = errorAt(e);
        if (error != null)
            error.doActivate();
    }
}
