/*
 * Builds a small Swing panel for editing a TestExecutionDelay: a text field holding the delay in
 * milliseconds and a checkbox that limits the delay to scenarios. The constructor copies the
 * delay's current values into the widgets. Nothing goes back to the delay until apply() is called,
 * which writes the field text and the checkbox state into that same TestExecutionDelay. Other code
 * therefore sees edits only after apply().
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

public class TestExecutionDelayControl
extends JPanel {
  private static final String STR_DELAY_BEFORE_TEST_EXECUTION =
  WebtoolConstants.get("delay.after.test.execution");
  private static final String STR_DELAY_IN_MILLISECONDS =
  WebtoolConstants.get("delay.in.milliseconds");
  private static final String STR_ONLY_APPLY_TO_SCENARIOS =
  WebtoolConstants.get("only.apply.to.scenarios");

  private TestExecutionDelay delay;
  private JTextField field;
  private JCheckBox box;
  public TestExecutionDelayControl(TestExecutionDelay executionDelay) {
    super(new GridLayout(1,2));
    delay = executionDelay;

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    JPanel delayPanel = new JPanel(bag);
    delayPanel.setBorder(new TitledBorder(STR_DELAY_BEFORE_TEST_EXECUTION));

    c.insets = new Insets(2,2,2,2);
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;

    JLabel label = new JLabel(STR_DELAY_IN_MILLISECONDS);
    SwingUtil.addComponent(delayPanel, label, bag, c, 0, 0, 1, 1);
    field = new JTextField(10);
    // The delay is kept as text, so the field shows it as stored and no number check happens here.
    field.setText(delay.getDelay());
    SwingUtil.addComponent(delayPanel, field, bag, c, 0, 2, 1, 1);

    box = new JCheckBox(STR_ONLY_APPLY_TO_SCENARIOS, delay.getScenarioDelayOnly());
    // Only the checkbox gets horizontal weight, so extra width goes to it and the label and field
    // keep their preferred size.
    c.weightx = 1;
    SwingUtil.addComponent(delayPanel, box, bag, c, 0, 3, 1, 1);

    add(delayPanel);

  }

  public void apply() {
    // The raw text is stored unparsed; parsing happens later, when the delay is read with a
    // variable resolver.
    delay.setDelay(field.getText());
    delay.setScenarioDelayOnly(getDelayOption());
  }

  public boolean getDelayOption() {
    return box.isSelected();
  }

  /**
   * Only the text field is toggled; the checkbox and the panel itself keep their enabled state.
   */
  public void setEnabled(boolean enabled) {
    field.setEnabled(enabled);
  }
}
