/*
 * Builds a read-only warning panel that lists starters together with the current application name
 * and version. The top part holds the look-and-feel warning icon, a wrapped warning message, and a
 * bold line naming the current application and version. Below it sits a scrolling table with one
 * row per starter, giving host, application name and version. Everything is built once by init
 * from the constructor arguments. WebtoolStarterLocatorView passes only the starters whose version
 * differs from the application's.
 */
package webtool.starter.view;

import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.swing.UneditableTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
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
 * AppOrVersionMismatchView lists the starters whose version differs from the
 * current application's version.
 */
public class AppOrVersionMismatchView extends ApplyableView implements SwingWizardContainer {
  private static final String STR_YOU_ABOUT_CHANGE = WebtoolConstants.get("you.are.about.to8");
  private static final String STR_HOST = WebtoolConstants.get("host");
  private static final String STR_APP_NAME = WebtoolConstants.get("app.name");
  private static final String STR_VERSION = WebtoolConstants.get("version4");

  private static final String NL_OPTION_PANE_WARNING_ICON = "OptionPane.warningIcon"; //$NON-NLS-1$

  /**
   * Delegates all building to init. Every element of mismatchStarters must be a WebtoolStarter, or
   * the cast in the table loop throws ClassCastException.
   */
  public AppOrVersionMismatchView(Vector mismatchStarters, String appName, String version) {
    init(mismatchStarters, appName, version);
  }

  protected void init(Vector mismatchStarters, String appName, String version) {
    setLayout(new BorderLayout());

    // create warning panel
    JPanel northPanel = new JPanel(new BorderLayout());
    // The icon comes from the current look and feel's defaults, so it matches the icon of standard
    // option-pane warnings.
    JLabel label = new JLabel(UIManager.getIcon(NL_OPTION_PANE_WARNING_ICON));
    label.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    northPanel.add(label, BorderLayout.WEST);
    JTextArea warning = new JTextArea(STR_YOU_ABOUT_CHANGE);
    warning.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    northPanel.add(warning, BorderLayout.CENTER);
    warning.setLineWrap(true);
    warning.setWrapStyleWord(true);
    warning.setEditable(false);
    // Copying the panel background makes the read-only text area look like a label while still
    // wrapping long localized text by word.
    warning.setBackground(getBackground());
    // The compound message receives appName and version as arguments, and the result is shown in
    // bold under the warning.
    String text = WebtoolConstants.get("your.current.application.compound", appName, version);
    final JTextArea curAppText = new JTextArea(text);
    curAppText.setLineWrap(true);
    curAppText.setWrapStyleWord(true);
    curAppText.setEditable(false);
    curAppText.setBackground(getBackground());
    curAppText.setFont(getFont().deriveFont(Font.BOLD));
    curAppText.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    northPanel.add(curAppText, BorderLayout.SOUTH);

    String[] columnNames = { STR_HOST, STR_APP_NAME, STR_VERSION };
    // The model starts with zero rows and gets exactly one row per vector element, in the vector's
    // order. An empty vector leaves only the header visible.
    UneditableTableModel model = new UneditableTableModel(columnNames, 0);
    for (Enumeration enumr = mismatchStarters.elements(); enumr.hasMoreElements();) {
      WebtoolStarter starter = (WebtoolStarter) enumr.nextElement();
      model.addRow(new String[] { starter.getHost(), starter.getAppName(), starter.getVersion() });
    }
    JTable table = new JTable(model);
    JScrollPane scroll = new JScrollPane(table);
    // 300 by 200 is only the initial preferred size. In the CENTER region the scroll pane takes
    // whatever space is left when the dialog is resized.
    scroll.setPreferredSize(new Dimension(300, 200));

    add(northPanel, BorderLayout.NORTH);
    add(scroll, BorderLayout.CENTER);
  }

  /**
   * Returns null unconditionally, and apply does nothing, because the view only displays data. The
   * choice to proceed or cancel is made by the dialog buttons that WebtoolStarterLocatorView adds
   * around it.
   */
  public String canApply() {
    return null;
  }

  public void apply() {
  }

  /**
   * Returns the panel itself, so a wizard container can embed this view directly.
   */
  public Component getComponent() {
    return this;
  }
}
