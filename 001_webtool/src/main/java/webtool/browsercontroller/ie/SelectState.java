/*
 * The state of a select field: options are added in order, and getValue returns the escaped value
 * of the first selected option, or an empty string when none is selected.
 */
package webtool.browsercontroller.ie;

import java.util.Iterator;
import java.util.Vector;

public class SelectState extends FormElementState {

    private Vector optionStates = new Vector();
  
    protected SelectState(String name) {
      super(name);
    }
  
    public void addOptionState(String value, boolean selected) {
      OptionState optionState = new OptionState(value, selected);
      optionStates.addElement(optionState);
    }

  
    public String getValue() {
      for (Iterator it = optionStates.iterator(); it.hasNext();) {
        OptionState option = (OptionState)it.next();
        if (option.isSelected()) {
          return option.getValue();
        }
      }
      return "";
    }
  }
