/*
 * Edits a WhileVariableCondition. A whole-number field holds the loop limit, the variable
 * condition's own control sits in a "while" box, and a card panel in a "do" box shows the action
 * control that matches that control's condition. The variable control calls stateChanged, which
 * switches the visible card and remembers it in actionControl. apply then writes the limit, hands
 * off to the variable control and copies the mode from that action control.
 */
package webtool.test.logic;

import com.ellelia.gui.WholeNumberField;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;

public class WhileConditionControl
extends FlowConditionControl
implements ChangeListener
{
  private static final String STR_MAXIMUM_LOOP =
    WebtoolConstants.get("maximum.loop");

	private static final String NL_WHILE = "while";
	private static final String NL_DO = "do";
	private static final String NL_NONE = "";

	private WholeNumberField whileLoopField;
  private TestLogicVariableConditionControl control;

  private Component actionControl;
  private JPanel actionPanel;
  private CardLayout actionCardLayout;
  private HashMap actionControls = new HashMap();

  public WhileConditionControl(WhileVariableCondition condition)
  {
    super(condition);

    JLabel label = new JLabel(STR_MAXIMUM_LOOP);
    whileLoopField = new WholeNumberField(condition.getMaxLoop(), 1, 99999, null);
    whileLoopField.setColumns(5);
    JPanel maxLoopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    maxLoopPanel.add(label);
    maxLoopPanel.add(whileLoopField);
    // c and bag come from the superclass. The one constraints object is changed and reused, so the
    // REMAINDER width set for the filler also applies to the later rows.
    c.weightx = 1.0;
    bag.setConstraints(maxLoopPanel, c);
    add(maxLoopPanel);
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JLabel filler = new JLabel(""); // for component second line filler
    bag.setConstraints(filler, c);
    add(filler);

    control = condition.getVariableCondition().createControl();
    // This panel listens so that the variable control can choose which action card is shown.
    control.setListener(this);
    control.setBorder(new TitledBorder(NL_WHILE));

    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(control, c);
    add(control);

    actionCardLayout = new CardLayout();
    actionPanel = new JPanel(actionCardLayout);
    bag.setConstraints(actionPanel, c);
    actionPanel.setBorder(new TitledBorder(NL_DO));

    // need to have a "none" selection available
    JLabel none = new JLabel(NL_NONE);
    // The empty card is also stored in actionControls, so stateChanged can fall back to it for any
    // other event source.
    actionPanel.add(NL_NONE, none);
    actionControls.put(NL_NONE, none);
    
    // Every action card starts from the mode stored on the condition.
    int mode = ((WhileVariableCondition)flowCondition).getMode();
    Iterator it = condition.getVariableCondition().getAvailableConditions().iterator();
    for (Object obj; it.hasNext(); ) {
      obj = it.next();
      if (obj instanceof VariableCondition) {
        addActionControl((VariableCondition)obj, mode);
      }
    }

    add(actionPanel);
  }

  /**
   * This also overwrites actionControl, so right after construction it holds the last card
   * created, not the one shown, until stateChanged runs. The actionControls entry is what lets
   * refresh skip names that already have a card.
   */
  private void addActionControl(VariableCondition vc, int mode) {
    // now add the varCondition's subsequent action control (no listener)
    actionControl = vc.createActionControl(mode);
    actionPanel.add(vc.getName(), actionControl);
    actionControls.put(vc.getName(), actionControl);
  }

  /**
   * The mode is copied only when the remembered control is a VariableActionControl. With the empty
   * card or a null lookup, the stored mode stays as it was.
   */
  void apply() {
  	((WhileVariableCondition)flowCondition).setMaxLoop(whileLoopField.getValue());
    control.apply();
    if (actionControl instanceof VariableActionControl) {
      ((WhileVariableCondition)flowCondition).setMode(((VariableActionControl)actionControl).getMode());
    }
  }

  /**
   * Only names without a card get one. Existing cards are neither rebuilt nor removed, and a null
   * list adds nothing.
   */
  void refresh() {
    control.refresh();
    WhileVariableCondition whileCondition = (WhileVariableCondition)flowCondition;
    Vector availableConditions = whileCondition.getVariableCondition().getAvailableConditions();
    if (availableConditions != null) {
      Iterator it = availableConditions.iterator();
      for (Object obj; it.hasNext(); ) {
        obj = it.next();
        if (obj instanceof VariableCondition) {
          VariableCondition vc = (VariableCondition)obj;
          if (null == actionControls.get(vc.getName())) {
            addActionControl(vc, whileCondition.getMode());
          }
        }
      }
    }

  }

  /**
   * Implementation of javax.swing.event.ChangeListener interface.
   *
   * @param e the ChangeEvent
   */
  public void stateChanged(ChangeEvent e)
  {
    Object source = e.getSource();
    // If no card has the condition's name, CardLayout leaves the display unchanged and the lookup
    // gives null, so apply keeps the old mode.
    if (source instanceof VariableConditionControl)
    {
      String varConditionName = ((VariableConditionControl)source).getVariableCondition().getName();
      actionCardLayout.show(actionPanel, varConditionName);
      actionControl = (Component)actionControls.get(varConditionName);
    }
    else {
      actionCardLayout.show(actionPanel, NL_NONE);
      actionControl = (Component)actionControls.get(NL_NONE);
    }
  }
  
  
  /**
   * @see java.awt.Component#setEnabled(boolean)
   */
  public void setEnabled(boolean enable)
  {
    // super.setEnabled is not called, so the action panel and this panel's own enabled state are
    // left as they were.
    whileLoopField.setEnabled(enable);
    control.setEnabled(enable);
  }

}
