/*
 * Lets the user set which file an environment reference points to: a file input control holds the
 * location, and editing its text or pressing the refresh button both try to load that file. A load
 * goes ahead only for a readable .env or .envs file. It then stores the location on the reference
 * through apply and notifies a parent ApplyableConfigurationPanel. The panel stays disabled
 * whenever the environment is itself referenced.
 */
package webtool.environment.gui;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.TextFieldListener;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentReference;
import webtool.environment.file.EnvironmentFileConstants;

/**
 * This panel contains the option to set up the reference to a referenced environment.
 *
 */
public class EnvironmentReferenceEditorPanel extends EnvironmentEditorPanel implements EnvironmentFileConstants {
  private static final String STR_LOCATION = WebtoolConstants.get("location");
  private static final String STR_LOAD_ENVIRONMENTS = WebtoolConstants.get("load.environments");
  private static final String STR_REFRESH_ENVIRONMENTS = WebtoolConstants.get("refresh.environments");
  /**
   * Kept with the narrower EnvironmentReference type so that setEnabled and apply can call
   * reference-only methods.
   */
  private EnvironmentReference environment;
  private FileInputControl fileReferenceControl;
  private JButton refreshButton;

  public EnvironmentReferenceEditorPanel(EnvironmentReference environment, Branch parent) {
    super(environment, parent);
    this.environment = environment;
  }

  @Override
  protected void addContentPanel(Environment environment) {
    EnvironmentReference ref = (EnvironmentReference) environment;
    // The anonymous subclass returns "environments" from getTCMPath and offers the environment
    // file filter in every chooser it configures.
    fileReferenceControl = new FileInputControl(ref.getLocation(), ref.getParentBranch(), STR_LOAD_ENVIRONMENTS) {
      protected String getTCMPath() {
        return "environments";
      }

      protected void configureChooser(BaseLocationChooser chooser) {
        chooser.addChoosableFileFilter(EnvironmentFileHandler.ALL_ENVIRONMENTS_FILTER);
      }
    };
    fileReferenceControl.setBorder(new DisableableTitledBorder(STR_LOCATION));
    // Every text edit reloads, so a typed path that reaches a readable environment file is applied
    // without pressing refresh.
    fileReferenceControl.addTextFieldListener(new TextFieldListener() {
      public void textChanged () {
        EnvironmentReferenceEditorPanel.this.loadEnvironments(ref);
      }
    });
    refreshButton = new JButton(STR_REFRESH_ENVIRONMENTS);
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        EnvironmentReferenceEditorPanel.this.loadEnvironments(ref);
      }
    });

    // use gridbag layout to lay out controls
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER puts each control on its own row; the field stretches, the button stays at the
    // right edge, and the glue below takes the spare height so both stay at the top.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(fileReferenceControl, c);
    panel.add(fileReferenceControl);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    bag.setConstraints(refreshButton, c);
    panel.add(refreshButton);
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 2.0;
    Component glue = Box.createGlue();
    bag.setConstraints(glue, c);
    panel.add(glue);
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Overridden to disable all subcomponents when disabled.
   */
  @Override
  public void setEnabled(boolean enable) {
    // disable if this is a referenced environment.
    enable &= !environment.isReferenced();
    super.setEnabled(enable);
    // The controls are null until addContentPanel runs, so an earlier call only affects the panel
    // itself.
    if (fileReferenceControl != null) {
      fileReferenceControl.setEnabled(enable);
    }
    if (refreshButton != null) {
      refreshButton.setEnabled(enable);
    }
  }

  public void apply() {
    // loadEnvironments also calls this, so a successful load commits the location at once.
    environment.setLocation(fileReferenceControl.createRelativeLocation());
  }

  private void loadEnvironments(EnvironmentReference ref) {
    BaseLocation file = fileReferenceControl.getSelectedFile();
    if (file != null) {
      String filename = file.getName();
      // Only the suffix is checked: "site.envs" passes, while "site.xml" is ignored silently.
      if (filename.endsWith(".env") || filename.endsWith(".envs")) {
        // apply the new location only when the file has readable content
        try (InputStream stream = file.openInputStream()) {
          // An empty file or a swallowed IOException leaves the stored location unchanged.
          if (stream != null && stream.available() > 0) {
            stream.close();
            apply();
            // With any other kind of parent, the location is applied without any notification.
            if (parent instanceof ApplyableConfigurationPanel) {
              ref.locationChanged((ApplyableConfigurationPanel)parent);
            }
          }
        }
        catch (IOException e) {}
      }
    }

  }
}
