/*
 * Shows a modal OK/Cancel dialog that lists candidate script arguments for a URL. Each row is one
 * key of the given hashtable, and its second column joins that key's duplicate arguments. The
 * whole exchange runs inside the constructor: it builds the text, table and checkbox, blocks in
 * dialog.show(), and on OK calls apply. apply records the chosen key and adds that key's arguments
 * to the item as transient ones. getChosenArg then returns that key, or null when the dialog was
 * skipped, cancelled or left on the no-selection row. The static doNotShow flag is shared by all
 * instances and makes later constructions return at once.
 */
package webtool.path.gui;

import com.ellelia.app.App;
import com.ellelia.swing.UneditableTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolConstants;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;

/**
 * This class shows the dialog with identical URLs but different GET args.
 * When the user clicks OK, then a chosenArg is chosen; otherwise it is null.
 */
public class PossibleDuplicateDialog {

  private static final String STR_WEB_KING_HAS_FOUND = WebtoolConstants.get("melririx.has.found.a");

  private static final String STR_PLEASE_SELECT_DIFFERENT = WebtoolConstants
      .get("please.select.a.different");

  private static final String STR_POSSIBLE_SCRIPT_ARGUMENTS = WebtoolConstants
      .get("possible.script.arguments");

  private static final String STR_TRANSIENT_ARGUMENTS = WebtoolConstants.get("transient.arguments");

  private static final String STR_NO_SELECTION = WebtoolConstants.get("no.selection2");

  private static final String STR_DO_NOT_SHOW = WebtoolConstants.get("do.not.show.this");

  private static final String STR_POSSIBLE_DUPLICATE = WebtoolConstants
      .get("possible.duplicate");

  private static final String NL_NORTH = "North";

  private static final String NL_CENTER = "Center";

  private static final String NL_SOUTH = "South";

  /**
   * This flag is only set to true when the user chooses "don't show again". So
   * only iff this flag is true, the dialog not shows again.
   */
  public static boolean doNotShow = false;

  private JCheckBox cb;

  /**
   * Stays null unless apply picks a row other than the no-selection row.
   */
  private String chosenArg = null;

  public PossibleDuplicateDialog(StaticItem old, Hashtable hash, String arg) {
    // When suppressed, nothing is built or shown, no transient args are added, and getChosenArg
    // returns null.
    if (doNotShow) {
      return;
    }
    // Setup and prepare dialog

    JPanel panel = new JPanel(new BorderLayout());
    JTextArea text = new JTextArea();
    text.append(STR_WEB_KING_HAS_FOUND);
    text.append("  " + STR_PLEASE_SELECT_DIFFERENT);

    String url = old.getURL();
    // The returned index marks where the arguments start in the URL; -1 means there are none, so
    // the whole URL is used as the base.
    int idx = SiteUtil.findURLArguments(url, url);
    String base = (idx == -1) ? url : url.substring(0, idx);
    text.append("\n" + WebtoolConstants.get("base.url.compound", base));
    text.append("\n" + WebtoolConstants.get("expired.script.argument.compound", arg));
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    JLabel label = new JLabel();
    // The label's default font both measures the column widths and renders the text area, so the
    // measured widths match what is drawn.
    Font font = label.getFont();
    FontMetrics metrics = text.getFontMetrics(font);
    text.setFont(font);
    text.setBackground(SystemColor.control);
    panel.add(NL_NORTH, text);

    final String header1 = STR_POSSIBLE_SCRIPT_ARGUMENTS;
    final String header2 = STR_TRANSIENT_ARGUMENTS;
    final UneditableTableModel model = new UneditableTableModel(new String[] {header1, header2}, 0);
    // Row 0 is the no-selection choice with an empty second cell; it is preselected below, so
    // pressing OK without changing it leaves chosenArg null.
    model.addRow(new String[] {STR_NO_SELECTION});

    // The column widths start at the header widths and grow to the widest cell seen in the loop.
    int maxCol1 = metrics.stringWidth(header1);
    int maxCol2 = metrics.stringWidth(header2);

    for (Enumeration keys = hash.keys(); keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      Vector dup = (Vector) hash.get(key);

      int col1 = metrics.stringWidth(key);
      int col2 = 0;

      String[] row = new String[2];
      row[0] = key;
      if (dup != null) {
        String ignoreArgs = "";
        // Joins all but the last element with a trailing ", " and then appends the last one, e.g.
        // [a, b, c] gives "a, b, " then "a, b, c".
        for (int i = 0; i < dup.size() - 1; i++) {
          ignoreArgs += dup.elementAt(i) + ", ";
        }
        ignoreArgs += dup.lastElement();
        row[1] = ignoreArgs;
        col2 = metrics.stringWidth(ignoreArgs);
      }

      if (col1 > maxCol1) {
        maxCol1 = col1;
      }
      if (col2 > maxCol2) {
        maxCol2 = col2;
      }

      model.addRow(row);
    }

    final JTable table = new JTable(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setRowSelectionInterval(0, 0);
    TableColumn column = table.getColumnModel().getColumn(0);
    column.setPreferredWidth(maxCol1);
    column = table.getColumnModel().getColumn(1);
    column.setPreferredWidth(maxCol2);
    panel.add(NL_CENTER, new JScrollPane(table));
    cb = new JCheckBox(STR_DO_NOT_SHOW, doNotShow);
    panel.add(NL_SOUTH, cb);
    panel.setBorder(new EmptyBorder(0, 0, 0, 10));
    panel.setPreferredSize(new Dimension(500, 300));
    JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = pane.createDialog(App.getApp().getConsole(), STR_POSSIBLE_DUPLICATE);
    dialog.setResizable(true);
    App.enableHelp(dialog.getRootPane(), "args.htm");

    // Pop the dialog and interpret user's choice
    dialog.show();
    dialog.dispose();
    // The value is an Integer only when a button was pressed; closing the window leaves
    // chosenValue at -1, which is treated like Cancel.
    Object value = pane.getValue();
    int chosenValue = -1;
    if (value instanceof Integer) {
      chosenValue = ((Integer) value).intValue();
    }
    if (chosenValue == JOptionPane.OK_OPTION) {
      apply(old, table, hash);
    }
    // The checkbox state is stored whether or not OK was pressed.
    doNotShow = cb.isSelected();
  }

  /**
   * Apply the new "no-arg". If no arg is chosen, then no arg gets chosen.
   */
  public void apply(StaticItem item, JTable table, Hashtable hash) {
    // There was no arg chosen: exit
    int row = table.getSelectedRow();
    // With SINGLE_SELECTION and row 0 preselected, a negative row only occurs if the selection was
    // cleared.
    if (row < 0) return;

    // Else there was one arg chosen
    chosenArg = (String) table.getValueAt(row, 0);

    // "no selection": exit
    if (chosenArg.equals(STR_NO_SELECTION)) {
      // The no-selection row maps back to null so that callers see no choice.
      chosenArg = null;
      return;
    }

    // The selected key came from this hashtable, so each of its duplicate arguments is added to
    // the item.
    Vector dup = (Vector) hash.get(chosenArg);
    for (int i = 0; i < dup.size(); i++) {
      item.addTransientArg((String) dup.elementAt(i));
    }
  }

  public String getChosenArg() {
    return chosenArg;
  }
}
