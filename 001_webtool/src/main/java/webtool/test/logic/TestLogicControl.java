/*
 * Gathers three editors for one TestLogic into a GridBag panel: dependency, variable condition and
 * after-execution delay. The constructor obtains the condition and delay through createCondition
 * and createAfterDelay, which create them if they are missing. Building this control therefore
 * leaves the TestLogic with a condition. apply, refresh and setEnabled pass on to the
 * sub-controls.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class TestLogicControl extends JPanel {
  private TestLogic testLogic;
  private TestDependencyLogicControl dependencyControl;
  private TestLogicVariableConditionControl conditionControl;
  private TestExecutionDelayControl delayControl;

  public TestLogicControl(TestLogic testLogic) {
    super(new BorderLayout());
    this.testLogic = testLogic;
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2,2,2,2);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;

    JPanel middlePanel = new JPanel(bag);

    // The dependency logic is passed as it is and must be non-null.
    dependencyControl = new TestDependencyLogicControl(
        testLogic.getDependencyLogic());
    SwingUtil.addComponent(middlePanel, dependencyControl, bag, c, 0, 0, 1, 1);
    // createCondition stores a new condition on the TestLogic if it had none, so it is written out
    // on the next save.
    conditionControl = testLogic.createCondition().createControl();
    SwingUtil.addComponent(middlePanel, conditionControl, bag, c, 1, 0, 1, 1);            
    delayControl = testLogic.createAfterDelay().createControl();
    SwingUtil.addComponent(middlePanel, delayControl, bag, c, 2, 0, 1, 1);
    add(middlePanel, BorderLayout.CENTER);
  }

  protected void apply() {
    // Each editor writes its own part of the TestLogic, so the order only matters if they touch
    // shared state.
    dependencyControl.apply();
    conditionControl.apply();
    delayControl.apply();    
  }

  /**
   * Only the condition control is refreshed; the dependency and delay editors keep their state.
   */
  void refresh() {
    conditionControl.refresh();
  }

  public void setEnabled(boolean enable) {
    dependencyControl.setEnabled(enable);
    conditionControl.setEnabled(enable);
    delayControl.setEnabled(enable);
  }
}
