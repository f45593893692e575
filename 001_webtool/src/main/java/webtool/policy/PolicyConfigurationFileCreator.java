/*
 * Adds a "new policy configuration" entry to the file menu and wizard, with mnemonic p, a Ctrl+P
 * accelerator and the policy icon; choosing it opens a configuration built from the bundled
 * default policy file or, if that fails, from the built-in rule sets.
 */
package webtool.policy;

import com.ellelia.app.App;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import webtool.app.WebtoolConstants;
import webtool.gui.FileCreator;

public class PolicyConfigurationFileCreator extends FileCreator {

  private static final String STR_POLICY_CONFIG = WebtoolConstants.get("policy.configuration");
  private static final String NL_ICON_POLICY_CONFIG = "PolicyConfiguration";
  private static final String NL_CONTROL_P = "control P";
  private static final Icon ICON_POLICY_CONFIG = App.getAppIcon(NL_ICON_POLICY_CONFIG);

  public PolicyConfigurationFileCreator() {
    super(STR_POLICY_CONFIG);
  }

  public void modifyMenuItem(JMenuItem item, JMenu menu) {
    super.modifyMenuItem(item, menu);
    item.setMnemonic('p');
    item.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_P));
    item.setIcon(ICON_POLICY_CONFIG);
  }

  public static Icon getIcon() {
    return ICON_POLICY_CONFIG;
  }

  public static String getIconName() {
    return NL_ICON_POLICY_CONFIG;
  }

  public boolean create(JComponent c) {
    // createDefault clears the location, so the result is untitled and save() without a file
    // throws FileNotFoundException; the component argument is unused, which lets doWizard pass
    // null.
    PolicyConfigurationFileOpener.openPolicyConfiguration(PolicyConfiguration.createDefault());
    // Always reports success, since createDefault handles its own load failures.
    return true;
  }  

  public void doWizard() {
    create(null);
  }

  public String getWizardTitle() {
    return STR_POLICY_CONFIG;
  }
}
