/*
 * Swing wizard page that lets the user pick one of two web service client kinds, Java or .NET WCF,
 * and keeps that choice in the InteroperabilityOptions held by the wizard state. The constructor
 * reads the current flags into two grouped radio buttons and lays them out under a prompt label.
 * apply writes the button selections back into the same options object, so it must run before
 * anything reads those flags.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;

public class InteroperabilityOptionsPanel extends WizardPanel
{
  //
  // Private consts.
  //

  private static final String NL_SOATEST_JAVA_CLIENTS =
    "SOAtest (Java) Clients";

  private static final String NL_NET_WCF_CLIENTS =
    ".NET WCF Clients";

  private static final String STR_WHAT_TYPE_OF_WEB_SERVICE_CLIENTS =
    WebtoolConstants.get("what.type.of.web.service.clients");

  //
  // Private members.
  //
  private InteroperabilityOptionsState state;
  private JRadioButton javaClientsButton;
  private JRadioButton netWcfClientsButton;

  /**
   * Create a new wizard panel, which display the various interoperability
   * settings.
   *
   * @param state a reference back to the wizard state.
   */
  public InteroperabilityOptionsPanel(InteroperabilityOptionsState state)
  {
    super(new GridBagLayout());

    this.state = state;

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 0, 0, 0);
    c.weightx = 1;
    javaClientsButton = new JRadioButton(NL_SOATEST_JAVA_CLIENTS);
    netWcfClientsButton = new JRadioButton(NL_NET_WCF_CLIENTS);

    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(javaClientsButton);
    buttonGroup.add(netWcfClientsButton);

    // set initial state
    javaClientsButton.setSelected(state.getInteroperabilityOptions().getCreateJavaClients());
    // Within the group the later call wins: if both flags are true, selecting the .NET button
    // deselects the Java one, and if both are false neither button is selected.
    netWcfClientsButton.setSelected(state.getInteroperabilityOptions().getCreateNetWcfClients());

    // label
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTH;
    c.gridwidth = GridBagConstraints.RELATIVE;
    // An empty label spans the three rows of the first column, which leaves the prompt and the two
    // buttons stacked in the second column.
    c.gridheight = 3;
    this.add(new JLabel(), c);

    // Options
    c.gridheight = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.add(new JLabel(STR_WHAT_TYPE_OF_WEB_SERVICE_CLIENTS), c);
    c.gridy++;
    c.insets.left = 40;
    this.add(javaClientsButton, c);
    c.gridy++;
    this.add(netWcfClientsButton, c);
  }

  public void apply()
  {
    InteroperabilityOptions options = this.state.getInteroperabilityOptions();
    options.setCreateJavaClients(javaClientsButton.isSelected());
    options.setCreateNetWcfClients(netWcfClientsButton.isSelected());
  }
}
