/*
 * Modal dialog that lists the user's suppressions and, when the current project has any, the
 * project's suppressions, each in a read-only SuppListEditor table with a hit-count column. A
 * shared selection listener enables Swap and Delete while any row is selected in either table.
 * Reset Hits zeroes the counts in both tables, Swap moves selected entries between the two lists,
 * and Delete removes them and closes the dialog once both tables are empty. Edits go straight into
 * the underlying SuppressionList objects.
 */
package webtool.suppress.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.NumberCellRenderer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionList;
import webtool.suppress.SuppressionManager;

public class SuppressionManagerDialog extends ModalDialog {

  private static final String STR_SUPPRESSIONS
    = WebtoolConstants.get("suppressions");

  private static final String STR_CURRENT_SUPPRESSIONS
    = WebtoolConstants.get("current.suppressions");
  private static final String STR_USER_SUPPRESSIONS
    = WebtoolConstants.get("user.suppressions");
  private static final String STR_PROJECT_SUPPRESSIONS
    = WebtoolConstants.get("project.suppressions");
  private static final String STR_RESET_HITS
    = WebtoolConstants.get("reset.hits");
  private static final String STR_SWAP
    = WebtoolConstants.get("swap");
  private static final String STR_DELETE
    = WebtoolConstants.get("delete");
  private static final String STR_OK
    = WebtoolConstants.get("ok");

  private static final String STR_HITS
    = WebtoolConstants.get("hits");

  private static final String NL_CENTER = "Center";
  private static final String NL_SOUTH = "South";

  JButton swapButton;
  JButton deleteButton;

  SuppressionList appList;
  SuppListEditor appEditor;
  SuppListEditor siteEditor;
  /**
   * Set to true by createEditor when any suppression already has hits; both editors are built
   * before the Reset Hits button reads it.
   */
  boolean anyHits;

  public SuppressionManagerDialog (SuppressionManager m) {
    super(STR_SUPPRESSIONS);

    appList = m.getAppList();
    WebProject project
      = WebtoolApp.getWebtoolApp().getProject();
    anyHits = false;

    GridBagLayout bag = new GridBagLayout();
    JPanel panel = new JPanel(bag);

    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.gridx = 0;
    c.gridy = 0;

    // The buttons are looked up when events arrive, not when the listener is made, so it can be
    // attached before they exist; swapButton stays null when there is no project table. Events
    // with getValueIsAdjusting true are skipped, so the buttons update once per finished selection
    // change.
    ListSelectionListener cl = new ListSelectionListener() {
      public void valueChanged (ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
          if (appEditor.isSelected()
            || (siteEditor != null && siteEditor.isSelected())) {
            if (swapButton != null)
              swapButton.setEnabled(true);
            deleteButton.setEnabled(true);
            return;
            }
          if (swapButton != null)
            swapButton.setEnabled(false);
          deleteButton.setEnabled(false);
          }
        }
      };

    // App suppressions

    JLabel label = new JLabel(STR_CURRENT_SUPPRESSIONS);
    bag.setConstraints(label,c);
    panel.add(label);

    appEditor = createEditor(appList,STR_USER_SUPPRESSIONS);
    appEditor.addListSelectionListener(cl);
    c.gridy++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    bag.setConstraints(appEditor.scroll,c);
    panel.add(appEditor.scroll);

    // With no project, or an empty one, there is no second table, and this also leaves out the
    // Swap button below.
    if (project == null || project.size() == 0)
      siteEditor = null;
    else
      siteEditor = createEditor(project,STR_PROJECT_SUPPRESSIONS);
    if (siteEditor != null) {

      siteEditor.addListSelectionListener(cl);
      c.gridy++;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      bag.setConstraints(siteEditor.scroll,c);
      panel.add(siteEditor.scroll);
      }

    getContentPane().add(panel,NL_CENTER);

    panel = new JPanel();

