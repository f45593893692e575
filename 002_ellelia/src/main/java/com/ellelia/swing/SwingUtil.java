package com.ellelia.swing;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.IconUtil;
import com.ellelia.swing.table.ColumnGroup;
import com.ellelia.swing.table.GroupableTableHeader;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Static helpers for Swing menus, combo boxes, tables, tool tips and window icons. Several helpers
 * treat the app as headless when App.showAppConsole() is false and then run work on the calling
 * thread.
 */
public class SwingUtil {
  /**
   * Determines if the current thread is the event dispatch thread for the gui
   *
   * @return Boolean True if the app console is shown and this is the event dispatch thread
   */
  public static boolean isEventDispatchThread() {
    // Returns false whenever the app console is not shown, even on the event dispatch thread, so
    // the assertions below stay silent in that mode.
    return App.showAppConsole() && SwingUtilities.isEventDispatchThread();
  }

  /**
   * Used to assert that we are running in the event dispatching thread and if not fire an assertion
   */
  public static void assertSwingThread() {
    // Reports only when the console exists and is realized; before that, calls from other threads
    // pass without a report.
    if (!isEventDispatchThread()) {
      Console console = App.getAppConsole();
      if (console != null && console.isRealized()) {
        final String NL_SHOULD_BE_CALLED = "Should be called from event dispatch thread!";
        AppLogger.firewall(NL_SHOULD_BE_CALLED);
      }
    }
  }

  /**
   * Used to assert that we are not running in the event dispatching thread and if we are fire an assertion
   */
  public static void assertNotSwingThread() {
    // isEventDispatchThread already implies the console is shown, so no further console check is
    // needed here.
    if (isEventDispatchThread()) {
      final String NL_SHOULD_NOT_BE_CALLED = "Should not be called from event dispatch thread!";
      AppLogger.firewall(NL_SHOULD_NOT_BE_CALLED);
    }
  }

  /**
   * Set a JComboBox value if it already exists then select it
   */
  public static void setComboBoxValue(Object value, JComboBox box) {
    setComboBoxValue(value, box, true);
  }

  /**
   * Set a JComboBox value if it already exists then optionally select it
   */
  public static void setComboBoxValue(Object value, JComboBox box, boolean select) {
    // value must be non-null, since it is compared with equals.
    boolean found = false;
    for (int i = 0; i < box.getItemCount(); i++) {
      if (value.equals(box.getItemAt(i))) {
        found = true;
        if (select)
          box.setSelectedIndex(i);
        break;
      }
    }

    // A missing value is appended at the end, not inserted in order; call sortComboBox afterwards
    // if order matters.
    if (!found) {
      box.addItem(value);
      if (select)
        box.setSelectedItem(value);
    }
  }

  /**
   * Return the selected Item in the Combo Box if it is editable it returns that string otherwise the item selected from the list is
   * returned
   */
  public static Object getSelectedValue(JComboBox box) {
    // For an editable box the typed text wins over the list selection, so the result may be a
    // value that is not in the list.
    if (box.isEditable())
      return box.getEditor().getItem();
    else
      return box.getSelectedItem();
  }

