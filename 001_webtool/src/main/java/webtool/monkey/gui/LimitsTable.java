/*
 * Shows per-page report rows for one profile and machine as a Swing table, either as plain numeric
 * columns or, in graph mode, as bar cells that hold min, avg and max values. The constructor picks
 * the column ids, keeps the selected ones, builds the model through columnsChanged, and then
 * restores the last sort. redraw rebuilds all rows: addHeaderRow runs first and fills the
 * per-column scale that addRow divides by. The sort state and the row limit are static, so every
 * instance shares them. A column's id is always read back from its header title through getType.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ColumnProvider;
import com.ellelia.gui.ReportColumnSelector;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyReport;
import webtool.monkey.PreparedPageReport;
import webtool.project.WebProject;

public class LimitsTable extends JTable implements ReportComponent, ColumnProvider {
  private static final String STR_ITEM = WebtoolConstants.get("item");
  private static final String STR_MIN = WebtoolConstants.get("min");
  private static final String STR_AVG = WebtoolConstants.get("avg2");
  private static final String STR_MAX = WebtoolConstants.get("max3");
  private static final String STR_APPLY_FILTERS = WebtoolConstants.get("apply.filters");
  private static final String STR_SELECT_MAXIMUM_ROWS = WebtoolConstants.get("select.maximum.rows");
  private static final String STR_UNLIMITED = WebtoolConstants.get("unlimited");
  private static final String STR_SELECT_MAXIMUM_ROWS2 = WebtoolConstants.get("select.maximum.rows2");
  private static final String STR_MAXIMUM_ROWS = WebtoolConstants.get("maximum.rows");
  private static final String STR_SELECT_COLUMNS = WebtoolConstants.get("select.columns");

  private static final String BORDER_CENTER = "Center";
  private static final String ROW_LIMIT_20 = "20";
  private static final String ROW_LIMIT_50 = "50";
  private static final String ROW_LIMIT_100 = "100";
  private static final String ROW_LIMIT_200 = "200";
  private static final String ROW_LIMIT_500 = "500";
  private static final String ROW_LIMIT_1000 = "1000";

  /**
   * report comes from the owning window; profileName and machineName choose which prepared reports
   * and maxima are fetched.
   */
  MonkeyReport report;
  ReportWindow reportWindow;
  JPanel panel;
  DecoratedSortableTableHeader header;
  String profileName;
  String machineName;
  boolean showGraph;

  /**
   * maxRows of -1 means unlimited; lastColumn of -1 means no sorted column. sortType is -1 for a
   * plain column and 0, 1 or 2 (min, avg, max) for a bar column.
   */
  private static int maxRows = 100;
  private static int lastColumn = -1;
  private static int sortType = -1;
  private static boolean reversed = false;

  /**
   * currentId is the id the rows are sorted by, -1 when none. scale holds one divisor per model
   * column, 1 or 1000, and is refilled by addHeaderRow.
   */
  int currentId = -1;
  int scale[];

  /**
   * selectedColumns is always a subset of availableColumns and keeps availableColumns' order.
   */
  int[] availableColumns;
  int[] selectedColumns;

  MouseListener mouseListener;

  public LimitsTable(ReportWindow reportWindow, String profileName, String machineName, boolean graph) {
    this(reportWindow, profileName, machineName, graph, null);
  }

  public LimitsTable(ReportWindow reportWindow, String profileName, String machineName, boolean graph, int[] columnIds) {
    this.reportWindow = reportWindow;
    this.report = this.reportWindow.getReport();
    this.profileName = profileName;
    this.machineName = machineName;
    this.showGraph = graph;

    setAutoResizeMode(AUTO_RESIZE_OFF);

    // The popup check runs on both press and release because Swing reports isPopupTrigger on
    // different events on different platforms.
    mouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
          LimitsTable.this.reportWindow.popup(e, LimitsTable.this);
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          LimitsTable.this.reportWindow.popup(e, LimitsTable.this);
      }
    };

    addMouseListener(mouseListener);

    // A header click sends the clicked view column to this table's sortBy.
    header = new DecoratedSortableTableHeader(getColumnModel()) {
      protected void sortBy() {
        LimitsTable.this.sortBy(LimitsTable.this.header.getSelectedColumn());
      }
    };
    // Reordering is off, so view indexes match model indexes; getType, scale and the stored
    // lastColumn all depend on that.
    header.setReorderingAllowed(false);
    setTableHeader(header);

    panel = new JPanel(new BorderLayout());

    if (showGraph) {
      // the first five ids map directly, the rest are summary ids
      availableColumns = new int[12];
      // Example: i = 5 gives 96 + 5 - 1 = 100, and i = 11 gives 106. Graph mode therefore offers
      // ids 0..4 and 100..106.
      for (int i = 0; i < 12; i++) {
        if (i <= 4)
          availableColumns[i] = i;
        else
          availableColumns[i] = 96 + i - 1;
      }
    }
    else {
      // Text mode offers ids 0..28 with no bar columns.
      availableColumns = new int[29];
      for (int i = 0; i < availableColumns.length; i++)
        availableColumns[i] = i;
    }

    // With columnIds, an id is kept only if it is also available; ids that are unknown or repeated
    // add nothing, because the loop walks availableColumns. Without columnIds, every id the report
    // does not mark as skipped is kept.
    Vector list = new Vector();
    for (int i = 0; i < availableColumns.length; i++) {
      if (columnIds != null) {
        for (int j = 0; j < columnIds.length; j++) {
          if (columnIds[j] == availableColumns[i]) {
            list.add(new Integer(availableColumns[i]));
            break;
          }
        }
      }
      else if (!report.isSkipped(availableColumns[i], showGraph))
        list.add(new Integer(availableColumns[i]));
    }
    selectedColumns = new int[list.size()];
    for (int i = 0; i < list.size(); i++)
      selectedColumns[i] = ((Integer) list.elementAt(i)).intValue();

    JScrollPane scrollPane = new JScrollPane(this);
    // The scroll pane shows the popup too, so a right-click on the empty area below the rows still
    // opens the menu.
    scrollPane.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
          LimitsTable.this.reportWindow.popup(e, scrollPane);
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          LimitsTable.this.reportWindow.popup(e, scrollPane);
      }
    });

    panel.add(BORDER_CENTER, scrollPane);

    // The model has to exist before the sort is restored, because getType reads the column titles.
    columnsChanged();

    int lastCol = getLastColumn();
    // The stored column comes from the shared static state and may belong to a table with more
    // columns, so it is used only when it fits this one.
    if (lastCol >= 0 && lastCol < getColumnCount()) {
      header.setSelectedColumn(lastCol);
      header.setReversed(getReversed());

      currentId = getType(lastCol);
      // A bar column needs a sort type of 0..2, since addRows indexes getIDs with it; -1 would be
      // out of range, so it defaults to min.
      if (currentId >= 100 && getSortType() < 0)
        setSortType(0);
      setHeaderPrefix(getSortType());

      // columnsChanged has already drawn once, but currentId was still -1 then, so the rows are
      // drawn again in the restored order.
      redraw(); 
    }
  }

  protected void columnsChanged() {
    String[] labels;

    // Label 0 is the item column; label i + 1 belongs to selectedColumns[i].
    labels = new String[selectedColumns.length + 1];
    labels[0] = STR_ITEM;

    for (int i = 0; i < selectedColumns.length; i++)
      labels[i + 1] = ProjectPanel.getStringWithUnits(selectedColumns[i], false);

    // Replacing the model drops all rows and columns, so the custom header is pointed at the new
    // column model.
    setModel(new UneditableTableModel(labels));
    header.setColumnModel(getColumnModel());

    FontMetrics metrics = header.getFontMetrics(header.getFont());

    for (int i = 0; i < labels.length; i++) {
      // Example: a plain label 45 pixels wide gives max(65, 80) = 80, while the item column and
      // bar columns get 300.
      if (i == 0 || selectedColumns[i - 1] >= 100)
        getColumn(labels[i]).setPreferredWidth(300);
      else
        getColumn(labels[i]).setPreferredWidth(Math.max(metrics.stringWidth(labels[i]) + 20,  80));

      Class clas = getColumnClass(i);
      setDefaultRenderer(clas, new LimitsTableCellRenderer());
    }

    redraw();
  }

  /**
   * The column's id and the header's reversed flag are saved in the shared static state, so later
   * tables sort the same way.
   */
  public void sortBy(int col) {
    currentId = getType(col);

    setReversed(header.getReversed());

    // clicking the same bar column again cycles min -> avg -> max
    if (currentId >= 100) {
      // Example: with reversed off, clicking the same bar column again moves min to avg, then to
      // max, then back to min. With reversed on, the type stays. A different bar column starts at
      // min, and a plain column sets -1.
      if (col == getLastColumn()) {
        if (!getReversed()) {
          setSortType(getSortType() + 1);
          if (getSortType() > 2)
            setSortType(0);
        }
      }
      else
        setSortType(0);
    }
    else
      setSortType(-1);

    setHeaderPrefix(getSortType());
    setLastColumn(col);

    redraw();
  }

  /**
   * Only 0, 1 and 2 get a prefix; -1 or any other value clears it.
   */
  protected void setHeaderPrefix(int n) {
    switch (n) {
      case 0:
        header.setPrefix(STR_MIN);
      break;

      case 1:
        header.setPrefix(STR_AVG);
      break;

      case 2:
        header.setPrefix(STR_MAX);
      break;      

      default:
        header.setPrefix(null);
      break;
    }
    header.repaint();
  }

  public void redraw() {
    removeAllRows();
    addRows();
  }

  protected void addRows() {
    // Plain ids below 29, and -1, are passed through unchanged. A bar id maps through getIDs to
    // three ids, and sortType chooses one; for example, sortType 2 sorts by the third id.
    int type = currentId < 29 ? currentId : ProjectPanel.getIDs(currentId)[getSortType()];
    Vector reports = report.getPreparedReports(profileName, machineName, type, getReversed(), reportWindow.getModemSpeed());

    // The header row must come first because it computes the scale that addRow uses.
    addHeaderRow();

    int row = 0;
    Iterator it = reports.iterator();
    // Only rows that pass the filter count toward the limit, so a filter never shortens the list
    // below maxRows while more reports remain.
    while (it.hasNext() && (getMaxRows() < 0 || row < getMaxRows())) {
      PreparedPageReport ppr = (PreparedPageReport) it.next();
      Filter filter = reportWindow.getFilter();
      if (filter != null && !filter.accept(ppr.getName(), ppr.getData()))
        continue;
      addRow(ppr);
      row++;
    }
  }

  /**
   * Each cell is built from the column's own id, so the cell order follows the header order.
   */
  void addRow(PreparedPageReport ppr) {
    int columnCount = getModel().getColumnCount();
    Object[] data = new Object[columnCount];

    for (int col = 0; col < columnCount; col++) {
      int type = getType(col);

      if (type < 0)
        data[col] = new PageName(ppr.getName());
      else {
        // A bar cell gets the three values divided by the column scale, plus a fourth value: the
        // column maximum taken from the third id, scaled the same way.
        if (type >= 100) {
          int[] ids = ProjectPanel.getIDs(type);
          long[] values = new long[4];
          for (int i = 0; i < 3; i++)
            values[i] = ppr.getData(ids[i]) / scale[col];
          values[3] = getMaxValue(ids[2]) / scale[col];
          data[col] = new LimitsTableCell(this, values, col);
        }
        else
          data[col] = StringUtil.l2ac(ppr.getData(type));
      }
    }

    ((DefaultTableModel) getModel()).addRow(data);
  }

  /**
   * addHeaderRow turns titles into "name, units", so the text before the first comma is looked up.
   * Columns out of range give -1.
   */
  protected int getType(int col) {
    if (col >= 0 && col < getColumnCount()) {
      String title = getColumnName(col);

      int separator = title.indexOf(",");
      if (separator < 0)
        return ProjectPanel.getId(title);
      else
        return ProjectPanel.getId(title.substring(0, separator));
    }

    return -1;
  }

  /**
   * Stores each column's scale and puts one row of bar cells on top that hold only the maximum,
   * marked by -1 for min, avg and max. That row is added only when at least one bar column exists.
   */
  protected void addHeaderRow() {
    int columnCount = getModel().getColumnCount();
    Object[] data = new Object[columnCount];
    scale = new int[columnCount];

    boolean add = false;

    for (int col = 0; col < columnCount; col++) {
      int type = getType(col);

      if (type < 0)
        scale[col] = 1;
      else {
        if (type >= 100) {
          add = true;
          long maxValue;
          if (type < 200)
            maxValue = getMaxValue(ProjectPanel.getIDs(type)[2]);
          else
            maxValue = getMaxValue(col);
          // Example: a maximum of 250000 is above 100000, so the scale is 1000 and the cell shows
          // 250; a maximum of 90000 keeps scale 1.
          scale[col] = maxValue > 100000 ? 1000 : 1;

          data[col] = new LimitsTableCell(this, new long[] { -1, -1, -1, maxValue / scale[col]}, col);
        }
        else {
          getMaxValue(type);
          scale[col] = 1;
          data[col] = "";
        }

        // The units depend on whether the column was scaled, so a column's title can change
        // between redraws.
        String units = ProjectPanel.getUnits(type, scale[col] == 1000);

        if (units.length() > 0) {
          TableColumn tc = getColumnModel().getColumn(col);
          // A title with units gets a comma, and getType splits at that first comma to recover the
          // id.
          tc.setHeaderValue(ProjectPanel.getString(type) + ", " + units);
        }
      }
    }

    if (add)
      ((DefaultTableModel) getModel()).addRow(data);
  }

  /**
   * The maximum is taken at the window's current modem speed, so changing the speed changes both
   * scales and bar lengths.
   */
  protected long getMaxValue(int id) {
    return report.getMax(profileName, machineName, id, reportWindow.getModemSpeed());
  }

  public void removeAllRows() {
    // Rows are removed from the last one backwards so each index stays valid while rows are being
    // removed.
    DefaultTableModel model = (DefaultTableModel) getModel();
    for (int row = model.getRowCount() - 1; row >= 0; row--)
      model.removeRow(row);
  }

  public Component getComponent() {
    return panel;
  }

  void addExtraPopup(JPopupMenu menu) {
    JMenuItem filters = new JMenuItem(STR_APPLY_FILTERS);
    filters.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ReportFilters rf = new ReportFilters(reportWindow, LimitsTable.this);
        rf.setFilter(reportWindow.getFilter());
        rf.showFilters();
      }
    });
    menu.add(filters);

    JMenuItem selectMaxRows = new JMenuItem(STR_SELECT_MAXIMUM_ROWS);
    selectMaxRows.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String[] rows = new String[] { ROW_LIMIT_20, ROW_LIMIT_50, ROW_LIMIT_100, ROW_LIMIT_200, ROW_LIMIT_500, ROW_LIMIT_1000,
            STR_UNLIMITED};
        // The dialog preselects the current limit. Cancel returns null and leaves everything
        // unchanged.
        String s = (String) JOptionPane.showInputDialog(App.getApp().getConsole(), STR_SELECT_MAXIMUM_ROWS2, STR_MAXIMUM_ROWS,
            JOptionPane.PLAIN_MESSAGE, null, rows, getMaxRows() < 0 ? STR_UNLIMITED : String.valueOf(getMaxRows()));
        if (s != null) {
          try {
            // The limit is static, so other tables use it on their next redraw. A parse failure is
            // logged and the table is redrawn with the old limit.
            setMaxRows(s.equals(STR_UNLIMITED) ? -1 : Integer.parseInt(s));
          }
          catch (NumberFormatException nfe) {
            AppLogger.logException(nfe);
          }

          redraw();
        }
      }
    });
    menu.add(selectMaxRows);

    JMenuItem selectColumns = new JMenuItem(STR_SELECT_COLUMNS);
    selectColumns.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new ReportColumnSelector(LimitsTable.this);
      }
    });
    menu.add(selectColumns);
  }

  /**
   * Returns true as soon as any shown column's id depends on modem speed.
   */
  public boolean doModemPopup() {
    for (int i = 0; i < getColumnCount(); i++) {
      if (ProjectPanel.dependsOnModemSpeed(getType(i)))
        return true;
    }

    return false;
  }

  public boolean isGraph() {
    return showGraph;
  }

  public static int getMaxRows() {
    return maxRows;
  }

  public static void setMaxRows(int rows) {
    maxRows = rows;
  }

  protected static int getLastColumn() {
    return lastColumn;
  }

  protected static void setLastColumn(int col) {
    lastColumn = col;
  }

  protected static int getSortType() {
    return sortType;
  }

  protected static void setSortType(int type) {
    sortType = type;
  }

  protected static boolean getReversed() {
    return reversed;
  }

  protected static void setReversed(boolean value) {
    reversed = value;
  }

  public String getName(int id) {
    return ProjectPanel.getString(id);
  }

  public int getID(String name) {
    return ProjectPanel.getId(name);
  }

  /**
   * Filters ids in the same way as the constructor, then records the complement as skipped in the
   * report so that later tables built without ids default to this choice. Clearing the header
   * selection removes the sort marker.
   */
  public void setVisibleColumns(int[] ids) {
    Vector list = new Vector();

    for (int i = 0; i < availableColumns.length; i++) {
      for (int j = 0; j < ids.length; j++) {
        if (availableColumns[i] == ids[j]) {
          list.add(new Integer(availableColumns[i]));
          break;
        }
      }
    }

    selectedColumns = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      selectedColumns[i] = ((Integer) list.elementAt(i)).intValue();
    }
    report.setSkippedColumns(getSkippedColumns(ids), showGraph);
    header.setSelectedColumn(-1);
    columnsChanged();
  }

  public int[] getAllColumns() {
    return availableColumns;
   }

  public int[] getVisibleColumns() {
    return selectedColumns;
  }

  /**
   * Stores the complement of ids in the project info, with one list for bar tables and one for
   * text tables. Without a project it does nothing.
   */
  public void saveSettings(int[] ids) {
    WebProject proj = report.getWebProject();
    if (proj != null) {
      MonkeyInfo info = MonkeyPlugIn.getInfo(proj);
      int[] skip = getSkippedColumns(ids);
      if (showGraph)
        info.setSkippedBarGraphTableColumns(skip);
      else
        info.setSkippedTextTableColumns(skip);
    }
  }

  /**
   * Returns the available ids that are not in ids, in availableColumns order. Example: text mode
   * with ids {0, 1} gives 2..28, which is 27 ids.
   */
  int[] getSkippedColumns(int[] ids) {
    Vector list = new Vector();
    for (int i = 0; i < availableColumns.length; i++) {
      boolean skipped = true;
      for (int j = 0; j < ids.length; j++) {
        if (availableColumns[i] == ids[j]) {
          skipped = false;
          break;
        }
      }
      if (skipped)
        list.add(new Integer(availableColumns[i]));
    }

    int[] skip = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      skip[i] = ((Integer) list.elementAt(i)).intValue();
    }

    return skip;
  }
  
  /**
   * Uses the same project check as saveSettings, so saving is offered only when it will actually
   * store something.
   */
  public boolean allowSaveSettings() {
    if (report.getWebProject() != null)
      return true;

    return false;
  }
}
