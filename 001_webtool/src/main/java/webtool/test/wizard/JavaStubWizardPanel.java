/*
 * Wizard page that collects the output directory and the stub name for a Java client stub. The
 * directory field is paired with a Browse button that opens a directory chooser. apply copies both
 * texts into the JavaStubWizardState without checking them; the state checks and uses them.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.StickyFileChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.test.TestConstants;

/**
 * Java class for JavaStubWizardPanel class.
 */
public class JavaStubWizardPanel extends WizardPanel
{
  //
  // Private consts.
  //

  private static final String STR_DIRECTORY =
    TestConstants.get("directory");

  private static final String STR_BROWSE =
    TestConstants.get("browse");

  private static final String STR_STUB_NAME =
    TestConstants.get("stub.name");

  private static final String STR_JAVASTUB =
    TestConstants.get("javastub");

  private static final String STR_STUB_OPTIONS =
    TestConstants.get("java.stub.options");

  //
  // Private members.
  //
  private JavaStubWizardState state;

  private JTextField outputDirField;
  private JTextField stubNameField;

  public JavaStubWizardPanel(JavaStubWizardState state)
  {
    this.state = state;

    this.init();
  }

  private void init()
  {
    this.setLayout(new GridBagLayout());

    JPanel  panel = new JPanel(new GridBagLayout());
    panel.setBorder(new TitledBorder(STR_STUB_OPTIONS));

    JLabel  directoryLabel = new JLabel(STR_DIRECTORY);
    this.outputDirField = new JTextField();
    JButton browseButton = new JButton(STR_BROWSE);

    this.addListener(browseButton);

    JLabel stubNameLabel = new JLabel(STR_STUB_NAME);
    this.stubNameField = new JTextField(STR_JAVASTUB);

    GridBagConstraints c = new GridBagConstraints();
    c.anchor     = GridBagConstraints.WEST;
    c.fill       = GridBagConstraints.HORIZONTAL;
    c.insets.left   = 2;
    c.insets.right  = 2;
    c.insets.top    = 2;
    c.insets.bottom = 2;

    // Row one: the label keeps its natural width, the directory field takes all spare width
    // through weightx 1, and the Browse button ends the row with REMAINDER.
    c.weightx    = 0;
    c.gridwidth  = 1;
    panel.add(directoryLabel, c);

    c.weightx    = 1;
    c.gridwidth  = 1;
    panel.add(this.outputDirField, c);

    c.weightx    = 0;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    panel.add(browseButton, c);

    // weightx is still 0 from the button, so the name label stays narrow while the name field
    // stretches and closes the second row.
    c.gridwidth  = 1;
    panel.add(stubNameLabel, c);

    c.weightx    = 1;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    panel.add(stubNameField, c);

    // The same constraints, now weightx 1 with REMAINDER and horizontal fill, make the titled
    // panel span the page width.
    this.add(panel, c);
  }

  private void addListener(JButton browse)
  {
    browse.addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The chooser opens at the path already typed, and only an approved selection replaces the
        // field text, so cancelling keeps what was there.
        StickyFileChooser chooser = new StickyFileChooser(outputDirField.getText());
        chooser.setFileSelectionMode( StickyFileChooser.DIRECTORIES_ONLY );
        // This local state is the dialog's return code and hides the wizard state field inside the
        // listener.
        int state = chooser.showOpenDialog(App.getAppConsole());

        if (state == StickyFileChooser.APPROVE_OPTION)
        {
          File file = chooser.getSelectedFile();
          outputDirField.setText(file.getAbsolutePath());
        }
      }
    });

  }

  public void apply()
  {
    this.state.setOutputDirectory(outputDirField.getText());
    this.state.setStubName(stubNameField.getText());
  }
}
