package webtool.test.logic;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BooleanActionControl extends JPanel implements VariableActionControl {

  private JRadioButton nothing = new JRadioButton("Nothing");
  private JRadioButton negate = new JRadioButton("Negate");

  /**
   * Mode 0 selects Nothing and 1 selects Negate. Any other value falls back to Nothing, so getMode
   * only ever returns 0 or 1.
   */
  public BooleanActionControl(int mode) {
    // create button group to enforce only one option can be selected
    ButtonGroup group = new ButtonGroup();
    group.add(nothing);
    group.add(negate);

    // mode values: 0 = nothing, 1 = negate

    if( mode == 0 ) {
      nothing.setSelected(true);
    }
    else if( mode == 1 ) {
      negate.setSelected(true);
    }
    else {
      nothing.setSelected(true);
    }

    // add the buttons to this panel
    add(nothing);
    add(negate);
  }

  /**
   * Returns the currently selected update mode of the variable.
   */
  @Override
  public int getMode() {
    int ret = 0;
    if( negate.isSelected() ) {
      ret = 1;
    }
    return ret;
  }
}
