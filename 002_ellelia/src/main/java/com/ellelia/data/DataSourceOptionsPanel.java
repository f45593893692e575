/*
 * Swing panel that edits a DataSource's row-use, iteration and partition settings. The constructor
 * copies the partition maps, builds titled sections for row usage, iteration, optional advanced
 * options and partitions, then calls enableOptions so enabled states match the stored row use.
 * Partition table edits change only the panel's copies. apply() writes the panel's choices back to
 * the data source, and when custom partitions are chosen it first validates and clamps them.
 * redraw swaps the machine list that drives the table columns.
 */
package com.ellelia.data;

import com.ellelia.app.App;
import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DataSourceOptionsPanel extends JPanel {

  private final static String NL_MELRIRIX = "MelriRix";
  private final static String SEQUENTIALLY = GuiConstants.get("sequentially");//$NON-NLS-1$
  private final static String RANDOMLY = GuiConstants.get("randomly");//$NON-NLS-1$
  private final static String STR_ROW_USAGE = GuiConstants.get("row.usage");//$NON-NLS-1$
  private final static String STR_ITERATION_OPTIONS = GuiConstants.get("iteration.options");//$NON-NLS-1$
  private final static String STR_ADVANCED_ITERATION_OPTIONS = GuiConstants.get("advanced.iteration.options");//$NON-NLS-1$

  private JLabel label;

  private JCheckBox useRowsOnce;

  private JComboBox box;

  private JCheckBox iterationScope;

  private JCheckBox concurrent;

  private JRadioButton defPartRadio;

  private JRadioButton custPartRadio;

  private JTable partTable;

  private DataSource dataSource;

  /**
   * Machine names, one per partition table column after the heading column; list order sets column
   * order and redraw replaces it.
   */
  private List<String> instances;

  /**
   * Working copy keyed by machine name, holding zero-based first-row indexes; the table shows them
   * plus one, and a missing key shows as a blank cell.
   */
  private Map<String, Integer> partsFirstRow;

  /**
   * Working copy of zero-based last-row indexes, keyed and shown the same way as partsFirstRow.
   */
  private Map<String, Integer> partsLastRow;

  /**
   * Stays null when the advanced options are not shown, so every use is guarded by a null check.
   */
  private AdvancedOptionsControl aoc;

  public DataSourceOptionsPanel(DataSource dataSource) {
    // An empty list yields a partition table with only the heading column.
    this(dataSource, new Vector<String>());
  }

  public DataSourceOptionsPanel(DataSource dataSource, List<String> instances) {
    super(new GridBagLayout());

    this.dataSource = dataSource;
    this.instances = instances;

    // Copies are edited by the table and written back only in apply(); Hashtable throws
    // NullPointerException if the source holds a null key or value.
    partsFirstRow = new Hashtable<>(dataSource.getPartitionFirstRow());
    partsLastRow = new Hashtable<>(dataSource.getPartitionLastRow());

    // One layout object and one mutable constraints object are reused for nested panels;
    // setConstraints stores a copy of c, so later changes to c only affect components set after
    // them.
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;

    // row usage panel
    JPanel rowUsage = new JPanel(bag);
    rowUsage.setBorder(new TitledBorder(STR_ROW_USAGE));
    useRowsOnce = new JCheckBox(GuiConstants.get("use.each.row.only.once"));//$NON-NLS-1$
    useRowsOnce.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Ticking disables and resets the other options, unticking re-enables them.
        enableOptions(!useRowsOnce.isSelected());
      }
    });
    bag.setConstraints(useRowsOnce, c);
    rowUsage.add(useRowsOnce);
    concurrent = new JCheckBox(
        GuiConstants.get("different.users.can.use.the.same.row.concurrently"));//$NON-NLS-1$
    // Row use 0 means rows are shared concurrently, 1 means not shared, and 2 means each row is
    // used once, matching apply().
    concurrent.setSelected(dataSource.getRowUse() == 0);
    concurrent.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Re-run so the partition radios follow the concurrent box: they are enabled only when
        // concurrent use is off.
        enableOptions(!useRowsOnce.isSelected());
      }
    });
    bag.setConstraints(concurrent, c);
    rowUsage.add(concurrent);
    bag.setConstraints(rowUsage, c);
    add(rowUsage);

    // iteration options panel
    JPanel iterationPanel = new JPanel(bag);
    // From here each component takes one cell with no horizontal weight, so the label and combo
    // stay left while the glue absorbs extra width.
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    iterationPanel.setBorder(new TitledBorder(STR_ITERATION_OPTIONS));
    label = new JLabel(GuiConstants.get("virtual.users.iterate.through.data"));//$NON-NLS-1$
    c.weightx = 0;
    bag.setConstraints(label, c);
    iterationPanel.add(label);
    box = new JComboBox<>(new String[] {SEQUENTIALLY, RANDOMLY});
    // The stored iteration type is used as the combo index, so 0 is sequential and 1 is random;
    // apply() stores the index back.
    box.setSelectedIndex(dataSource.getIterationType());
    box.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Compares against the localized display string, the same constant placed in the combo.
        boolean random = box.getSelectedItem().equals(RANDOMLY);
        iterationScope.setEnabled(!random); // no choice for Iteration Scope.
        // (must be Single Row)
        if (random) {
          iterationScope.setSelected(false); // chose Single Row up front
        }
      }
    });
    bag.setConstraints(box, c);
    iterationPanel.add(box);
    // The glue ends the row with REMAINDER, pushing the iterationScope checkbox onto its own line.
    Component glue = Box.createHorizontalGlue();
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(glue, c);
    iterationPanel.add(glue);
    c.weightx = 0;
    iterationScope = new JCheckBox(GuiConstants.get("virtual.users.iterate.all.rows"));//$NON-NLS-1$
    // When the app name equals NL_MELRIRIX the checkbox is never shown or preselected, so apply()
    // always stores scope 0 there.
    if (!NL_MELRIRIX.equals(App.getAppName())) {
      iterationScope.setSelected(dataSource.getIterationScope() == 1);
      bag.setConstraints(iterationScope, c);
      iterationPanel.add(iterationScope);
    }
    bag.setConstraints(iterationPanel, c);
    add(iterationPanel);

    // advanced iteration options panel
    AdvancedOptions advancedOptions = dataSource.createAdvancedOptions();
    // When show() is false the section is skipped and aoc stays null.
    if (advancedOptions.show()) {
      JPanel aocPanel = new JPanel(bag);
      aocPanel.setBorder(new TitledBorder(STR_ADVANCED_ITERATION_OPTIONS));
      aoc = advancedOptions.createControl();
      bag.setConstraints(aoc, c);
      aocPanel.add(aoc);
      bag.setConstraints(aocPanel, c);
      add(aocPanel);
    }

    // partitions component
    Component partitionComp = createPartitionComp();
    // c still carries gridwidth REMAINDER and weightx 0 from the iteration section.
    add(partitionComp, c);

    // Done last because enableOptions touches the combo, checkboxes, aoc, radios and table, which
    // must all exist by now.
    boolean onceOnly = dataSource.getRowUse() == 2;
    useRowsOnce.setSelected(onceOnly);
    enableOptions(!onceOnly);
  }

  private Component createPartitionComp() {
    // build gui components
    JComponent comp = new JPanel(new GridBagLayout());
    comp.setBorder(new TitledBorder(GuiConstants.get("partitions")));//$NON-NLS-1$
    String MACHINE = GuiConstants.get("machine");//$NON-NLS-1$
    final String FIRST_ROW = GuiConstants.get("first.row");//$NON-NLS-1$
    final String LAST_ROW = GuiConstants.get("last.row");//$NON-NLS-1$
    TableModel model = new AbstractTableModel() {

      @Override
      public int getColumnCount() {
        // One heading column plus one column per machine.
        return instances.size() + 1;
      }

      @Override
      public int getRowCount() {
        return 2;
      }

      @Override
      public Object getValueAt(int row, int column) {
        String value = "";//$NON-NLS-1$
        if (column == 0) {
          // row heading
          if (row == 0) {
            value = FIRST_ROW;
          } else {
            value = LAST_ROW;
          }
        } else {
          // table values
          if (row == 0) {
            // first row
            value = getPartitionValue(partsFirstRow, column);
          } else {
            // last row
            value = getPartitionValue(partsLastRow, column);
          }
        }
        return value;
      }

      private String getPartitionValue(Map<String, Integer> parts, int col) {
        String value = "";//$NON-NLS-1$
        // Values are looked up by the column's machine name, not by position; a stored 4 is shown
        // as "5".
        String machine = getColumnName(col);
        Integer intValue = parts.get(machine);
        if (intValue != null) {
          value = Integer.toString(intValue + 1);
        }
        return value;
      }

      @Override
      public String getColumnName(int column) {
        String name = ""; //$NON-NLS-1$
        if (column > 0) {
          name = instances.get(column - 1);
        } else {
          name = MACHINE;
        }
        return name;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        // The heading column is read-only; every machine cell is editable.
        if (column > 0) {
          return true;
        } else {
          return false;
        }
      }

      @Override
      public void setValueAt(Object val, int row, int column) {
        // Row 0 edits first rows, row 1 edits last rows.
        Map<String, Integer> parts = null;
        String machine = getColumnName(column);
        if (row == 0) {
          // first row
          parts = partsFirstRow;
        } else {
          // last row
          parts = partsLastRow;
        }
        try {
          // Typing "3" stores 2; "0" or a negative number is raised to 0 and stored as -1, the
          // empty marker that removeEmptyEntries skips. Non-numeric input leaves the old value.
          Integer intVal = Integer.parseInt(String.valueOf(val));
          intVal = Math.max(0, intVal);
          parts.put(machine, intVal - 1);
        } catch (NumberFormatException e) {
          // ignore errors
        }
      }
    };
    defPartRadio = new JRadioButton(
        GuiConstants.get("use.default.partitions"));//$NON-NLS-1$
    defPartRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        boolean enabled = custPartRadio.isSelected();
        SwingUtil.setTableEnabled(partTable, enabled);
      }
    });
    custPartRadio = new JRadioButton(
        GuiConstants.get("use.custom.partitions"));//$NON-NLS-1$
    custPartRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        boolean enabled = custPartRadio.isSelected();
        SwingUtil.setTableEnabled(partTable, enabled);
      }
    });

    // layout components
    ButtonGroup group = new ButtonGroup();
    group.add(defPartRadio);
    group.add(custPartRadio);
    // Default is selected first so one radio is always on; selecting custom afterwards turns
    // default off through the group, while setSelected(false) on custom leaves default on.
    defPartRadio.setSelected(true);
    custPartRadio.setSelected(dataSource.getUseCustomPartitions());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    comp.add(defPartRadio, c);
    comp.add(custPartRadio, c);
    partTable = new JTable(model);
    JScrollPane pane = new JScrollPane(partTable);
    // Height is twice the table plus header height, leaving room for both rows.
    pane.setPreferredSize(
        new Dimension(partTable.getPreferredSize().width, (partTable.getPreferredSize().height +
            partTable.getTableHeader().getPreferredSize().height) * 2));
    comp.add(pane, c);
    return comp;
  }

  private int getIterationScope() {
    // 1 means each user iterates all rows, 0 means a single row.
    return iterationScope.isSelected() ? 1 : 0;
  }

  /**
   * Disabling resets to sequential, non-concurrent, single row. Resetting the combo fires its item
   * listener, which also sets iterationScope's enabled state, so the setEnabled below must come
   * after it.
   */
  void enableOptions(boolean enable) {

    if (!enable) {
      box.setSelectedIndex(0);
      concurrent.setSelected(false);
      iterationScope.setSelected(false); // default in JCheckBox is UNselected

    }
    label.setEnabled(enable);
    box.setEnabled(enable);
    concurrent.setEnabled(enable);
    iterationScope.setEnabled(enable && box.getSelectedItem().equals(SEQUENTIALLY));
    if (aoc != null) {
      aoc.setEnabled(enable);
    }
    // Partition radios are usable when rows are used once or not shared concurrently; with options
    // enabled and concurrent ticked, partEnable is false.
    boolean partEnable = !enable || !concurrent.isSelected();
    defPartRadio.setEnabled(partEnable);
    custPartRadio.setEnabled(partEnable);
    boolean custom = custPartRadio.isSelected();
    SwingUtil.setTableEnabled(partTable, partEnable && custom);
  }

  public void apply() {
    // Once-only takes precedence: with both boxes ticked rowUse is 2.
    int rowUse = 0;
    if (useRowsOnce.isSelected()) {
      rowUse = 2;
    } else if (concurrent.isSelected()) {
      rowUse = 0;
    } else {
      rowUse = 1;
    }
    dataSource.setRowUse(rowUse);

    dataSource.setIterationType(box.getSelectedIndex());
    dataSource.setIterationScope(getIterationScope());
    if (aoc != null) {
      aoc.apply();
    }
    dataSource.setUseCustomPartitions(custPartRadio.isSelected());
    // With default partitions selected the data source's partition maps are left as they were.
    if (custPartRadio.isSelected()) {
      try {
        validateCustomPartitions();
        // Fresh copies keep later panel edits from changing the maps held by the data source.
        Map<String, Integer> newFirstRows = new Hashtable<>(partsFirstRow);
        Map<String, Integer> newLastRows = new Hashtable<>(partsLastRow);
        dataSource.setPartitionFirstRow(newFirstRows);
        dataSource.setPartitionLastRow(newLastRows);
      } catch (DataSourceException e) {
        // partitions are left unchanged
        AppLogger.logException(e);
      }
    }
  }

  /**
   * Refreshes the source, fills missing machines, sorts by first row, drops unlisted machines and
   * fully empty entries, then walks the entries in order clamping each to the source's start and
   * end. The entries are the map's own entries, so a put while handling one is seen when the next
   * is read. Example with start 0, end 99, A 0–40 and B 50–80: B's first is moved to 41, then, as
   * the last entry, B's end becomes 99, giving A 0–40 and B 41–99.
   */
  private void validateCustomPartitions() throws DataSourceException {
    dataSource.refresh();
    populateCustomPartitions();
    Vector<Map.Entry<String, Integer>> entries = getSortedCustomPartitions(partsFirstRow);
    entries = removeUnavailableInstances(entries);
    entries = removeEmptyEntries(entries);
    int start = dataSource.getStart();
    int end = dataSource.getEnd();
    for (int i = 0; i < entries.size(); i++) {
      Map.Entry<String, Integer> entryA = entries.get(i);
      String key = entryA.getKey();
      // start positions
      if (i == 0 && entryA.getValue() != start) {
        // should match starting row
        partsFirstRow.put(key, start);
      } else {
        if (entryA.getValue() < start) {
          // must not be less than starting row
          partsFirstRow.put(key, start);
        }
        if (entryA.getValue() > end) {
          // must not be more than ending row
          partsFirstRow.put(key, end);
        }
      }
      // end positions
      if (i == entries.size() - 1 && partsLastRow.get(key) != end) {
        // should match ending row
        partsLastRow.put(key, end);
      } else {
        if (partsLastRow.get(key) > end) {
          // must not be more than ending row
          partsLastRow.put(key, end);
        }
        if (partsLastRow.get(key) < start) {
          // must not be less than starting row
          partsLastRow.put(key, start);
        }
      }
      // If clamping left first after last, last is raised to equal first.
      if (partsFirstRow.get(key) > partsLastRow.get(key)) {
        // first position must not be greater than last
        partsLastRow.put(key, partsFirstRow.get(key));
      }
      // partition span
      if (i + 1 < entries.size()) {
        Map.Entry<String, Integer> next = entries.get(i + 1);
        // Closes gaps and overlaps by moving the next partition's start to one past this one's
        // end.
        if (partsLastRow.get(key) + 1 != next.getValue()) {
          // next partition starts right after this one
          partsFirstRow.put(next.getKey(), partsLastRow.get(key) + 1);
        }
      }
    }
  }

  /**
   * Machines without a partition get the ending row at both ends, so they sort last and end up
   * one-row partitions at the end.
   */
  private void populateCustomPartitions() {
    // for each instance without a partition, default to the ending row
    for (String instance : instances) {
      if (partsFirstRow.get(instance) == null) {
        partsFirstRow.put(instance, dataSource.getEnd());
      }
      if (partsLastRow.get(instance) == null) {
        partsLastRow.put(instance, dataSource.getEnd());
      }
    }
  }

  private Vector<Map.Entry<String, Integer>> getSortedCustomPartitions(
      Map<String, Integer> partRows) {
    Vector<Map.Entry<String, Integer>> entries = new Vector<>(partRows.entrySet());
    VectorUtil.sort(entries, new Sorter() {

      public int compare(Object a, Object b) {
        @SuppressWarnings("unchecked")
        Map.Entry<String, Integer> entryA = (Map.Entry<String, Integer>)a;
        @SuppressWarnings("unchecked")
        Map.Entry<String, Integer> entryB = (Map.Entry<String, Integer>)b;
        // Ascending by first-row index.
        return entryA.getValue() - entryB.getValue();
      }
    });

    return entries;
  }

  private Vector<Map.Entry<String, Integer>> removeEmptyEntries(
      Vector<Map.Entry<String, Integer>> entries) {
    Vector<Map.Entry<String, Integer>> pruned = new Vector<>();
    for (Map.Entry<String, Integer> n : entries) {
      // -1 at both ends marks a machine whose cells were cleared; if every entry is empty the
      // unfiltered list is kept so validation still runs.
      if (n.getValue() == -1 && partsLastRow.get(n.getKey()) == -1) {
        continue;
      }
      pruned.add(n);
    }
    if (pruned.isEmpty()) {
      pruned = entries;
    }
    return pruned;
  }

  private Vector<Map.Entry<String, Integer>> removeUnavailableInstances(
      Vector<Map.Entry<String, Integer>> entries) {
    Vector<Map.Entry<String, Integer>> pruned = new Vector<>();
    for (Map.Entry<String, Integer> n : entries) {
      // Entries for machines no longer listed are dropped from validation but stay in the maps
      // unchanged.
      if (instances.contains(n.getKey())) {
        pruned.add(n);
      }
    }
    return pruned;
  }

  public void redraw(List<String> instances) {
    // Rebuilds the table columns from the new list; the partition maps keep entries for machines
    // that were removed.
    this.instances = instances;
    ((AbstractTableModel)partTable.getModel()).fireTableStructureChanged();
  }

}
