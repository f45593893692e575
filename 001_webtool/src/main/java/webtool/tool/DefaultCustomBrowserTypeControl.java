/*
 * Swing editor for a DefaultCustomBrowserType. On Windows it shows Firefox, Internet Explorer and
 * both radio buttons, and on every platform it shows a Firefox executable chooser. The radios
 * mirror the model's type, are enabled only outside default mode, and toggle the chooser, which
 * stays disabled while Internet Explorer alone is chosen. apply writes the selected type back to
 * the model on Windows and adds a newly picked executable to a list fetched by reflection from the
 * AjaxTestConfiguration tool.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.DefaultCustomControl;
import com.ellelia.help.WebBrowser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BrowserType;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.SingleBrowserType;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.welcome.AjaxTestConfiguration;
import webtool.tool.gui.ExecutableFileChooserPanel;

public class DefaultCustomBrowserTypeControl extends DefaultCustomControl {

  private static final String STR_BOTH = WebtoolConstants.get("both");

  private static final String STR_FIREFOX = WebtoolConstants.get("firefox");

  private static final String STR_INTERNET_EXPLORER = WebtoolConstants
      .get("internet.explorer");

  private static final String STR_FIREFOX_PATH = WebtoolConstants
      .get("firefox.executable.path");

  private static final String STR_BROWSE_TO_FIREFOX_EXECUTABLE = WebtoolConstants
      .get("browse.to.firefox.executable");

  private static final String NL_GET_FIREFOX_EXECUTABLES = "getFirefoxExecutables";

  private JRadioButton firefox;

  private JRadioButton ie;

  private JRadioButton both;

  private ExecutableFileChooserPanel ffExPanel;

  private DisableableTitledBorder border;

  public DefaultCustomBrowserTypeControl(DefaultCustomBrowserType browserType) {
    super(browserType);

    // The radio buttons exist only on Windows; elsewhere the fields stay null, which
    // setRadiosEnabled and setEnabled guard against.
    if (FileUtil.usingWindows()) {
      ButtonGroup group = new ButtonGroup();

      firefox = new JRadioButton(STR_FIREFOX);
      group.add(firefox);

      ie = new JRadioButton(STR_INTERNET_EXPLORER);
      group.add(ie);

      both = new JRadioButton(STR_BOTH);
      group.add(both);

      JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
      temp.add(firefox);
      temp.add(ie);
      temp.add(both);
      // c is the layout constraint object shared with the superclass; the radios go in column 2 of
      // the first row.
      c.gridy = 0;
      c.gridx = 2;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      add(temp, c);

      selectRadioButton(browserType);

      setRadiosEnabled(!isDefaultControl());

      addRadioButtonActionListener(firefox, true);
      addRadioButtonActionListener(both, true);
      addRadioButtonActionListener(ie, false);
      // When the superclass fires this listener, the radios are reselected from the model and the
      // enabled state of the radios and the chooser is recomputed.
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selectRadioButton((DefaultCustomBrowserType) defaultCustom);

          setRadiosEnabled(!isDefaultControl());
          setFileChooserEnabled(!isDefaultControl() && !ie.isSelected());
        }
      });
    } else {
      // Off Windows, removeAll clears any components already in the panel, leaving only the
      // chooser added below.
      removeAll();
    }

    String defaultChoice = WebBrowser.getFirefoxPath();

    // The chooser starts at the Firefox path found by WebBrowser and offers the shared executable
    // list, which may be null.
    ffExPanel = new ExecutableFileChooserPanel(defaultChoice, getMasterList(),
        true, false);
    border = new DisableableTitledBorder(STR_FIREFOX_PATH);
    ffExPanel.setBorder(border);
    ffExPanel.setTitle(STR_BROWSE_TO_FIREFOX_EXECUTABLE);
    c.gridx = 0;
    // Moves to the next row so the chooser spans the full width below the radios.
    c.gridy++;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(ffExPanel, c);
  }

  private void selectRadioButton(DefaultCustomBrowserType browserType) {
    BrowserType type = browserType.getValue();
    // The exact FIREFOX and IE types are checked first; any other type that contains both browsers
    // selects the both button.
    if (type == BrowserType.FIREFOX)
      firefox.setSelected(true);
    else if (type == BrowserType.IE)
      ie.setSelected(true);
    else if (type.contains(new SingleBrowserType[]{BrowserType.FIREFOX, BrowserType.IE}))
      both.setSelected(true);
    else
      AppLogger
          .firewall(new StringBuilder("Unexpected type: ").append(type)
              .toString());
  }

  @Override
  public void apply() {
    super.apply();

    // FIREFOX is the fallback if no radio is selected; off Windows the model's type is left
    // untouched.
    BrowserType type = BrowserType.FIREFOX;
    if (FileUtil.usingWindows()) {
      if (firefox.isSelected()) {
        type = BrowserType.FIREFOX;
      } else if (ie.isSelected()) {
        type = BrowserType.IE;
      } else if (both.isSelected()) {
        type = BrowserType.FF_AND_IE;
      } else {
        AppLogger.firewall("None of the buttons were selected!");
      }

      ((DefaultCustomBrowserType) defaultCustom).setValue(type);
    }

    String selectedExecutable = ffExPanel.getSelectedItem();
    Vector masterList = getMasterList();
    // A non-empty selection is added only when the list exists and does not yet hold it, so
    // repeated applies add no duplicates.
    if (masterList != null && selectedExecutable != null
        && selectedExecutable.length() > 0
        && !masterList.contains(ffExPanel.getSelectedItem()))
      masterList.add(ffExPanel.getSelectedItem());
  }

  private void setRadiosEnabled(boolean enabled) {
    if (firefox != null)
      firefox.setEnabled(enabled);
    if (ie != null)
      ie.setEnabled(enabled);
    if (both != null)
      both.setEnabled(enabled);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    boolean platformIndependentEnable = enabled && !isDefaultControl();
    // On Windows the chooser is also disabled while IE is selected. The usingWindows test comes
    // first, so ie, which is null elsewhere, is never touched off Windows.
    setFileChooserEnabled(platformIndependentEnable
        && (!FileUtil.usingWindows() || !ie.isSelected()));
    setRadiosEnabled(platformIndependentEnable);
  }

  private void setFileChooserEnabled(boolean enabled) {
    border.setEnabled(ffExPanel, enabled);
    ffExPanel.setEnabled(enabled);
  }

  @SuppressWarnings("unchecked")
  private Vector getMasterList() {
    // Returns null when the app or the tool is absent; otherwise returns the result of invoking
    // getFirefoxExecutables reflectively on that tool.
    Vector ret = null;
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (app != null) {
      Tool tool = app.lookupTool(AjaxTestConfiguration.class);
      if (tool != null) {
        ret = (Vector) ReflectionUtil.invokeMethod(tool,
            NL_GET_FIREFOX_EXECUTABLES, null, null);
      }
    }
    return ret;
  }

  private void addRadioButtonActionListener(JRadioButton button,
      final boolean enable) {
    // Firefox and both pass true and IE passes false, so choosing a browser directly enables or
    // disables the chooser.
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setFileChooserEnabled(enable);
      }
    });
  }
}
