package webtool.test.logic;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IntegerActionControl extends JPanel implements VariableActionControl {

  private JRadioButton increment, decrement;
  private JRadioButton nothing = new JRadioButton("Nothing");

  /**
   * Mode 0 selects Nothing, 1 Increment and 2 Decrement. Any other value shows Nothing, so it
   * comes back as 0 from getMode.
   */
  public IntegerActionControl(int mode) {
    increment = new JRadioButton("Increment");
    decrement = new JRadioButton("Decrement");

    // create button group to enforce only one option can be selected
    ButtonGroup group = new ButtonGroup();
    group.add(nothing);
    group.add(increment);
    group.add(decrement);

    // mode values: 0 = nothing, 1 = increment, 2 = decrement

    if( mode == 0 ) {
      nothing.setSelected(true);
    }
    else if( mode == 1 ) {
      increment.setSelected(true);
    }
    else if( mode == 2 ) {
      decrement.setSelected(true);
    }
    else {
      nothing.setSelected(true);
    }

    // add the buttons to this panel
    add(nothing);
    add(increment);
    add(decrement);
  }

  /**
   * Returns the currently selected update mode of the variable.
   */
  @Override
  public int getMode() {
    // 0 is returned whenever neither Increment nor Decrement is selected.
    int ret = 0;
    if( increment.isSelected() ) {
      ret = 1;
    }
    else if( decrement.isSelected() ) {
      ret = 2;
    }
    return ret;
  }
}
