/*
 * Shows requirement rows in an editable three-column Swing table with Add and Remove buttons. The
 * rows are the item list taken from the controller at construction. The anonymous table model
 * reads and writes that list directly. Adds, removes and cell edits notify the table and the
 * optional listener. The type column is edited through a combo box of the six type constants, and
 * the other columns through text fields. Nothing reaches the config until apply hands the list to
 * the controller, which rebuilds the config from it.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.GuiConstants;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Displays the requirements tracked by the load test configuration.
 */
public class RequirementsTrackingView extends ApplyableView
{
  private static final String   STR_ADD    = GuiConstants.get("add");
  private static final String   STR_REMOVE = GuiConstants.get("remove");
  private static final String   STR_TYPE   = GuiConstants.get("type");
  private static final String   STR_ID     = GuiConstants.get("id");
  private static final String   STR_URL    = GuiConstants.get("url");

  /**
   * The same strings are shown in the type column and matched by the controller, so changing one
   * changes which config list a row is written to.
   */
  protected static final String NL_ASSET = "@asset";
  protected static final String NL_BUGZILLA = "@bugzilla";
  protected static final String NL_FR = "@fr";
  protected static final String NL_PR = "@pr";
  protected static final String NL_REQ = "@req";
  protected static final String NL_TASK = "@task";
  private static final String[] types    = { NL_ASSET, NL_BUGZILLA, NL_FR, NL_PR, NL_REQ, NL_TASK }; // No
                                                                                                   // internationalization.

  protected List<ReqItem>               items;
  protected JTable              table;
  protected TableModel          tableModel;
  private JScrollPane           scrollPane;
  private JButton               addButton;
  private JButton               removeButton;
  /**
   * Optional extra observer told after each change; every use checks it for null first.
   */
  protected TableModelListener  listener;
  protected RequirementsTrackingController controller;

  public RequirementsTrackingView(RequirementsTrackingController controller)
  {
    super(new BorderLayout());
    // items must be set before init, since the JTable built there queries the model, which reads
    // items.
    this.items = controller.getRequirements();
      this.controller = controller;
    init();
  }

  private void init()
  {
    tableModel = getTableModel();
    table = new JTable(tableModel);
    Vector identifiers = identifiers();
    // getColumn looks columns up by header value, so these identifiers must stay equal to the
    // names returned by getColumnName.
    for (Iterator i = identifiers.iterator(); i.hasNext();) {
      String identifier = (String) i.next();
      TableColumn column = table.getColumn(identifier);
      column.setCellEditor(getTableCellEditor(identifier));
    }

    scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane, BorderLayout.CENTER);

