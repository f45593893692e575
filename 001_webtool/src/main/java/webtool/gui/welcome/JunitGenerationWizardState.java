/*
 * Final wizard step that generates a JUnit class from a functional test, using the
 * AjaxTestConfiguration it was given. createContainer builds the panel once and keeps it only if
 * it can report readiness. canFinish needs this state to be current and that panel to be ready.
 * finish closes the project, copies the settings into the application's AjaxTestConfiguration
 * tool, and then, on a background thread, creates the project and runs that tool.
 */
package webtool.gui.welcome;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class JunitGenerationWizardState extends WizardModelState {

    /** @i18n webtool */
    private final static String NL_ICON_NAME = "AjaxTool";

    /** @i18n webtool */
    private static final String STR_NAME = WebtoolConstants.get("create.junit.class.from.functional.test");

    /** @i18n webtool */
    private static final String STR_DESCRIPTION = WebtoolConstants.get("create.junit.class.from.functional.test.description");

    /**
     * Stays null until createContainer returns a ReadyProvidingContainer; while it is null,
     * canFinish is false.
     */
    ReadyProvidingContainer panel;

    AjaxTestConfiguration config;

    public JunitGenerationWizardState(AjaxTestConfiguration config) {
        setIconName(NL_ICON_NAME);
        this.config = config;
    }

    public boolean canFinish() {
        if (wizardModel.getCurrentState() instanceof JunitGenerationWizardState
                && panel != null) {
            if (panel.isReady()) {
                return true;
            }
        }
        return false;
    }

    public void finish() {
    	final WebtoolApp app = WebtoolApp.getWebtoolApp();
        if ( app != null ) {
            app.closeProject(true);
             // The tool is looked up by the configuration interface and then cast to it, so the
             // registered tool must implement AjaxTestConfiguration.
             final Tool appAjaxTool = app.lookupTool(AjaxTestConfiguration.class);
            if ( appAjaxTool != null ) {
	            ((AjaxTestConfiguration) appAjaxTool).copyConfig(config);
	            Thread t = new Thread(new Runnable() {
	                public void run() {
	                	try {
	                		// The project and web site are set up before the tool is applied on
	                		// the same thread. The boolean result is not consulted.
	                		AjaxTestOptions.createProjectIfNecessary(config);
	                		BatchExecutor.apply(appAjaxTool, null);
	                	}catch (InterruptedException ignore) {}
	                }
	            });
	            t.start();
            }
        }
    }

    public AjaxTestConfiguration getConfig() {
        return config;
    }

    /**
     * The panel is built once and reused. If the factory returns another container type, the type
     * is logged, null is returned, and the next call tries again.
     */
    public WizardContainer createContainer(WizardContainerFactory factory) {
        if (panel == null) {
            WizardContainer container = super.createContainer(factory);
            if (container instanceof ReadyProvidingContainer) {
                panel = (ReadyProvidingContainer) container;
            } else {
                AppLogger.firewall("Expected ReadyProvidingContainer but got " + container.getClass());
            }
        }
        return panel;
    }

    public String getName() {
        return STR_NAME;
    }

    public WizardModelState getNext() {
        return null;
    }

    public boolean hasNext() {
        return false;
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    public String getHelpContextId() {
        return null;
    }
}
