/*
 * Builds the read-only confirmation panel shown before starters are synchronized. A warning icon
 * and a bold, wrapped warning message sit above a scrolling table. The table has one row per
 * starter with its host, application name and version. WebtoolStarterLocatorView places the panel
 * in a modal dialog and supplies the proceed and cancel buttons that act on the user's choice.
 */
package webtool.starter.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.swing.UneditableTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;
import webtool.starter.WebtoolStarter;

/**
 * SynchronizeConfirmationView shows up before synchronizing starters.
 */
public class SynchronizeConfirmationView extends ApplyableView {
  private static final String STR_YOU_ABOUT_ALTER = WebtoolConstants.get("you.are.about.to3");
  private static final String STR_HOST = WebtoolConstants.get("host");
  private static final String STR_APP_NAME = WebtoolConstants.get("app.name");
  private static final String STR_VERSION = WebtoolConstants.get("version4");

  private static final String NL_OPTION_PANE_WARNING_ICON = "OptionPane.warningIcon"; //$NON-NLS-1$

  /**
   * The vector is read once in init. Every element must be a WebtoolStarter because of the cast in
   * the table loop.
   */
  public SynchronizeConfirmationView(Vector starters, String appName, String version) {
    init(starters, appName, version);
  }

  protected void init(Vector starters, String appName, String version) {
    setLayout(new BorderLayout());

    // create warning panel
    JPanel northPanel = new JPanel(new BorderLayout());
    // The warning icon is taken from the look-and-feel defaults, so it matches standard
    // option-pane warnings.
    JLabel label = new JLabel(UIManager.getIcon(NL_OPTION_PANE_WARNING_ICON));
    label.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    northPanel.add(label, BorderLayout.WEST);
    JTextArea warning = new JTextArea(STR_YOU_ABOUT_ALTER);
    warning.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    northPanel.add(warning, BorderLayout.CENTER);
    warning.setLineWrap(true);
    warning.setWrapStyleWord(true);
    warning.setEditable(false);
    // The warning text itself is bolded here, because this panel has no separate line naming the
    // current application.
    warning.setFont(getFont().deriveFont(Font.BOLD));
    // Matching the panel background makes the non-editable text area read like a wrapping label.
    warning.setBackground(getBackground());

    // setup table
    String[] columnNames = { STR_HOST, STR_APP_NAME, STR_VERSION };
    // The model starts empty and receives one host, name and version row per starter, in vector
    // order.
    UneditableTableModel model = new UneditableTableModel(columnNames, 0);
    for (Enumeration enumr = starters.elements(); enumr.hasMoreElements();) {
      WebtoolStarter starter = (WebtoolStarter) enumr.nextElement();
      model.addRow(new String[] { starter.getHost(), starter.getAppName(), starter.getVersion() });
    }
    JTable table = new JTable(model);
    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(300, 200));

    add(northPanel, BorderLayout.NORTH);
    add(scroll, BorderLayout.CENTER);
  }

  /**
   * Returns null unconditionally, and apply is empty, because nothing here is editable. Proceeding
   * or cancelling is handled by the dialog buttons.
   */
  public String canApply() {
    return null;
  }

  public void apply() {
  }
}
