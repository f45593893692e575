/*
 * Describes the only page of the dependency wizard: a localized name and description and a fixed
 * icon name. It reports no next page and always allows finishing, so the wizard shows one page
 * that can be closed at once.
 */
package webtool.loadtest.sim.view.dependencies;

import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.view.ResourceBundleManager;

public class DependencyListState extends WizardModelState {
	private String STR_NAME = ResourceBundleManager.getString("external.file.dependencies"); //$NON-NLS-1$
    private String STR_DESCRIPTION = ResourceBundleManager.getString("dependency.list.description"); //$NON-NLS-1$    
    private static final String NL_ICON_NAME = "Assertion"; //$NON-NLS-1$

    public DependencyListState() {
        setIconName(NL_ICON_NAME);
    }
    
    public String getName() {
        return STR_NAME;
    }

    public String getDescription() {
        return STR_DESCRIPTION;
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
     * No help topic is linked to this page.
     */
    public String getHelpContextId() {
		return null;
	}

}
