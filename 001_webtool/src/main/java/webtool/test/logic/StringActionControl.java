/*
 * Radio-button panel that picks the action applied to a string variable: "Nothing" (mode 0) or
 * "Clear" (mode 3).
 */
package webtool.test.logic;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StringActionControl extends JPanel implements VariableActionControl {
	
	private JRadioButton nothing = new JRadioButton("Nothing");
	private JRadioButton clear = new JRadioButton("Clear");
	
	// mode 0 means no action, mode 3 clears the string
	public StringActionControl(int mode){
		ButtonGroup group = new ButtonGroup();
		group.add(nothing);
		group.add(clear);

		// Any mode other than 3, including unknown ones, starts with "Nothing" selected.
		if(mode == 0){
			nothing.setSelected(true);
		}else if(mode == 3){
			clear.setSelected(true);
		}else{
			nothing.setSelected(true);
		}
		add(nothing);
		add(clear);
	}
	@Override
	public int getMode() {
		// Only modes 0 and 3 can come back, so any other mode given to the constructor reads back
		// as 0.
		int ret = 0;
		
		if(clear.isSelected()){
			ret = 3;
		}
		
		return ret;
	}
}
