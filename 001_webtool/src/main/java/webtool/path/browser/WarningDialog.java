/*
 * Asks the user, with a yes/no warning over the console, whether to go on recording with the
 * browser, unless a stored preference hides the warning. The state of the checkbox is written back
 * to that same preference.
 */
package webtool.path.browser;

import com.ellelia.gui.MultilineLabel;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;

/**
 * Display a warning about recording with the Browser.
 */
public class WarningDialog {
  private static final String STR_DO_NOT_SHOW =
      WebtoolConstants.get("do.not.show.this.message.again");
  private static final String STR_MESSAGE =
      WebtoolConstants.get("recording.warning.message");

  private static final String STR_RECORD_USING_BROWSER =
      WebtoolConstants.get("record.using.browser");


  /**
   * Returns true if the user wishes to continue or turned off the warning
   */
  public static boolean okToRecord() {
    MiscPreferenceProvider prefs =
        (MiscPreferenceProvider) AppPreferenceProvider.getMiscPreferenceProvider();
    // When the preference is off, no dialog appears and the method falls through to return true.
    if (prefs.getShowBrowserExtensionWarning()) {
      JPanel p = new JPanel();
      BorderLayout layout = new BorderLayout();
      layout.setVgap(10);
      p.setLayout(layout);
      MultilineLabel label = new MultilineLabel(STR_MESSAGE);
      p.add("Center", label);
      JCheckBox box = new JCheckBox(STR_DO_NOT_SHOW);
      p.add("South", box);
      WebtoolApp app =(WebtoolApp) WebtoolApp.getWebtoolApp();
      // Without an application instance the dialog is skipped and recording is allowed.
      if ( app != null ) {
        WebtoolConsole console = app.getWebtoolConsole();
        int ret = JOptionPane.showConfirmDialog(console, p, STR_RECORD_USING_BROWSER,
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
        // The preference is updated whichever button was pressed, so ticking the box and answering
        // No still hides the warning next time.
        prefs.setShowBrowserExtensionWarning(!box.isSelected());
        // Closing the dialog gives a value other than YES_OPTION, so it counts as not recording.
        if (ret == JOptionPane.YES_OPTION) {
          //continue with recording
          return true;
        }
        else {
          //don't record
          return false;
        }
      }
    }
    return true;
  }

  

}