    final JButton resetButton = new JButton(STR_RESET_HITS);
    resetButton.setMnemonic('r');
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        appEditor.resetHits();
        if (siteEditor != null)
          siteEditor.resetHits();
        // All counts are now zero, so resetting again would do nothing.
        resetButton.setEnabled(false);
        }
      });
    if (!anyHits)
      resetButton.setEnabled(false);
    panel.add(resetButton);

    if (siteEditor != null) {
      swapButton = new JButton(STR_SWAP);
      swapButton.setMnemonic('S');
      swapButton.addActionListener(new ActionListener() {
        public void actionPerformed (ActionEvent e) {
          // Each editor moves the rows selected in its own table into the other editor, so
          // selections in both tables are exchanged.
          appEditor.swap(siteEditor);
          siteEditor.swap(appEditor);
          // Both buttons stay disabled until a new selection re-enables them through the listener.
          swapButton.setEnabled(false);
          deleteButton.setEnabled(false);
          }
        });
      panel.add(swapButton);
      swapButton.setEnabled(false);
      }
    else
      swapButton = null;

    deleteButton = new JButton(STR_DELETE);
    deleteButton.setMnemonic('d');
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        unlink();
        if (swapButton != null)
          swapButton.setEnabled(false);
        deleteButton.setEnabled(false);
        }
      });
    panel.add(deleteButton);
    // Starts disabled because no row is selected yet; the selection listener enables it.
    deleteButton.setEnabled(false);

    JButton button = new JButton(STR_OK);
    button.setMnemonic('o');
    button.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        close();
        }
      });
    panel.add(button);

    getContentPane().add(panel,NL_SOUTH);

    doit();
    }

  /**
   * Builds an editor for a list with one row per suppression and its hit count, a table whose
   * cells cannot be edited, a fixed-width hits column and a viewport about four rows tall, all
   * inside a padded scroll pane.
   */
  SuppListEditor createEditor (SuppressionList list, String title) {
    SuppListEditor editor = new SuppListEditor(list);
    editor.model = new DefaultTableModel();

    editor.model.addColumn(title);
    editor.model.addColumn(STR_HITS);

    Iterator it = list.iterator();
    while (it.hasNext()) {
      Suppression tf = (Suppression)it.next();
      Object[] row = new Object[2];
      row[0] = tf;
      int hits = tf.getHits();
      if (hits > 0)
        anyHits = true;
      row[1] = new Integer(hits);
      editor.model.addRow(row);
      }

    editor.table = new JTable(editor.model) {
      public boolean isCellEditable (int row, int column) {
        return false;
        }
      };

    TableColumn tc = editor.table.getColumnModel().getColumn(1);
    tc.setCellRenderer(new NumberCellRenderer());
    tc.sizeWidthToFit();
    // sizeWidthToFit sizes the column to its header. Adding 5 pixels and giving the preferred, min
    // and max widths the same value pins the width, so a 40-pixel header gives a fixed 45-pixel
    // column.
    int wd = tc.getWidth()+5;
    tc.setPreferredWidth(wd);
    tc.setMinWidth(wd);
    tc.setMaxWidth(wd);

    // The viewport height is four rows; with a row height of 16 and a margin of 1 it is (16 + 1) *
    // 4 = 68 pixels, while the width keeps the table's default.
    int ht = (editor.table.getRowHeight()
      + editor.table.getRowMargin())*4;
    Dimension dim = editor.table.getPreferredScrollableViewportSize();
    dim.setSize(dim.width,ht);
    editor.table.setPreferredScrollableViewportSize(dim);

    dim = editor.table.getPreferredScrollableViewportSize();
    editor.scroll = new JScrollPane(editor.table);
    editor.scroll.setBorder(new EmptyBorder(5,15,5,15));

    return editor;
    }

  /**
   * Uses the same table set-up as the list version, but the rows come from the project's
   * suppression list. The SuppListEditor(project) constructor takes that same list, so edits go to
   * the project.
   */
  SuppListEditor createEditor (WebProject project, String title) {
    SuppListEditor editor = new SuppListEditor(project);
    editor.model = new DefaultTableModel();

    editor.model.addColumn(title);
    editor.model.addColumn(STR_HITS);

    SuppressionList list = project.getSuppressionList();

    Iterator it = list.iterator();
    while (it.hasNext()) {
      Suppression tf = (Suppression)it.next();
      Object[] row = new Object[2];
      row[0] = tf;
      int hits = tf.getHits();
      if (hits > 0)
        anyHits = true;
      row[1] = new Integer(hits);
      editor.model.addRow(row);
      }

    editor.table = new JTable(editor.model) {
      public boolean isCellEditable (int row, int column) {
        return false;
        }
      };

    TableColumn tc = editor.table.getColumnModel().getColumn(1);
    tc.setCellRenderer(new NumberCellRenderer());
    tc.sizeWidthToFit();
    int wd = tc.getWidth()+5;
    tc.setPreferredWidth(wd);
    tc.setMinWidth(wd);
    tc.setMaxWidth(wd);

    int ht = (editor.table.getRowHeight()
      + editor.table.getRowMargin())*4;
    Dimension dim = editor.table.getPreferredScrollableViewportSize();
    dim.setSize(dim.width,ht);
    editor.table.setPreferredScrollableViewportSize(dim);

    dim = editor.table.getPreferredScrollableViewportSize();
    editor.scroll = new JScrollPane(editor.table);
    editor.scroll.setBorder(new EmptyBorder(5,15,5,15));

    return editor;
    }

  /**
   * Deletes the selected rows from each table that exists, then totals the rows left in both. When
   * none remain there is nothing more to manage, and the dialog closes.
   */
  private void unlink () {
    appEditor.unlink();
    int rows = appEditor.getRowCount();
    if (siteEditor != null) {
      siteEditor.unlink();
      rows += siteEditor.getRowCount();
      }
    if (rows == 0)
      close();
    }

  }
