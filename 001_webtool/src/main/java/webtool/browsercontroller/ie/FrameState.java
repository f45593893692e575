/*
 * Holds the forms recorded for one frame, identified by an id; addFormState creates a FormState
 * for a form index, appends it in call order and returns it for filling.
 */
package webtool.browsercontroller.ie;

import java.util.Vector;

public class FrameState {

    Vector formStates;
    String frameId;
  
    protected FrameState(String id) {
      frameId = id;
      formStates = new Vector();
    }
  
    public FormState addFormState(int formIndex) {
      FormState formState = new FormState(formIndex);
      formStates.addElement(formState);
      return formState;
    }
  
    protected Vector getFormStates() {
      return formStates;
    }
  }
