/*
 * Shows and edits a grid of string cells in Swing, with a numbered row header, right-click menus,
 * clipboard cut/copy/paste, fill down/right, find-and-replace, and undoable edits. Every cell
 * write made through setValueAt becomes a SetValue command handed to the app's command handler.
 * The commands write with setValueAtPerm, which keeps only the first line and first tab field of
 * the text and does not create another command. Row, column and selection deletions are commands
 * too, and keep what they removed so undo can put it back into the spreadsheet named by the undo
 * key. Column reordering is off and model index conversion is the identity, so view and model
 * column indexes are interchangeable throughout.
 */
package com.ellelia.data;

import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.gui.DialogListenerExcluder;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.PopupUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JTable that builds its own scroll pane and row header, so callers place getScrollPane() in a
 * layout rather than the table itself.
 */
public class Spreadsheet extends JTable
    implements DialogListenerExcluder
{
    //----member vars----
    
    protected JScrollPane pane;
    /**
     * Built with a reference to this table before the constructor body runs; the constructor then
     * installs it as the scroll pane's row header view.
     */
    protected SpreadsheetRowHeader rowHeader = new SpreadsheetRowHeader(this);


    //----constructors----

    public Spreadsheet()
    {
        this(new SpreadsheetModel());
    }

    /**
     * The order matters: the pane must exist before the row header and corner are attached to it,
     * and the popup listeners are added last, once the header and row header are fully set up.
     */
    public Spreadsheet(SpreadsheetModel tableModel)
    {
        super(tableModel);

        pane = new JScrollPane(this);

        // The row header's own table header fills the upper-left corner, so the row-number column
        // lines up under the column headers.
        pane.setRowHeaderView(rowHeader);
        pane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                       rowHeader.getTableHeader());

        // The resize mode comes from an overridable hook; because it runs inside the constructor,
        // a subclass override must not rely on its own fields, which are not yet set.
        setAutoResizeMode(getResizeMode());

        setCellSelectionEnabled(true);

        final JTableHeader
            tableHeader = getTableHeader();
        
        
        tableHeader.addMouseListener(new MouseAdapter() 
            {
                // A plain left press on a header cell selects that whole column; a right press
                // keeps a column selection that already spans all rows.
                public void mousePressed(MouseEvent e)
                {
                    // While the app is locked, header clicks change neither the selection nor the
                    // edit state.
                    if (App.isAppLocked()) {
                        return;
                    }
                    
                	// Stop any cell edit in progress.
                	
                	if (getCellEditor() != null) {
                		getCellEditor().stopCellEditing();
                	}

                    // The point is in header coordinates; row is only used to reject a press when
                    // the table has no rows.
                    Point p = e.getPoint();
                    int row = rowAtPoint(p);
                    int col = columnAtPoint(p);

                    // When the table has no rows, rowAtPoint gives -1, so this early return also
                    // keeps setRowSelectionInterval below from getting the empty range (0, -1).
                    if (row == -1 || col == -1) {
                        return;
                    }

                    // isMetaDown is how AWT flags a right-button press. If every row is already
                    // selected, the earlier column choice is kept for the popup; otherwise only
                    // the pressed column is selected.
                    if (e.isMetaDown() && 
                    	getSelectedRows().length == getRowCount()) {
                        changeSelection(row, col);
                    } else {
                        setColumnSelectionInterval(col, col);
                    }
                    // Selecting all rows turns the chosen column interval into whole columns; for
                    // example, a press on column 3 of a 10-row table selects cells (0..9, 3).
                    setRowSelectionInterval(0, getRowCount() - 1);
                }

                // A double-click on a header opens a rename dialog filled with the current name.
                public void mouseClicked(MouseEvent e)
                {
                    if (App.isAppLocked()) {
                        return;
                    }

                    if (e.getClickCount() == 2) {
                        Point p = e.getPoint();
                        int index = columnAtPoint(p);
                        
                        if (index == -1) {
                            return;
                        }

                        SpreadsheetModel 
                            model = (SpreadsheetModel) getModel();

                        String newValue = (String)JOptionPane.showInputDialog(
                            pane,
                            GuiConstants.get("rename.column") + ":"
                            , GuiConstants.get("rename.column")
                            , JOptionPane.PLAIN_MESSAGE, null, null
                            , model.getColumnName(index));
                        
                        if (newValue == null || newValue.equals("")) {
                            //cancel or ok with empty string means no change
                        } else {
                            changeHeaderName(index, newValue);
                        }    
                            
                        // The header is laid out and redrawn again so the new name is shown at
                        // once.
                        pane.revalidate();
                        pane.repaint();
                    } 
                }
            });

        tableHeader.addMouseMotionListener(new MouseMotionAdapter()
            {
                // Dragging with the left button across headers extends a whole-column selection
                // from the anchor column to the column under the pointer.
                public void mouseDragged(MouseEvent e)
                {  
                    if (App.isAppLocked()) {
                        return;
                    }

                    // Right-button drags are ignored, so they do not change the selection the
                    // popup will act on.
                    if (e.isMetaDown()) {
                        return;
                    }

                    Point p = e.getPoint();
                    int row = rowAtPoint(p);
                    int col = columnAtPoint(p);

                    if (row == -1 || col == -1) {
                        return;
                    }

                    // With toggle off and extend on, JTable extends the selection from the anchor
                    // to (row, col); the next line then widens it to all rows, giving a block of
                    // full columns.
                    changeSelection(row, col, false, true); 
                    setRowSelectionInterval(0, getRowCount() - 1);
                }
            });

        // Column moves are blocked because convertColumnIndexToModel returns the view index
        // unchanged; a moved column would map to the wrong model column.
        tableHeader.setReorderingAllowed(false);

        setDefaultRenderer(Object.class, new SpreadsheetCellRenderer());

        addKeyListener(new SpreadsheetKeyAdapter(this));

        // The same popup listener goes on the cell area, the column header and the row header; the
        // component type decides which extra entries the menu gets.
        addTableMouseListener(this);
        addTableMouseListener(tableHeader);
        addTableMouseListener(rowHeader);
    }

    /**
     * Sets the name in two places: the view column's header value for display, and the model's
     * name, which insertColumn's createDefaultColumnsFromModel reads when it rebuilds the view
     * columns.
     */
    protected void changeHeaderName(int index, String newValue)
    {
    	SpreadsheetModel 
    		sm = (SpreadsheetModel)getModel();

        getColumnModel().getColumn(index).setHeaderValue(newValue);
        sm.setColumnName(index, newValue);
    }

    /**
     * Builds a right-click popup menu for comp, with entries for the clicked component and the
     * current selection.
     */
    private void addTableMouseListener(final JComponent comp)
    {
        comp.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (App.isAppLocked()) {
                        return;
                    }

                    // Only right presses open the menu; left presses fall through to the
                    // component's default handling.
                    if (e.isMetaDown()) {
                        Point p = e.getPoint();
                        int row = rowAtPoint(p);
                        int col = columnAtPoint(p);
                        
                        if (row == -1 || col == -1) {
                            return;
                        }

    		            // A right-click inside the current selection keeps it, so the menu acts on
    		            // it; a click outside replaces it with the single clicked cell.
    		            changeSelection(row, col);

                        JPopupMenu menu = new JPopupMenu();
                        JMenuItem item = null;
                        
                        // Fill entries appear only for a rectangular selection, Fill Down only
                        // with two or more rows and Fill Right only with two or more columns,
                        // because each copies from the first row or column.
                        if (selectionIsContiguous()) {
                            if (getSelectedRows().length > 1) {
                                item = new JMenuItem(GuiConstants.get("fill.down"));
    
                                item.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent ae) {
                                            fillDown();
                                        }});
                                menu.add(item);
                            }
                            
                            if (getSelectedColumns().length > 1) { 
                                item = new JMenuItem(GuiConstants.get("fill.right"));

                                item.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent ae) {
                                            fillRight();
                                        }});
                                menu.add(item);
                            }
                        }

                        // The column header adds delete and insert column entries, the row header
                        // adds a delete row(s) entry, and the cell area adds neither.
                        if (comp instanceof JTableHeader) {
                            addDeleteColumn(menu); 
                            addInsertColumn(menu);
                        } else if (comp instanceof SpreadsheetRowHeader) {
                            String label = GuiConstants.get("delete.row");

                            if (getSelectedRows().length > 1) {
                                label = GuiConstants.get("delete.rows");
                            }

                            item = new JMenuItem(label);

                            item.addActionListener(new ActionListener(){
                                    public void actionPerformed(ActionEvent ae){
                                        deleteRows();
                                    }});
                            menu.add(item);
                        } 

                        // item is non-null only if an entry was added above, so the separator
                        // never opens an otherwise empty menu.
                        if (item != null) {
                            menu.addSeparator();
                        }

                        // Cut, Copy and Paste are always added, whichever component was clicked.
                        item = new JMenuItem(GuiConstants.get("cut"));
                        
                        item.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent ae)
                                {
                                    cutSelection();
                                }
                            });
                        menu.add(item);

                        item = new JMenuItem(GuiConstants.get("copy"));
                        
                        item.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent ae)
                                {
                                    copySelection();
                                }
                            });
                        menu.add(item);

                        item = new JMenuItem(GuiConstants.get("paste"));

                        item.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent ae){
                                    pasteSelection();
                                }});
                        menu.add(item);

                        PopupUtil.show(menu, comp, e.getX(), e.getY());
                    }
                }
            });
    }

    /**
     * Adds a delete entry whose label is singular or plural according to the number of selected
     * columns when the menu is built.
     */
    protected void addDeleteColumn(JPopupMenu menu)
    {
        String label = GuiConstants.get("delete.column");

        if (getSelectedColumns().length > 1) {
            label = GuiConstants.get("delete.columns");
        }

        JMenuItem item = new JMenuItem(label);

        item.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {
                    deleteColumns();
                }});

        menu.add(item);
    }

    /**
     * Adds two entries: one inserts a blank column just right of the selected column, the other
     * asks for several names and inserts one named column per name.
     */
    protected void addInsertColumn(JPopupMenu menu)
    {
        JMenuItem item = new JMenuItem(GuiConstants.get("insert.column"));

        item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // With no column selected the base is 0, so the new column goes at index 1,
                    // not at the far left.
                    insertColumn(getSelectedColumnOrZero() + 1);
                }
            });
        menu.add(item);

        JMenuItem
            item2 = new JMenuItem(GuiConstants.get("insert.multiple.columns"));

        // The columns go in at consecutive indexes after the selected column, in the dialog's
        // order; for example, with column 2 selected and names [x, y], x is inserted at 3 and y at
        // 4.
        item2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    Vector columnNames = getMultipleColumnNames();
        
                    // A null result is treated as a cancelled dialog, and no columns are inserted.
                    if (columnNames != null) {  
                        int index = getSelectedColumnOrZero() + 1;

                        for (int i = 0; i < columnNames.size(); i++) {  
                            String name = (String) columnNames.elementAt(i);  
                            insertColumn(index + i);
                            changeHeaderName(index + i, name); 
                        }
                    }
                }
            });
        menu.add(item2);
    }

    /**
     * Turns JTable's -1 for "no column selected" into 0.
     */
    private int getSelectedColumnOrZero()
    {
        int selected = getSelectedColumn();

        if (selected > -1) {
            return selected;
        }

        return 0;
    }

    /**
     * Returns the names typed into a MultiColumnNameDialog; its caller treats null as nothing to
     * insert.
     */
    private Vector getMultipleColumnNames()
    {
        MultiColumnNameDialog dialog = new MultiColumnNameDialog();

        return dialog.getColumnNames();
    }

    /**
     * For each selected column, copies the value in the first (topmost) selected row into every
     * selected row; for example, with rows 2..4 of column 1 selected and "x" at (2,1), cells (3,1)
     * and (4,1) become "x".
     */
    private void fillDown()
    {
        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns(); 

        for (int col = 0; col < selCols.length; col++) {
            String value = (String) getValueAt(selRows[0], selCols[col]);

            for (int row = 0; row < selRows.length; row++) {
                // Each write goes through pasteValue and so setValueAt, making it a separate
                // SetValue command; the first row is rewritten with its own value as well.
                pasteValue(value, selRows[row], selCols[col]);
            }
        }
    }

    /**
     * Does the same as fillDown along rows: each selected row gets the value of its leftmost
     * selected column in every selected column.
     */
    private void fillRight()
    {
        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns(); 

        for (int row = 0; row < selRows.length; row++) {
            String value = (String) getValueAt(selRows[row], selCols[0]);

            for (int col = 0; col < selCols.length; col++) {
                pasteValue(value, selRows[row], selCols[col]);
            }
        }
    }

    /**
     * Chooses between keeping and replacing the selection by checking whether both the row and the
     * column are already part of the selection.
     */
    void changeSelection(int row, int col)
    {
        boolean rowIsSelected = false;
        int[] selRows = getSelectedRows();
        
        for (int i = 0; i < selRows.length; i++) {
            if (row == selRows[i]) {
        		rowIsSelected = true;
        		break;
            }
        }

        boolean colIsSelected = false;
        int[] selCols = getSelectedColumns();
        
        for (int i = 0; i < selCols.length; i++) {
            if (col == selCols[i]) {
        		colIsSelected = true;
        		break;
            }
        }

        // With toggle and extend both on, JTable applies the anchor's selection state to the range
        // from the anchor to this cell, which keeps a block that contains the cell; otherwise the
        // selection becomes this one cell.
        if (rowIsSelected && colIsSelected) {
            changeSelection(row, col, true, true);
        } else {
            changeSelection(row, col, false, false);
        }
    }

    /**
     * @return true if the selected cells are side by side
     */
    protected boolean selectionIsContiguous()
    {
        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns();

        int selRowsLength = selRows.length;
        int selColsLength = selCols.length;

        if (selRowsLength == 0 || selColsLength == 0) {
            return false;
        }

        // JTable returns the selected indexes in ascending order, so the span matches the count
        // only when there are no gaps; for example, rows [2,3,4] give 4-2 == 2 (true), while [1,3]
        // give 2 != 1 (false).
        if ((selRows[selRowsLength - 1] - selRows[0] == selRowsLength - 1) && 
            (selCols[selColsLength - 1] - selCols[0] == selColsLength - 1)) {
            return true;
        } else {
            return false;
		}
    }

    
    //----methods----
    public JScrollPane getScrollPane()
    {
        // The pane holds the row header and corner, so it is the component to add to a layout.
        return pane;
    }

    /**
     * Row and field separators for clipboard text; copy writes them and paste splits on them.
     */
    private static final String NL_RETURN = "\n";
    private static final String NL_TAB =  "\t";

    /**
     * Puts the selection on the system clipboard as tab-separated fields with a newline after
     * every row, including the last; for example, a 2x2 block a,b / c,d becomes "a\tb\nc\td\n".
     */
    protected void copySelection()
    {
        StringBuffer buf = new StringBuffer();

        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns(); 

        // Only a rectangular block can be written as rows of equal length, so any other selection
        // shows an error and leaves the clipboard as it was.
        if (!selectionIsContiguous()) {
            AppLogger.showMessage(
                GuiConstants.get("selected.cells.contiguous"), 
                JOptionPane.ERROR_MESSAGE);
            return;

        }

        for (int row = 0; row < selRows.length; row++) {
            for (int col = 0; col < selCols.length; col++) {
                buf.append(getValueAt(selRows[row], selCols[col]));

                if (col < selCols.length - 1) {
                    buf.append(NL_TAB);
                }
            }

            buf.append(NL_RETURN);
        }

        StringSelection selection = new StringSelection(buf.toString());
        
        Clipboard 
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection is passed both as the contents and as the clipboard owner.
        clipboard.setContents(selection, selection);
    }

    /**
     * Copies before clearing so the clipboard holds the cells' values before deleteSelection
     * empties them.
     */
    protected void cutSelection() 
    {
        copySelection();

        deleteSelection();
    }

    /**
     * Writes clipboard text into the table with its top-left at the first selected cell, one cell
     * per tab field and one row per line; cells past the table's last row or column are skipped by
     * pasteValue.
     */
    protected void pasteSelection()
    {
        int initialRow = getSelectedRows()[0];
        int initialCol = getSelectedColumns()[0];

        try {
            Clipboard
                clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            Transferable content = clipboard.getContents(this);

            String 
                contents = (String) content.getTransferData(DataFlavor.stringFlavor);
            // Both tokenizers also return the delimiters, so empty fields and blank lines can be
            // told apart from ordinary text by comparing with the previous token.
            StringTokenizer 
                st1 = new StringTokenizer(contents, NL_RETURN, true), st2;

            // numCols grows to the widest line seen so far and sets how many cells a later blank
            // line clears; for example, "a\tb\n\nc" writes a and b in the first row, clears two
            // cells in the second, and writes c in the third.
            int numCols = 1; // This should get set to the number of columns on first row iteration
            String lastRow = NL_RETURN;
            int row = 0;

            while (st1.hasMoreTokens()) {
                String rowValue = st1.nextToken();

                // A newline right after a text line only ends that line; it counts as a blank line
                // only when the previous token was also a newline, and lastRow starts as a newline
                // so a leading newline also counts as blank.
                if (!rowValue.equals(NL_RETURN)) {
                    st2 = new StringTokenizer(rowValue, NL_TAB, true);

                    int col = 0;
                    String lastToken = NL_TAB;

                    while (st2.hasMoreTokens()) {
                        String token = st2.nextToken();

                        // lastToken starts as a tab so a tab at the start of a line gives an empty
                        // first cell; for example, "\tb" clears column 0 and puts b in column 1,
                        // and "a\t\tb" fills columns 0..2 with a, empty, b.
                        if (!token.equals(NL_TAB)) {
                            pasteValue(token, initialRow + row, initialCol + col);
                            col++;
                        } else {
                            if (lastToken.equals(NL_TAB)) {
                                // empty cell
                                pasteValue("", initialRow + row, initialCol + col);  
                                col++;                            
                            }

                            // A tab at the end of the line clears one more cell; for example,
                            // "a\t" writes a and then empties the next column.
                            if (!st2.hasMoreTokens()) {
                                // clear any values in cells to the right in the table
                                pasteValue("", initialRow + row, initialCol + col);  
                                col++;                            
                            }
                        }

                        lastToken = token;
                    }

                    if (numCols < col) {
                        numCols = col;
                    }

                    row++;
                } else if (lastRow.equals(NL_RETURN)) {
                    // An empty line in the pasted block clears out the
                    // corresponding row of cells.
                    for (int col = 0; col < numCols; col++) {
                        pasteValue("", initialRow + row, initialCol + col);
                    }

                    row++;
                }

                // Stored so the next newline can tell whether it follows text (a line end) or
                // another newline (a blank line).
                lastRow = rowValue;
            }
        } catch (UnsupportedFlavorException e) {
            AppLogger.showMessage(GuiConstants.get("cannot.paste.selection"), 
                                  JOptionPane.ERROR_MESSAGE);
            AppLogger.logException(e);
        } catch (IOException ioe) {
            AppLogger.showMessage(GuiConstants.get("cannot.paste.selection"));
            AppLogger.logException(ioe);
        }
    }

    /**
     * Clears every cell in the selected rows times the selected columns as one command that can be
     * undone; the constructor captures the selection.
     */
    protected void deleteSelection()
    {
        new DeleteSelection(this);
    }

    // sets the value only if the cell lies within the table
    private void pasteValue(String s, int row, int col) 
    {
        if (row >= getRowCount()) {
            return;
        }

        if (col >= getColumnCount()) {
            return;
        }

        // Goes through the overridden setValueAt, so each pasted or filled cell becomes its own
        // SetValue command.
        setValueAt(s, row, col);
    }

    // overrides JTable method in order to handle undo
    public void setValueAt(Object o, int row, int col)
    {
        // Does not write the cell here; it builds a SetValue command, and that command's execute
        // writes the cell with setValueAtPerm.
        new SetValue(this, o, row, col);
    }

    // actually sets the value (used by undo and redo)
    public void setValueAtPerm(Object o, int row, int col)
    {
        // The cast needs a String, so only strings may reach this method; for example, "ab\tc\nd"
        // is cut to "ab\tc" at the newline and then to "ab" at the tab.
        String value = (String) o;
            
        // Keep only the text before the first line break or tab
        int idx = value.indexOf(NL_RETURN);

        if (idx != -1) {
            value = value.substring(0, idx);
        }

        idx = value.indexOf(NL_TAB);

        if (idx != -1) {
            value = value.substring(0, idx);
        }

        // Writes through JTable's own setValueAt, bypassing this class's override, so no further
        // command is created.
        super.setValueAt(value, row, col);
    }

    /**
     * Commits any cell edit before the model gets a new row, then moves the view down by one row
     * height and resizes the row header for the new row count.
     */
    public void addRow()
    {
        if (getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }

        ((SpreadsheetModel) getModel()).addRow();

        JViewport view = pane.getViewport();
        Point p = view.getViewPosition();
        p.translate(0, getRowHeight());
        view.setViewPosition(p);

        rowHeader.setWidth();
    }

    /**
     * Commits any cell edit, adds a column to the model, and scrolls right by the new last
     * column's preferred width.
     */
    public void addColumn()
    {
        if (getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }

        ((SpreadsheetModel) getModel()).addColumn();

        TableColumnModel
            columnModel = getColumnModel();

        TableColumn
            newColumn = columnModel.getColumn(getColumnCount() - 1);

        // The view column for the new model column is read from the last position, so this relies
        // on the model adding the column at the end.
        JViewport view = pane.getViewport();
        Point p = view.getViewPosition();
        p.translate(newColumn.getPreferredWidth(), 0);
        view.setViewPosition(p);
    }
    
    /**
     * Deletes the selected rows as one command that can be undone; the selection is read when the
     * command executes.
     */
    private void deleteRows()
    {
        new DeleteRow(this, rowHeader);
    }

    /**
     * Does nothing when the view has only one column, so the table can never end up with no
     * columns.
     */
    protected void deleteColumns()
    {
        int[] selCols = getSelectedColumns();

        if (getColumnModel().getColumnCount() > 1) {
            deleteColumns(selCols);
        }
    }

    protected void deleteColumns(int[] selCols)
    {
        new DeleteColumn(this, selCols);
    }

    /**
     * Commits any cell edit, inserts a blank column at model index col, and rebuilds all view
     * columns from the model, which replaces the existing TableColumn objects and any per-column
     * view settings.
     */
    protected void insertColumn(int col)
    {
        if (getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }

        ((SpreadsheetModel) getModel()).insertColumn(col);

        createDefaultColumnsFromModel();
    }

    /**
     * Returns the view index unchanged; this holds only because header reordering is disabled in
     * the constructor.
     */
    public int convertColumnIndexToModel(int viewColumnIndex)
    {
        return viewColumnIndex;
    }

    /**
     * Keeps the preferred width and makes the viewport fifteen rows tall, using the overridden row
     * height.
     */
    public Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension(super.getPreferredScrollableViewportSize().width,
                             getRowHeight() * 15);
    }

    /**
     * Makes rows as tall as the column header's preferred height, so rows and header match; it
     * falls back to JTable's height while no header exists.
     */
    public int getRowHeight()
    {
        if (getTableHeader() != null) {
            return (int) getTableHeader().getPreferredSize().getHeight();
        }

        return super.getRowHeight();
    }

    public Component prepareEditor(TableCellEditor editor, int row, int column)
    {
        Component comp = super.prepareEditor(editor, row, column);
        
        // Selecting all the text means typing into a cell replaces its old contents; any other
        // editor component is reported through AppLogger.firewall.
        if (comp instanceof JTextField) {
            ((JTextField) comp).selectAll();
        } else {
            String NL_UNEXPECTED = "Unexpected ";

            AppLogger.firewall(NL_UNEXPECTED + Util.debugString(comp));
        }

        return comp;
    }

    /**
     * Returning false keeps JTable's built-in actions for Ctrl+C, Ctrl+Z, Delete and Ctrl+Y from
     * running; the key listener added in the constructor still gets these events because listeners
     * run before key bindings.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, 
                                        int condition, boolean pressed)
    {
        // Disable C for Control C
        if (e.getKeyCode() == KeyEvent.VK_C && e.isControlDown()) {
            return false;
        }

        // Disable Z for Control Z
        if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
            return false;
        }

        // Disable DELETE
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            return false;
        }

        // Disable Y for Control Y
        if (e.getKeyCode() == KeyEvent.VK_Y && e.isControlDown()) {
            return false;
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Commits any cell edit still open so the typed text reaches the model before other code reads
     * or changes it.
     */
    public void apply()
    {
        if (getCellEditor() != null) {
        	getCellEditor().stopCellEditing();
        }
    }

    /**
     * Hook used by the constructor; returning AUTO_RESIZE_OFF keeps column widths fixed and lets
     * the table scroll sideways.
     */
    protected int getResizeMode()
    {
        return JTable.AUTO_RESIZE_OFF;
    }

    /**
     * Replaces text from the dsIndex cell onward, or from (0,0) when dsIndex is null. With
     * wholeMatch it only changes cells exactly equal to from; otherwise it changes every cell that
     * contains from.
     */
    public void replaceAll(String from, String to, 
                           DataSourceIndex dsIndex, boolean wholeMatch)
    {
        apply();

        int row = 0;
        int col = 0;

        if (dsIndex != null) {
            row = dsIndex.getRow();
            col = dsIndex.getColumn();
        }

        for (int i = row; i < getRowCount(); i++) {
            // Only the starting row begins at the given column, and later rows start at column 0;
            // for example, starting at (2,3) scans row 2 from column 3 on, then every column of
            // rows 3 and up.
            for (int j = (i == row) ? col : 0; j < getColumnCount(); j++) {
                String val = (String) getValueAt(i, j);

                if (wholeMatch) {
                    if (StringUtil.equals(val, from)) {
                        val = StringUtil.replace(val, from, to);
                        // Each changed cell goes through setValueAt, so every replacement is its
                        // own SetValue command.
                        setValueAt(val, i, j);
                    }
                } else if (val.indexOf(from) > -1) {
                    val = StringUtil.replace(val, from, to);
                    setValueAt(val, i, j);
                }
            }
        }
    }

    /**
     * Replaces every match of from inside the one cell at dsIndex; a null index is reported and
     * nothing changes.
     */
    public void replace(String from, String to, DataSourceIndex dsIndex)
    {
        apply();

        if (dsIndex == null) {
            String NL_MSG = "Data Source Index is null!";
            AppLogger.firewall(NL_MSG);

            return;
        }

        int row = dsIndex.getRow();
        int col = dsIndex.getColumn();

        String val = (String) getValueAt(row, col);
        String newValue = StringUtil.replace(val, from, to);
        setValueAt(newValue, row, col);
    }

    /**
     * Keeps selection, scrolling and text colour in step with the enabled state.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        updateTable(enabled);
    }

    /**
     * A disabled table allows no selection of any kind, its scroll bars are off, and its text uses
     * the system inactive-text colour; an enabled one returns to black text.
     */
    private void updateTable(boolean enabled)
    {
        setCellSelectionEnabled(enabled);
        setRowSelectionAllowed(enabled);
        setColumnSelectionAllowed(enabled);

        pane.getHorizontalScrollBar().setEnabled(enabled);
        pane.getVerticalScrollBar().setEnabled(enabled);

        Color c;

        if (!enabled) {
            c = SystemColor.textInactiveText;
        } else {
            c = Color.BLACK;
        }

        getTableHeader().setForeground(c);
        setForeground(c);

        rowHeader.updateColorAndFont();
    }

    //----inner classes----

    private static class DeleteColumn implements AppCommand
    {
        /**
         * sheet is replaced on undo by the spreadsheet the DataSourceKey names; cols, colIDs and
         * colData are parallel arrays indexed by position in the selection.
         */
        private Spreadsheet sheet;   
        private int[] cols;
        private String[] colIDs;
        private Vector[] colData;

        /**
         * Keeps the selected view column indexes as given; they are used in the model as well,
         * which is valid because view and model indexes match.
         */
        public DeleteColumn(Spreadsheet sheet, int[] selCols) 
        {
            this.sheet = sheet;
            cols = selCols;

            App.getApp().doCommand(this);
        }

        /**
         * Saves each column's name and cell values before removing it from both the view and the
         * model.
         */
        public void execute()
        {
            colIDs = new String[cols.length];
            colData = new Vector[cols.length];

            // Removes from the highest index down so the indexes still to be removed keep pointing
            // at the same columns; JTable returns the selection in ascending order.
            for (int i = cols.length - 1; i >= 0; i--) {
                TableColumn 
                    column = sheet.getColumnModel().getColumn(cols[i]);

                SpreadsheetModel
                    model = (SpreadsheetModel) sheet.getModel();

                colIDs[i] = model.getColumnName(cols[i]);
                colData[i] = new Vector();
                colData[i].addAll(getColumnData(cols[i]));

                sheet.removeColumn(column);
                model.removeColumn(cols[i]); 
            }
        }

        /**
         * Puts the columns back in ascending order, so each insert lands at its old index; for
         * example, deleted columns [1,3] are restored at 1 and then at 3.
         */
        public void undo(Object arg)
        {
            // Only a DataSourceKey says which spreadsheet to restore into; any other argument
            // makes undo do nothing.
            if (arg instanceof DataSourceKey) {
                sheet = ((DataSourceKey) arg).getSpreadsheet();

                for (int i = 0; i < cols.length; i++) { 
                    String name = colIDs[i];
                    int col = cols[i];

                    sheet.insertColumn(col);
                    sheet.changeHeaderName(col, name);

                    for (int row = 0; row < colData[i].size(); row++) { 
                        Object value = colData[i].elementAt(row);

                        // Writes with setValueAtPerm so restoring is not recorded as new commands;
                        // null entries are skipped and keep the new column's default.
                        if (value != null) {
                            sheet.setValueAtPerm(value, row, col); 
                        }   
                    }
                }
            }
        }

        /**
         * Reads column col from every row vector of the model, top to bottom, so index i in the
         * result is row i.
         */
        private Vector getColumnData(int col)
        {
            Vector columnData = new Vector();
            Vector data = ((SpreadsheetModel) sheet.getModel()).getDataVector();

            Iterator iter = data.iterator();

            while (iter.hasNext()) {
                Object value = ((Vector) iter.next()).elementAt(col);
                columnData.add(value);
            }

            return columnData;
        }
    }

    /**
     * Deletes the selected rows and keeps their row vectors and indexes so undo can put them back
     * in place.
     */
    private static class DeleteRow implements AppCommand
    {
        private Spreadsheet sheet; 
        private SpreadsheetRowHeader rowHeader;
        private int[] oldRows;
        private Vector oldRowData;

        public DeleteRow(Spreadsheet sheet, SpreadsheetRowHeader rowHeader)
        {
            this.sheet = sheet;
            this.rowHeader = rowHeader;
            
            App.getApp().doCommand(this);
        }

        public void execute()
        { 
            DefaultTableModel
                model = (DefaultTableModel) sheet.getModel();

            // The selection is read when execute runs, not when the command is built, unlike
            // DeleteSelection.
            int[] selRows = sheet.getSelectedRows();
            oldRows = selRows;

            oldRowData = new Vector();
            
            // Works from the bottom selected row up so earlier indexes stay valid; inserting each
            // row vector at position 0 keeps oldRowData in the same ascending order as oldRows.
            for (int i = selRows.length - 1; i >=0; i--) {
                oldRowData.add(0, model.getDataVector().elementAt(selRows[i]));
                model.removeRow(selRows[i]);
            }

            rowHeader.setWidth();
        }

        public void undo(Object arg)
        { 
            if (arg instanceof DataSourceKey) {
                sheet = ((DataSourceKey) arg).getSpreadsheet();

                DefaultTableModel 
                    model = (DefaultTableModel) sheet.getModel();

                // Inserting in ascending order puts each row back at its old index; for example,
                // deleted rows [2,5] come back at 2 and then at 5.
                for (int i = 0; i < oldRows.length; i++) {
                    model.insertRow(oldRows[i], 
                                    (Vector) oldRowData.elementAt(i));
                }
            }
        }
    }

    /**
     * Clears a block of cells; rows and cols are captured in the constructor, so execute and undo
     * act on the same cells even if the selection changes later.
     */
    private static class DeleteSelection implements AppCommand
    { 
        private Spreadsheet sheet;
        private Vector removedValues;
        private int[] rows;
        private int[] cols;

        public DeleteSelection(Spreadsheet sheet)
        {
            this.sheet = sheet;
            rows = sheet.getSelectedRows();
            cols = sheet.getSelectedColumns();

            App.getApp().doCommand(this);
        }
        
        /**
         * Keeps the old values in row-major order, the same order undo reads them back.
         */
        public void execute()
        {
            removedValues = new Vector();

            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < cols.length; col++) {
                    removedValues.add(sheet.getValueAt(rows[row], cols[col]));
                    // Clears with setValueAtPerm so the whole block is one command and not one
                    // SetValue per cell.
                    sheet.setValueAtPerm("", rows[row], cols[col]);
                }
            }
        }

        public void undo(Object arg)
        {
            if (arg instanceof DataSourceKey) {
                sheet = ((DataSourceKey)arg).getSpreadsheet();

                Iterator valIter = removedValues.iterator();

                for (int row = 0; row < rows.length; row++) {
                    for (int col = 0; col < cols.length; col++) {
                        // Walks the cells in the same row-major order execute used, so each saved
                        // value returns to its own cell.
                        if (valIter.hasNext()) {
                            Object val = valIter.next();
                            sheet.setValueAtPerm(val, rows[row], cols[col]);
                        } else { 
                            AppLogger.firewall("Ran out of values!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-cell edit command created by Spreadsheet.setValueAt; the cell is fixed by row and
     * col, and the sheet can be replaced on undo.
     */
    private static class SetValue implements AppCommand
    {
        private int row;
        private int col;
        private Object oldVal;
        private Object newVal;
        private Spreadsheet sheet;

        public SetValue(Spreadsheet sheet, Object o, int row, int col)
        {
            this.row = row;
            this.col = col;
            newVal = o;
            this.sheet = sheet;

            App.getApp().doCommand(this);
        }

        public void execute()
        { 
            // Reads the old value when the command executes rather than when it is built, so undo
            // restores whatever the cell held just before the write.
            oldVal = sheet.getValueAt(row, col);
            sheet.setValueAtPerm(newVal, row, col);
        }

        /**
         * Only a DataSourceKey argument undoes the write; the old value goes back through
         * setValueAtPerm so undo adds no new command.
         */
        public void undo(Object arg)
        { 
            if (arg instanceof DataSourceKey) {
                sheet = ((DataSourceKey) arg).getSpreadsheet();
                sheet.setValueAtPerm(oldVal, row, col);
            }
        }
    }
}
