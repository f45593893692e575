package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.tool.FunctionalTestingTool;

/**
 * State to set options for the functional testing tool static analysis.
 * 
 */
public class StaticAnalysisConfigState extends WizardModelState {
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "TestFunctionality";
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("static.analysis");
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("static.analysis.description");
	/** Local functional testing tool for configuration options panel. */
	private FunctionalTestingTool tool;
	/** Whether to run the test. */
	private boolean runTool;

	/**
	 * Creates a new <code>StaticAnalysisConfigState</code>.
	 */
	public StaticAnalysisConfigState() {
		setIconName(NL_ICON_NAME);
		setFinishOnly(true);

		// The initial run choice comes from the stored preference. getTool writes it back.
		runTool = AppPreferenceProvider.getMiscPreferenceProvider().getRunStaticAnalysis();

		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			// The local tool is a separate instance that receives the children of the
			// application's tool. Edits made in this state reach the application's tool only
			// through getTool. Without an application, tool stays null.
			tool = new FunctionalTestingTool();
			FunctionalTestingTool staticAnalysis = (FunctionalTestingTool) app.lookupTool(FunctionalTestingTool.class);

			if (staticAnalysis != null) {
				tool.copyChildren(staticAnalysis);
			}
		}
	}

	/**
	 * Determines whether this wizard state can finish.
	 * 
	 * @return Whether this wizard state can finish.
	 */
	public boolean canFinish() {
		// The previous state must be a ScanActionState. Whether this state can finish depends on
		// that state being ready.
		if ((wizardModel.getCurrentState() instanceof StaticAnalysisConfigState)
				&& ((ScanActionState) (getBack())).isReady()) {
			return true;
		}

		return false;
	}

	public boolean hasNext() {
		return false;
	}

	public WizardModelState getNext() {
		return null;
	}

	public String getName() {
		return STR_NAME;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * Finishing is delegated to the previous ScanActionState.
	 */
	public void finish() {
		((ScanActionState) (getBack())).finish();
	}

	/**
	 * The value of returned property is <code>true</code> if the static analysis
	 * should be run.
	 * 
	 */
	public boolean getRunTool() {
		return runTool;
	}

	/**
	 * Sets the property whether the static analysis should be run.
	 * 
	 * @param value
	 *            the new property value.
	 */
	public void setRunTool(boolean value) {
		runTool = value;
	}

	/**
	 * Gets the functional testing tool with configuration options.
	 * 
	 * @return The functional testing tool with configuration options.
	 */
	public FunctionalTestingTool getLocalTool() {
		return tool;
	}

	/**
	 * Gets the functional testing tool with configuration options. Returns the
	 * local tool if no functional testing tool already exists in the active
	 * project. If a functional testing tool already exists in the active
	 * project, the options are copied into its existing children. Returns
	 * <code>null</code> if the tool should not be run.
	 * 
	 * @return The functional testing tool with configuration options.
	 */
	public FunctionalTestingTool getTool() {
		// Every call stores runTool in the preferences. The result is null when the tool should
		// not run or there is no application. Otherwise the local options are copied into the
		// application's tool, or the local tool itself is returned if the application has none.
		FunctionalTestingTool ret = null;

		// set in properties.
		AppPreferenceProvider.getMiscPreferenceProvider().setRunStaticAnalysis(runTool);
		// run the tool.
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (runTool && app != null) {
			ret = (FunctionalTestingTool) app.lookupTool(FunctionalTestingTool.class);

			if (ret == null) {
				ret = tool;
			} else {
				ret.copyChildren(tool);
			}
		}
		return ret;
	}

	/**
	 * Gets the help context ID for this wizard state.
	 * 
	 * @return The help context ID for this wizard state. This method returns
	 *         <code>null</code> since this wizard state has no help context ID
	 *         associated with it.
	 */
	public String getHelpContextId() {
		return null;
	}
}
