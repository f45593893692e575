/*
 * Shows one checkbox per product feature plus a virtual-user checkbox and level list, all read
 * from and written back to a single Password. The controls start from AppLicenseValidator's view
 * of the password. On OK, the password's features are cleared and rebuilt from the controls, and
 * the dialog closes only if AppLicenseValidator.validate accepts the result.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.password.Password;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * Lets the user choose the licensed features of a password.
 */
public class FeatureDialog extends OkCancelDialog implements ItemListener
{
  private static final String STR_TITLE = WebtoolConstants.get("license.features");

  private Password pass;
  private JCheckBox vuCheckBox;
  private JComboBox vuListBox;
  /**
   * Maps each feature name to its checkbox; the TreeMap keeps names sorted, so onOk enables
   * features in name order.
   */
  private Map boxes = new TreeMap();

  public FeatureDialog(Dialog parent, Password password) {
    super(parent, STR_TITLE);

    pass = password;

    getContentPane().add(getFeaturesPanel(), BorderLayout.CENTER);
  }

  private JPanel getFeaturesPanel() {

    JPanel panel = new JPanel(new GridLayout(0,2, 5, 5));

    String[] features = AppLicenseValidator.getProductFeatureList();
    for (int i = 0; i < features.length; i++) {
      JCheckBox box = new JCheckBox(features[i]);
      panel.add(box);

      box.setSelected(AppLicenseValidator.isFeatureEnabled(pass, features[i]));
      // Feature checkboxes can be changed only for a custom password; otherwise they just show
      // what is enabled.
      box.setEnabled(pass.isCustom());

      boxes.put(features[i], box);
    }

    // With an odd feature count, an empty label fills the last grid cell so the VU checkbox and
    // level list share a row.
    if ((features.length % 2) == 1)
      panel.add(new JLabel());

    vuCheckBox = new JCheckBox(WebtoolConstants.get("virtual.users"));
    vuCheckBox.setSelected(AppLicenseValidator.isVUEnabled(pass) || (!pass.isCustom() && AppLicenseValidator.isVUConfigurable(pass)));
    vuCheckBox.setEnabled(pass.isCustom());
    String[] vuLevels = AppLicenseValidator.getVirtualUserLevels();
    vuListBox = new JComboBox(vuLevels);
    if (AppLicenseValidator.isVUConfigurable(pass)) {
      for (int i = 0; i < vuLevels.length; i++) {
        // Each enabled level is selected in turn, so the last enabled level in list order stays
        // selected.
        if (pass.isFeatureEnabled(vuLevels[i])) vuListBox.setSelectedItem(vuLevels[i]);
      }
    } else {
      vuListBox.setSelectedItem(vuLevels[0]);
    }

    vuCheckBox.addItemListener(this);

    panel.add(vuCheckBox);
    panel.add(vuListBox);

    // Runs the handler once to set the level list's first enabled state; the handler never reads
    // its event, so null works.
    itemStateChanged(null);

    return panel;
  }

  public void itemStateChanged(ItemEvent e) {
    vuListBox.setEnabled(vuCheckBox.isSelected() && AppLicenseValidator.isVUConfigurable(pass));
  }

  public void onOk() {
    // first remove all features
    pass.removeAllFeatures();

    if (pass.isCustom()) {
      Iterator keys = boxes.keySet().iterator();
      while (keys.hasNext()) {
        String feature = (String) keys.next();
        JCheckBox box = (JCheckBox) boxes.get(feature);

        if (box.isSelected()) {
          pass.enableFeature(feature);
        }
      }
    }

    // now check if VU is selected
    if (vuCheckBox.isSelected() && AppLicenseValidator.isVUConfigurable(pass)) {
      pass.enableFeature((String)vuListBox.getSelectedItem());
    }

    if (AppLicenseValidator.validate(pass)) {
      super.onOk();

    } else {
      // If validation fails, the password keeps the rebuilt features and the dialog stays open
      // with an error message built from the app name and Server.
      Object[] params = {App.getAppName(), "Server"};

      String STR_MSG = WebtoolConstants.get("either.must.be.selected.compound", params);
      String STR_TITLE = WebtoolConstants.get("invalid.configuration");

      JOptionPane.showMessageDialog(this, STR_MSG, STR_TITLE,
      JOptionPane.ERROR_MESSAGE);
    }
  }
}
