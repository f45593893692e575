/*
 * Wizard state forming a single finish-only step that sets up an empty project. It reports it can
 * always finish, has no next state and builds no panel. On finish it closes the current project,
 * then on a new thread opens a fresh WebProject and shows its test suite.
 */
package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.CancelException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.test.TestSuite;

public class EmptyMelriRixProjectState extends WizardModelState {

    /** @i18n webtool */
    private final static String NL_ICON_NAME = "dirOpen";
     
    /** @i18n webtool */
    private static final String STR_NAME = WebtoolConstants.get("empty.project");

    /** @i18n webtool */
    private static final String STR_DESCRIPTION = WebtoolConstants.get("empty.project.description");
    
    public EmptyMelriRixProjectState() {
        setIconName(NL_ICON_NAME);
        // Together with canFinish returning true and hasNext returning false, this makes the state
        // a terminal step.
        setFinishOnly(true);
    }

    public boolean canFinish() {
        return true;
    }

    public boolean hasNext() {
        return false;
    }

    public WizardModelState getNext() {
        return null;
    }

    /**
     * Returns null, so no container is built for this state.
     */
    public WizardContainer createContainer(WizardContainerFactory factory) {
        //not used
        return null;
    }

    public String getName() {
        return STR_NAME;
    }
    
    public String getDescription() {
        return STR_DESCRIPTION;
    }
    
    public void finish() {
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        if ( app != null ) {
            // The project is closed on the calling thread, before the background thread that opens
            // the new one starts.
            app.closeProject(true);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    WebProject project = new WebProject();
                    // The suite is fetched before opening. If opening is cancelled, the
                    // CancelException is swallowed and the suite is never shown.
                    TestSuite suite = project.getTests(true);
                    try {
                        app.openProject(project, false);
                        suite.show();
                    } catch (CancelException ignore){}
                }
            });
            t.start();
        }
    }

    public String getHelpContextId() {
        return null;
    }
}
