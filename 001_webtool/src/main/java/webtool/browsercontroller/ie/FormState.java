/*
 * Records the fields of one form, identified by its index. Each add method builds a field state
 * and files it twice: in a per-name list keyed by the escaped name, so repeated names keep all
 * their entries, and in an insertion-ordered list that getNumFormElements and getFormElementStates
 * expose. addSelectState returns the new SelectState so that options can then be added to it.
 */
package webtool.browsercontroller.ie;

import java.util.Hashtable;
import java.util.Vector;

public class FormState {

    int formIndex;
    Hashtable formElementStates;
    Vector orderedStates;
  
    protected FormState(int index) {
      formIndex = index;
      formElementStates = new Hashtable();
      orderedStates = new Vector();
    }
  
    public int getNumFormElements() {
      return orderedStates.size();
    }
  
    /**
     * Returns the live ordered list, not a copy, so changes made through it alter this form's
     * state.
     */
    public Vector getFormElementStates() {
      return orderedStates;
    }
  
    protected void addInputState(String name, String value) {
      InputState inputState = new InputState(name, value);
      addFormElementState(inputState);
    }
  
    protected void addCheckableInputState(String name, String value, boolean checked) {
      CheckableInputState inputState = new CheckableInputState(name, value, checked);
      addFormElementState(inputState);
    }
  
    public SelectState addSelectState(String name) {
      SelectState selectState = new SelectState(name);
      addFormElementState(selectState);
      return selectState;
    }
  
    private void addFormElementState(FormElementState elementState) {
      String name = elementState.getName();
      Vector namedStates = (Vector) formElementStates.get(name);
      if (null == namedStates) {
        namedStates = new Vector();
        formElementStates.put(name, namedStates);
      }
      namedStates.addElement(elementState);
      orderedStates.add(elementState);
    }
};