  /**
   * Does the combo box contain the specified item
   *
   * @param box The combo box to search
   * @param value The object to compare against
   * @return boolean True if the value is contained
   */
  public static boolean containsValue(JComboBox box, Object value) {
    // A null value always yields false, even if the box holds a null item.
    if (value != null) {
      for (int i = 0; i < box.getItemCount(); i++) {
        if (value.equals(box.getItemAt(i))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Invoke a Runnable.run() as soon as possible
   * <p>
   * If we are not in the swing thread invokeLater is executed otherwise run is executed directly
   *
   * @param run The Runnable method to invoke soon
   */
  public static void invokeSoonest(final Runnable run) {
    // When the console is hidden or this is already the event dispatch thread, run executes
    // synchronously on the caller, so it must not rely on running later.
    if (App.showAppConsole() && !SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(run);
    }
    else {
      run.run();
    }
  }

  /**
   * Sort the contents of a combo box in ascending order(or alphabetically)
   * <p>
   * assumes that all the items are relatively the same type of objects
   *
   * @param box The combo box to sort
   */
  public static void sortComboBox(JComboBox box) {
    sortComboBox(box, new Comparator<Object>() {
      public int compare(Object o1, Object o2) {
        return o1.toString().compareToIgnoreCase(o2.toString());
      }
    });
  }

  /**
   * Sort the contents of a combo box
   * <p>
   * This function sorts the combo box's items by using a comparator.
   * <p>
   * assumes that all the items are relatively the same type of objects
   *
   * @param box The combo box to sort
   * @param comp The comparator to sort by
   */
  public static void sortComboBox(JComboBox box, final Comparator<Object> comp) {
    // Create a TreeSet containing the values of the combo box so they are
    // sorted by the comparator.
    TreeSet<Object> set = new TreeSet<Object>(comp);
    // The TreeSet keeps only one of any items the comparator calls equal, so with the default
    // comparator "Abc" and "abc" collapse into one entry.
    if (box != null) {
      for (int i = 0; i < box.getItemCount(); ++i) {
        set.add(box.getItemAt(i));
      }
    }
    else {
      final String NL_NULL_BOX = "Method received a null argument for box!";
      AppLogger.firewall(NL_NULL_BOX);
    }

    // After the set is sorted, we want to replace the values in the combo
    // box with the new sorted values. First we extract the new sorted
    // value list into an Object List. This allows us to set the combo box
    // values anew using combo's setModel method.
    Object box_array[] = set.toArray();
    // The box gets a new DefaultComboBoxModel, so listeners registered on the old model no longer
    // see its changes.
    box.setModel(new DefaultComboBoxModel<Object>(box_array));
  }

  /**
   * Invoke a Runnable.run() as soon as possible and wait
   * <p>
   * If we are not in the swing thread invokeAndWait is executed otherwise run is executed directly
   *
   * @param run The Runnable method to invoke soon and wait
   */
  public static void invokeAndWait(final Runnable run) throws InterruptedException, InvocationTargetException {
    // Running directly on the event dispatch thread is required because
    // SwingUtilities.invokeAndWait throws an Error when called from that thread.
    if (App.showAppConsole() && !SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeAndWait(run);
    }
    else {
      // Exceptions from run propagate here unwrapped, whereas the invokeAndWait path delivers them
      // wrapped in InvocationTargetException.
      run.run();
    }
  }

  /**
   * Helper function to simplify adding components with a gridbag layout manager
   *
   * This method will take both the layout manager and the component to add and configure the layout with a component then add the
   * component to container
   *
   * @param container The container to add the component to
   * @param addOn The component that is later added to the container
   * @param gbl The GridBagLayout manager of the container
   * @param gbc The GridBagConstraints of the manager that is used to configure the layout manager
   * @param row The row of this component
   * @param column The column of this component
   * @param width The column width of this component
   * @param height The row width of this component
   */
  public static void addComponent(Container container, Component addOn, GridBagLayout gbl, GridBagConstraints gbc,
                                  int row, int column, int width, int height) {
    // gbc is changed and left with these values, so later calls sharing it keep any fields not set
    // here, such as fill, weights and insets.
    gbc.gridx = column;
    gbc.gridy = row;
    gbc.gridwidth = width;
    gbc.gridheight = height;
    // setConstraints copies gbc, so reusing the same gbc for the next component does not affect
    // this one.
    gbl.setConstraints(addOn, gbc);
    container.add(addOn);
  }

  // /////////////////////////////////////////////////////////////////////////
  // //// JMenu ////////////////////////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////
  /**
   * Adds a separator to a JMenu or JPopupMenu unless it is empty or already ends with a separator
   */
  public static void addSeparator(Container container) {
    // Other container types are ignored. Skipping empty menus and trailing separators keeps a menu
    // from starting with a separator or showing two in a row.
    if (container instanceof JMenu) {
      JMenu menu = (JMenu) container;
      if (menu.getItemCount() == 0) {
        return;
      }
      if (menu.getMenuComponent(menu.getItemCount() - 1) instanceof JSeparator) {
        return;
      }
      menu.addSeparator();
    }
    else if (container instanceof JPopupMenu) {
      JPopupMenu menu = (JPopupMenu) container;
      if (menu.getComponentCount() == 0) {
        return;
      }
      if (menu.getComponent(menu.getComponentCount() - 1) instanceof JSeparator) {
        return;
      }
      menu.addSeparator();
    }
  }

  /**
   * Aligns all menu items in the menu and submenus so if any has an icon, all have one and there is alignment for menu text
   */
  public static <T extends MenuElement> T alignMenuItems(final T menu) {
  	// Each child is aligned recursively first; the decision is made separately for every menu
  	// level, from the direct JMenuItem children of that level only.
  	final Iterator<MenuElement> compIt = VectorUtil.toVector(menu.getSubElements()).iterator();
    final Vector<JMenuItem> menuItemsVector = new Vector<JMenuItem>();
    boolean doAlign = false;
    while (compIt.hasNext()) {
      final MenuElement component = compIt.next();
      if (component != null) {
        alignMenuItems(component);
        if (component instanceof JMenuItem) {
          final JMenuItem item = (JMenuItem) component;
          menuItemsVector.add(item);
          if (item.getIcon() != null)
            doAlign = true;
        }
      }
    }
    // Padding happens only if at least one sibling has an icon, so menus without icons keep their
    // text flush left.
    if (doAlign)
      doAlignMenuItems(menuItemsVector);
    // Returns the same menu so calls can be chained.
    return menu;
  }

  private static void doAlignMenuItems(Vector<JMenuItem> menuItemsVector) {
  	for (JMenuItem item : menuItemsVector) {
      // Items that already have an icon keep it; only iconless ones get the placeholder.
      if (item != null && item.getIcon() == null) {
        final Icon emptyIcon = IconUtil.emptySquare(16);
        item.setIcon(emptyIcon);
      }
    }
  }

  /**
   * Only JPopupMenu and JMenu are accepted; any other MenuElement, including a JMenuBar, raises
   * IllegalArgumentException.
   */
  public static JMenuItem add(final MenuElement menu, final Action action) {
    if (menu instanceof JPopupMenu) {
      return ((JPopupMenu) menu).add(action);
    }
    else if (menu instanceof JMenu) {
      return ((JMenu) menu).add(action);
    }
    else {
      throw new IllegalArgumentException(Util.debugString(menu));
    }
  }

  /**
   * Same dispatch rule as the Action overload.
   */
  public static void add(final MenuElement menu, final JMenuItem item) {
    if (menu instanceof JPopupMenu) {
      ((JPopupMenu) menu).add(item);
    }
    else if (menu instanceof JMenu) {
      ((JMenu) menu).add(item);
    }
    else {
      throw new IllegalArgumentException(Util.debugString(menu));
    }
  }

  /**
   * Same dispatch rule as the Action overload.
   */
  public static void add(final MenuElement menu, final JMenu sub) {
    if (menu instanceof JPopupMenu) {
      ((JPopupMenu) menu).add(sub);
    }
    else if (menu instanceof JMenu) {
      ((JMenu) menu).add(sub);
    }
    else {
      throw new IllegalArgumentException(Util.debugString(menu));
    }
  }

  /**
   * Sets the underscore in the text of the menu item by reflection method in JMenuItem
   */
  public static void setDisplayedMnemonicIndex(JMenuItem item, int index) {
    // A null text, a negative index or a missing method all end in the empty catch, leaving the
    // item unchanged.
    try {
      final String s = item.getText();
      // The underline is set only when the character at index equals the item's mnemonic, so a
      // mismatching index is ignored without notice.
      if (index >= s.length())
        return;

      else if (s.charAt(index) != item.getMnemonic())
        return;

      final String NL_SET_DISPLAYED_MNEMONIC = "setDisplayedMnemonicIndex";
      // Looked up on the runtime class, so a subclass's public override is the one invoked.
      Method m = item.getClass().getMethod(NL_SET_DISPLAYED_MNEMONIC, new Class[] { int.class });
      m.invoke(item, new Object[] { new Integer(index) });
    } catch (Exception e) {
    }
  }

  /**
   * Does the container contain an active accelerator
   *
   * This recursively looks through the menu tree and its children to see if the specified accelerator is contained within the menu
   *
   * @param c The container to search for components
   * @param keyCode The specified key accelerator code to search for
   * @return True if the key is contained within the menu tree
   */
  public static boolean containsActiveAccelerator(Component c, int keyCode) {
    // A disabled item's own accelerator is ignored, but the children of a JMenu are still searched
    // even when the JMenu itself is disabled.
    if (c instanceof JMenuItem) {
      if (c.isEnabled()) {
        KeyStroke key = ((JMenuItem) c).getAccelerator();
        if (key != null && key.getKeyCode() == keyCode)
          return true;
      }
      if (c instanceof JMenu) {
        JMenu menu = (JMenu) c;
        for (int i = 0; i < menu.getItemCount(); i++) {
          Component child = menu.getMenuComponent(i);
          if (containsActiveAccelerator(child, keyCode))
            return true;
        }
      }
    }
    else if (c instanceof JPopupMenu) {
      // Every component of a popup menu is searched; components that are not menu items return
      // false.
      JPopupMenu menu = (JPopupMenu) c;
      for (int i = 0; i < menu.getComponentCount(); i++) {
        Component child = menu.getComponent(i);
        if (containsActiveAccelerator(child, keyCode))
          return true;
      }
    }

    return false;
  }

  public static boolean contains(JMenu menu, JMenuItem item) {
    // Compares by identity; separators give null from getItem and never match.
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i) == item)
        return true;
    }
    return false;
  }

  public static int indexOf(JMenu menu, JMenuItem item) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i) == item)
        return i;
    }
    return -1;
  }

  // /////////////////////////////////////////////////////////////////////////
  // //// JTable ////////////////////////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////
  /**
   * Enables or disables all direct child components of a container
   */
  public static void setEnabled(Container container, boolean enabled) {
    // Only direct children change; the container itself and deeper descendants keep their state.
    if (container == null)
      return;
    Component[] comps = container.getComponents();
    for (int i = 0; i < comps.length; i++)
      comps[i].setEnabled(enabled);
  }

  /**
   * Enables and disables table, and changes its appearance according to its state
   */
  public static void setTableEnabled(JTable table, boolean enabled) {
    table.setEnabled(enabled);
    Color gridColor = null;
    if (enabled)
      gridColor = Color.black;
    else
      gridColor = Color.gray;
    table.setGridColor(gridColor);

    Color textColor = null;
    if (enabled)
      textColor = Color.black;
    else
      textColor = Color.gray;
    table.setForeground(textColor);
    JTableHeader header = table.getTableHeader();
    header.setForeground(textColor);
  }

  /**
   * For all columns in the table, adjust their widths to fit their contents
   */
  public static void packColumns(JTable table) {
    packColumns(table, 0);
  }

  /**
   * For all columns in the table, adjust their widths to fit their contents. Increase their size by insetPixels pixels
   */
  public static void packColumns(JTable table, int insetPixels) {
    packColumns(table, insetPixels, -1);
  }

  /**
   * For all columns in the table, adjust their widths to fit their contents. Increase their size by insetPixels and limit to
   * maxInitialWidthPixels pixels
   */
  public static void packColumns(JTable table, int insetPixels, int maxInitialWidthPixels) {
    // Auto resize must be off, otherwise the table redistributes the widths set below to fit the
    // viewport.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumnModel tcm = table.getColumnModel();
    for (int col = 0; col < tcm.getColumnCount(); ++col) {
      int optimalWidth = getOptimalWidth(table, col) + insetPixels;
      // A cap of zero or less means no cap. Example: optimal 300 with cap 200 gives 200; with cap
      // -1 it stays 300.
      int width = (maxInitialWidthPixels > 0 && optimalWidth > maxInitialWidthPixels) ? maxInitialWidthPixels : optimalWidth;
      TableColumn column = tcm.getColumn(col);
      column.setPreferredWidth(width);
      // Preferred width survives later layout passes, while width takes effect immediately, so
      // both are set.
      column.setWidth(width);
    }
  }

  /**
   * If the table header is a groupable header with column groups which might overlap with other column groups, resize the columns so
   * the group is the same width as its optimal width if this can be accomplished without making the width smaller
   */
  public static void resizeColumnGroups(JTable table) {
    JTableHeader header = table.getTableHeader();
    if (header instanceof GroupableTableHeader) {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      GroupableTableHeader groupable = (GroupableTableHeader) header;
      TableColumnModel tcm = table.getColumnModel();

      // A column inside nested groups is listed under each enclosing group.
      HashMap<ColumnGroup, Vector<Integer>> cgMap = new HashMap<ColumnGroup, Vector<Integer>>();

      // Build a map between each column group and the columns it contains
      for (int i = 0; i < tcm.getColumnCount(); i++) {
        TableColumn column = tcm.getColumn(i);
        Enumeration<ColumnGroup> groups = groupable.getColumnGroups(column);
        if (groups != null) {
          while (groups.hasMoreElements()) {
            ColumnGroup group = (ColumnGroup) groups.nextElement();
            Vector<Integer> v = cgMap.get(group);
            if (v == null) {
              v = new Vector<Integer>();
            }
            v.add(new Integer(i));
            // put is needed only for a newly created list; for an existing one it stores the same
            // list again.
            cgMap.put(group, v);
          }
        }
      }

      // Iterate over the map and check the column group widths for each,
      // widening columns if needed to accommodate the group header
      Iterator<Map.Entry<ColumnGroup, Vector<Integer>>> entries = cgMap.entrySet().iterator();
      // Groups are visited in HashMap order; widening for one group can already make an
      // overlapping group wide enough, so a later group may need no widening.
      while (entries.hasNext()) {
        Map.Entry<ColumnGroup, Vector<Integer>> entry = entries.next();
        ColumnGroup group = entry.getKey();
        TableCellRenderer renderer = group.getHeaderRenderer();
        Component comp = renderer.getTableCellRendererComponent(table, group.getHeaderValue(), false, false, -1, -1);
        Dimension preferred = comp.getPreferredSize();

        Vector<Integer> v = entry.getValue();
        // Measured after any widening done for groups visited earlier.
        int width = group.getSize(table).width;
        if (v != null && v.size() > 0 && preferred.width > width) {
          // The +1 covers the remainder lost by integer division. Example: header needs 100, group
          // is 90, 3 columns: 10 / 3 = 3, plus 1 gives 4 per column, 12 in total, so the group
          // reaches 102.
          int add = ((preferred.width - width) / v.size()) + 1;
          for (int i = 0; i < v.size(); i++) {
            // Spread the missing width evenly over all columns of the group
            Integer idx = (Integer) v.get(i);
            TableColumn column = tcm.getColumn(idx);
            // Grows from the current width, not the preferred one, and sets both so the change
            // holds after layout.
            column.setPreferredWidth(column.getWidth() + add);
            column.setWidth(column.getPreferredWidth());
          }
        }
      }
    }
  }

  /**
   * Resize the table. Works as follows - The right-most column is flagged as stretchable, but won't on resize completely until there
   * are no additional pixels to hand. The rows are examined from 0 to the last row to look for the longest column extent. The longest
   * column extend is used as a minimum size. The minimum size is used as a ceiling, so that as the column extents change on the rows,
   * the column expand to the largest expanded cell on any row.
   *
   * @param table The table to resize
   * @return The longest size of the text field for the right column
   */
  public static int fitColumns(JTable table) {
    // Default range is every row with a starting longest of 0; an empty table gives lastRow -1 and
    // scans no rows.
    return fitColumns(table, 0, table.getRowCount() - 1, 0, false);
  }

  /**
   * Resize the table. Works as follows - The right-most column is flagged as stretchable, but won't on resize completely until there
   * are no additional pixels to hand. The rows are examined from 0 to the last row to look for the longest column extent. The longest
   * column extend is used as a minimum size. The minimum size is used as a ceiling, so that as the column extents change on the rows,
   * the column expand to the largest expanded cell on any row.
   *
   * @param table The table to resize
   * @param firstRow Lower bound for determining the largest. This allows optimization to ignore rows that don't need to be examined;
   * this call
   * Preconditions: @param firstRow > 0, @param lastRow > @param firstRow
   * @param lastRow Upper bound for determining the definition largest. This allows optimization to ignore rows that don't need to be
   * examined; this call will also look at lastRow.
   * @param longest The largest value so far. Allows incremental update of table row data from a call with a value of firstRow greater
   * that 0.
   * @param isInsert If true then assume the row is added/or update to jtable when less than the last row (inLine row addition or
   * update). We do this in order to prevent unncessary column sizing
   * @return The longest size of the text field for the right column
   */
  public static int fitColumns(JTable table, int firstRow, int lastRow, int longest, boolean isInsert) {
    // fillColumnRight resizes nothing unless auto resize is off, so it is turned off here first.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumnModel tcm = table.getTableHeader().getColumnModel();
    int n = tcm.getColumnCount();
    boolean changed = false;
    // The last column is skipped here because fillColumnRight sizes it to fill the remaining
    // space.
    for (int i = 0; i < n - 1; i++) { // check all but the last col
      // for longest cell
      TableColumn column = tcm.getColumn(i);
      // If this column needs resizing
      column.setWidth(column.getPreferredWidth());
      int cellWidth = getOptimalWidth(table, i, firstRow, lastRow);
      if (column.getWidth() < cellWidth || i == n - 1 && changed == true) {
        column.setWidth(cellWidth); // resize to longest cell, and
        // Lets the table adjust the other columns after column i is widened.
        table.sizeColumnsToFit(i); // resize others to make space
        changed = true; // set flag to check last column in table
      }
    }
    // Expand the table to stretch the last column to the window width
    return fillColumnRight(table, firstRow, lastRow, longest, isInsert);
  }

  /**
   * A convenience method for setting the size of the table automatically according to all its rows
   *
   * @param table The table to resize
   * @return The longest size of the text field for the right column
   */
  public static int fillColumnRight(JTable table) {
    return fillColumnRight(table, 0, table.getRowCount() - 1, 0, false);
  }

  /**
   * Expand the table to stretch the last column to the window width
   *
   * @param table The table to resize
   * @param firstRow Lower bound for determining the largest. This allows optimization to ignore rows that don't need to be examined;
   * this call
   * Preconditions: @param firstRow > 0, @param lastRow > @param firstRow
   * @param lastRow Upper bound for determining the definition largest. This allows optimization to ignore rows that don't need to be
   * examined; this call will also look at lastRow.
   * @param longest The largest value so far. Allows incremental update of table row data from a call with a value of firstRow greater
   * that 0.
   * @param isInsert If true then assume the row is added/or update to jtable when less than the last row (inLine row addition or
   * update). We do this in order to prevent unncessary column sizing
   */
  private static int fillColumnRight(JTable table, int firstRow, int lastRow, int longest, boolean isInsert) {
    // no point in having this code invoked if AUTO_RESIZE_OFF is not in
    // effect.
    if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
      // Nothing is resized and the passed-in longest is returned unchanged.
      return longest;
    }
    int longestCell = longest;
    JTableHeader header = table.getTableHeader();
    // Without a parent the pane width stays 0, so the right column only gets its content width.
    Component parent = table.getParent();
    TableColumnModel model = header.getColumnModel();
    int index = model.getColumnCount() - 1;
    TableColumn rightCol = model.getColumn(index);
    int currentWidth = rightCol.getWidth();
    int newWidth = currentWidth;
    int paneWidth = 0;
    int totalWidth = model.getTotalColumnWidth();
    if (parent != null) {
      paneWidth = parent.getWidth();
    }
    if (parent instanceof JComponent) {
      JComponent jParent = (JComponent) parent;
      Insets insets = jParent.getInsets();
      // Insets are subtracted so the columns fill the parent's content area, not its border.
      paneWidth -= insets.left + insets.right;
    }
    // Compute the width the right column needs to fill the pane
    if (isInsert) {
      // Only rows firstRow..lastRow are measured and combined with the previous longest, avoiding
      // a rescan of the whole column. Example: pane 500, total 420, right column 100, longest cell
      // 150: newWidth = max(100 + 500 - 420, 150) = 180.
      longestCell = Math.max(getOptimalWidth(table, index, firstRow, lastRow), longest);
      newWidth = Math.max(currentWidth + paneWidth - totalWidth, longestCell);
    }
    else if (totalWidth != paneWidth) {
      // Rescans every row of the right column, and only when the columns do not already match the
      // pane; otherwise the passed longest is returned.
      newWidth = rightCol.getWidth() + paneWidth - totalWidth;

      longestCell = getOptimalWidth(table, index);
      // The right column never shrinks below its widest content, so the table can become wider
      // than the pane.
      newWidth = Math.max(longestCell, newWidth);
    }
    // resize the last column if its width changed
    if (currentWidth != newWidth) {
      // Both widths, the revalidate and the header repaint are needed so header and body show the
      // new width together.
      rightCol.setWidth(newWidth);
      rightCol.setPreferredWidth(newWidth);
      table.revalidate();
      table.repaint();
      header.resizeAndRepaint();
    }
    // Callers pass this back as longest on the next incremental call.
    return longestCell;
  }

  /**
   * Determine the optimal size for this column given by colIndex
   *
   * @param table The table to use to compute the column size
   * @param colIndex The column index to find the optimal width for
   * @return The calculated optimal integer size for the column
   */
  public static int getOptimalWidth(JTable table, int colIndex) {
    return getOptimalWidth(table, colIndex, 0, table.getModel().getRowCount() - 1);
  }

  /**
   * Determine the optimal size for this column given by colIndex
   *
   * This method calculates the largest value if one were to use a cell renderer to display the value of a column at a given row. The
   * value returned by the table model's getValueAt(rowIndex, colIndex).
   *
   * @param table The table to use to compute the column size
   * @param colIndex The column index to find the optimal width for
   * @param firstRow Lower bound for determining the largest. This allows optimization to ignore rows that don't need to be examined;
   * this call
   * @param lastRow Upper bound for determining the definition largest. This allows optimization to ignore rows that don't need to be
   * examined; this call will also look at lastRow.
   * @return The calculated optimal integer size for the column
   */
  public static int getOptimalWidth(JTable table, int colIndex, int firstRow, int lastRow) {
    TableModel model = table.getModel();
    TableColumnModel tcm = table.getColumnModel();
    TableColumn column = tcm.getColumn(colIndex);
    TableCellRenderer tcr = column.getHeaderRenderer();
    if (tcr == null) {
      // Without a column header renderer, the table's renderer for row -1 measures the header
      // value.
      tcr = table.getCellRenderer(-1, colIndex);
    }
    Component comp = tcr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, colIndex);
    // The header gets 2 extra pixels and the final result 2 more. Example: header 40 and widest
    // cell 50 give max(42, 50) + 2 = 52.
    int cellWidth = comp.getPreferredSize().width + 2;

    // The row range is clamped to 0..rowCount-1, so out-of-range bounds are trimmed and lastRow
    // below firstRow scans nothing.
    for (int j = Math.max(0, firstRow); j < Math.min(model.getRowCount(), lastRow + 1); j++) {
      comp = table.getCellRenderer(j, colIndex).getTableCellRendererComponent(table,
          model.getValueAt(j, table.convertColumnIndexToModel(colIndex)), false, false, j,
          colIndex);
      cellWidth = Math.max(comp.getPreferredSize().width, cellWidth);
    }
    return cellWidth + 2;
  }

  // /////////////////////////////////////////////////////////////////////////
  // //// Tool Tips ////////////////////////////////////////////////////////
  // ///////////////////////////////////////////////////////////////////////

  /**
   * Creates a multi line toolTip for gui components. The toolTip will break the specified text into multiple lines of charsPerLine. The
   * resulting string is <html>TEXT<br> TEXT<br></html> where the text is broken into lines of charPerLing rouding up to the next word.
   *
   * @param toolTip The toolTip to break into multiple lines
   * @param charsPerLine The number of characters per line
   * @return The multi line toolTip
   */
  public static String createMultiLineToolTip(String toolTip, int charsPerLine) {
    final String NL_HTML_TAG_START = "<html>";
    final String NL_HTML_TAG_END = "</html>";
    final String NL_HTML_BREAK = "<br>";

    StringBuffer infoBuffer = new StringBuffer();
    infoBuffer.append(NL_HTML_TAG_START);

    // Each line takes charsPerLine characters and then runs on to the next space, so breaks fall
    // only at spaces and the next line starts with that space. Example: "aaaa bbbb cccc" with 6
    // gives "<html>aaaa bbbb<br> cccc</html>".
    int index = 0, spaceIndex;
    while ((index + charsPerLine) < toolTip.length()) {
      infoBuffer.append(toolTip.substring(index, index + charsPerLine));
      index = index + charsPerLine;
      spaceIndex = toolTip.indexOf(' ', index);
      if (spaceIndex != -1) {
        infoBuffer.append(toolTip.substring(index, spaceIndex));
        infoBuffer.append(NL_HTML_BREAK);
        index = spaceIndex;
      }
      else
        break;
    }

    // If no space follows, the rest of the text stays on the last line however long it is. Text no
    // longer than charsPerLine is only wrapped in html tags.
    infoBuffer.append(toolTip.substring(index));
    infoBuffer.append(NL_HTML_TAG_END);

    return infoBuffer.toString();
  }
  
  /**
   * Interrupts the worker if there is one
   * 
   * @param worker - The worker to interrupt
   */
  public static void interrupt(SwingWorker worker) {
    // A null worker is ignored.
    if (worker != null) {
      ThreadUtil.interrupt(worker.getThread());
    }
  }
  
  /**
   * Sets the values of the icon image defines to the frame
   * 
   * @param theWindow
   *   The window to set icons to
   * @param icons
   *   The list of icon images (ordered smallest to largest)
   */
  public static void setIconImages(Window theWindow, List<? extends Image> icons) {
    final String NL_SET_ICON_IMAGES = "setIconImages";
    if (theWindow == null || icons == null)
      return;

    try {
      // Window.setIconImages is called through reflection; if the lookup or call fails, a Frame
      // falls back to a single icon.
      final Method setIconImages = Window.class.getMethod(NL_SET_ICON_IMAGES, new Class[] { List.class });
      setIconImages.invoke(theWindow, icons);
    }
    catch(SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
      // In the fallback an empty list or a window that is not a Frame leaves the icons unchanged.
      if (theWindow instanceof Frame && icons.size() > 0) {
        // The first image is used, which is the smallest when the list is ordered as documented.
        final Image theIcon = icons.get(0);
        if (theIcon != null)
          ((Frame) theWindow).setIconImage(theIcon);
      }
    }
  }

  /**
   * Returns the list of the window images used for any title bars
   * 
   * @param theWindow
   *          The window to get icons from
   * @return The list of icon images (ordered smallest to largest)
   */
  @SuppressWarnings("unchecked")
  public static List<Image> getIconImages(Window theWindow) {
    final String NL_GET_ICON_IMAGES = "getIconImages";
    // Returns null only for a null window; otherwise always a list, possibly empty.
    if (theWindow == null)
      return null;

    try {
      final Method getIconImages = Window.class.getMethod(NL_GET_ICON_IMAGES);
      // The list comes straight from Window.getIconImages.
      return (List<Image>) getIconImages.invoke(theWindow);
    }
    catch(SecurityException e) {
    }
    catch(NoSuchMethodException e) {
    }
    catch(IllegalArgumentException e) {
    }
    catch(IllegalAccessException e) {
    }
    catch(InvocationTargetException e) {
    }

    // Fallback: at most the single Frame icon; other windows yield an empty list.
    final List<Image> ret = new Vector<Image>();
    if (theWindow instanceof Frame) {
      final Image theIcon = ((Frame) theWindow).getIconImage();
      if (theIcon != null)
        ret.add(theIcon);
    }

    return ret;
  }
}
