/*
 * Sets up a project-creation wizard whose only starting state is a SelectActionState. It reports a
 * fixed preferred size of 480 by 565 and names its help page. Finishing is handed to whichever
 * state is current.
 */
package webtool.project;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import java.util.Vector;

import webtool.gui.welcome.SelectActionState;

public class MelriRixNewProjectModel extends WizardModel {
    private static final int WIZARD_HEIGHT = 565;
    private static final int WIZARD_WIDTH = 480;

    public MelriRixNewProjectModel()  {
        super();
        Vector states = new Vector();
        WizardModelState firstState = new SelectActionState();
        states.add(firstState);
        initialize(states);
    }
    
    public void finish() {
        currentState.finish();
    }

    public int getPreferredWidth() {
        return WIZARD_WIDTH;
    }
    public int getPreferredHeight() {
        return WIZARD_HEIGHT;
    }
    
    protected String getHelpFile() {
    	return "proj_wiz.htm";
    }
}
