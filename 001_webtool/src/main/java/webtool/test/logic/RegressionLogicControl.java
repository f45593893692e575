/*
 * One row that edits a test's createDiff setting, with the test name in the left cell and the
 * Always/Never buttons plus an explanation in the right cell. The constructor selects a button
 * from getCreateDiff, and apply writes 0 for Always or 1 for Never back to the TestLogic.
 */
package webtool.test.logic;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;

public class RegressionLogicControl extends JPanel {

  private static final String STR_ALWAYS = WebtoolConstants.get("always");
  private static final String STR_NEVER = WebtoolConstants.get("never2");
  private static final String STR_CREATE_REGRESSION_CONTROL = WebtoolConstants.get("create.regression.control2");

  private TestLogic testLogic;

  private JRadioButton buttonAlways, buttonNever;

  public RegressionLogicControl(TestLogic testLogic) {
    // A 1x2 grid splits the row into two equal cells: the name label and the button panel.
    super(new GridLayout(1, 2));

    this.testLogic = testLogic;

    // name of the test
    String name = testLogic.getTestName();
    JLabel label = new JLabel(name);
    add(label);

    // create radio buttons
    buttonAlways = new JRadioButton(STR_ALWAYS);
    buttonNever = new JRadioButton(STR_NEVER);
    ButtonGroup radioGroup = new ButtonGroup();
    radioGroup.add(buttonAlways);
    radioGroup.add(buttonNever);
    int createDiff = testLogic.getCreateDiff();
    // Only 0 selects Always. Any other value, for example 2 or -1, shows Never, and apply would
    // then save it as 1.
    if( createDiff == 0 ) {
      buttonAlways.setSelected(true);
    }
    else {
      buttonNever.setSelected(true);
    }

    // put the radio buttons in a panel to be to the right of the test name
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(buttonAlways);
    buttonPanel.add(buttonNever);
    // explanation label for control
    label = new JLabel(STR_CREATE_REGRESSION_CONTROL);
    buttonPanel.add(label);

    add(buttonPanel);
  }

  protected void apply() {
    int selected = 0;
    // Never maps to 1; any other state maps to 0.
    if( buttonNever.isSelected() ) {
      selected = 1;
    }
    testLogic.setCreateDiff(selected);
  }
}
