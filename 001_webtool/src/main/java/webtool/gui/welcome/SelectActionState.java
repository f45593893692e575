package webtool.gui.welcome;

import com.ellelia.gui.BranchingWizardModelState;

import webtool.app.WebtoolConstants;

/**
 * The step of the new project wizard that chooses how the project is made: by scanning a site,
 * by recording scenarios for load testing, or empty.
 */
public class SelectActionState extends BranchingWizardModelState
{
    private static final String STR_NAME = WebtoolConstants.get("new.project2");
    private static final String STR_DESCRIPTION = WebtoolConstants.get("welcome.wizard.state.description");
    private static final String NL_ICON_NAME = "NewProject"; //$NON-NLS-1$

    public SelectActionState()
    {
        setIconName(NL_ICON_NAME);
        addWizardState(new ScanActionState());
        addWizardState(new RecordLoadTestScenariosState());
        addWizardState(new EmptyMelriRixProjectState());
    }

    public String getName()
    {
        return STR_NAME;
    }

    public String getDescription()
    {
        return STR_DESCRIPTION;
    }
}