    JPanel addPanel = new JPanel();
    addButton = new JButton(STR_ADD);
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        addItem(getNewItem());
      }
    });
    removeButton = new JButton(STR_REMOVE);
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Stopping an active edit first writes the pending value into its row before the rows
        // shift.
        TableCellEditor cellEditor = table.getCellEditor();
        if (cellEditor != null) {
          cellEditor.stopCellEditing();
        }
        int selected = table.getSelectedRow();
        if (canRemove(selected)) {
          items.remove(selected);
          TableModelEvent tableEvent = new TableModelEvent(tableModel);
          table.tableChanged(tableEvent);
          if (listener != null) {
            listener.tableChanged(tableEvent);
          }
          int size = items.size();
          // Keeps a selection near the removed row: with 3 items, removing row 2 leaves size 2, so
          // row 1 is selected; removing row 0 keeps row 0 selected.
          if (selected >= size) {
            table.changeSelection(size - 1, 0, false, false);
          }
          else {
            table.changeSelection(selected, 0, false, false);
          }
        }
      }
    });
    addPanel.add(addButton);
    addPanel.add(removeButton);
    add(addPanel, BorderLayout.SOUTH);
  }

  public void addItem(Object item)
  {
    // ReqItem does not override equals, so contains compares by identity and a fresh item from
    // getNewItem is never found.
    boolean exists = items.contains(item);
    if (!exists && (item instanceof ReqItem)) {
      items.add((ReqItem) item);
      TableModelEvent tableEvent = new TableModelEvent(tableModel);
      table.tableChanged(tableEvent);
      if (listener != null) {
        listener.tableChanged(tableEvent);
      }
    }
  }

  protected boolean canRemove(int row)
  {
    // -1 is what getSelectedRow returns when nothing is selected.
    if (row == -1 || items.size() <= row) {
      return false;
    }
    return true;
  }

  public void setEnabled(boolean enable)
  {
    table.setEnabled(enable);
    addButton.setEnabled(enable);
    removeButton.setEnabled(enable);
  }

  private Object getNewItem()
  {
    ReqItem newItem = new ReqItem();
    newItem.setType(NL_TASK);
    return newItem;
  }

  private TableModel getTableModel()
  {
    return new AbstractTableModel()
    {
      public int getColumnCount()
      {
        return 3;
      }

      public int getRowCount()
      {
        return items.size();
      }

      public Object getValueAt(int row, int col)
      {
        // Column 2, and any index beyond it, returns the URL.
        ReqItem reqItem = (ReqItem) items.get(row);
        if (col == 0) {
          return reqItem.getType();
        }
        else if (col == 1) {
          return reqItem.getId();
        }
        return reqItem.getUrl();
      }

      public String getColumnName(int columnIndex)
      {
        String returnVal = ""; //$NON-NLS-1$
        switch (columnIndex)
        {
        case 0:
          returnVal = STR_TYPE;
          break;
        case 1:
          returnVal = STR_ID;
          break;
        case 2:
          returnVal = STR_URL;
          break;
        }
        return returnVal;
      }

      public boolean isCellEditable(int row, int col)
      {
        return true;
      }

      public void setValueAt(Object value, int row, int col)
      {
        // Guards against a late edit reaching a row index that a remove has already taken out of
        // the list.
        if (row >= items.size()) {
          // can happen when you're in the table and select remove
          return;
        }
        ReqItem reqItem = (ReqItem) items.get(row);
        String text = value.toString().trim();
        // Blank or whitespace-only input leaves the field as it was, yet the update still fires,
        // so the cell redraws its old value.
        if (text.length() > 0) {
          switch (col)
          {
          case 0:
            reqItem.setType(text);
            break;
          case 1:
            reqItem.setId(text);
            break;
          case 2:
            reqItem.setUrl(text);
            break;
          }
        }
        this.fireTableCellUpdated(row, col);
        if (listener != null) {
          listener.tableChanged(new TableModelEvent(tableModel));
        }
      }
    };
  }

  private TableCellEditor getTableCellEditor(Object identifier)
  {
    DefaultCellEditor tableCellEditor = null;
    // identifier is the column header, so only the type column gets the combo box.
    if (STR_TYPE.equals(identifier)) {
      JComboBox typesBox = new JComboBox(types);
      tableCellEditor = new DefaultCellEditor(typesBox);
    }
    else {
      JTextField cellTextField = new JTextField();
      tableCellEditor = new DefaultCellEditor(cellTextField);
    }
    return tableCellEditor;
  }

  private Vector<String> identifiers()
  {
    return VectorUtil.toVector(new String[] {STR_TYPE, STR_ID, STR_URL});
  }

  /**
   * Returns null in every state; no check is made before apply.
   */
  public String canApply()
  {
    return null;
  }

  public void apply()
  {
    controller.applyRequirements(items);
  }

  /**
   * Plain holder for one row; without an equals override, list lookups match only the same
   * instance.
   */
  public static class ReqItem {
    private String type;
    private String id;
    private String url;

    public String getType() {
      return type;
    }
    public void setType(String type) {
      this.type = type;
    }
    public String getId() {
      return id;
    }
    public void setId(String id) {
      this.id = id;
    }
    public String getUrl() {
      return url;
    }
    public void setUrl(String url) {
      this.url = url;
    }
  }
}
