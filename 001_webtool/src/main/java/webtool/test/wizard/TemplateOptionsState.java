package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.app.WebtoolConstants;

public class TemplateOptionsState extends WizardModelState {
	private static final String STR_TEMPLATE = WebtoolConstants.get("bean.wizard");
	private static final String STR_DESCRIPTION = WebtoolConstants.get("generate.data.source.from.class");

	
	private DataSourceWizardModel model;
	private TemplateOptionsPanel templateOptionsPanel;
	private static final String NL_ICON = "EJBTool";
	
	public TemplateOptionsState(DataSourceWizardModel model) {
		this.model = model;
		// The panel is created once and returned by createContainer, so entries persist across
		// visits to this state.
		templateOptionsPanel = new TemplateOptionsPanel();
		// Registers for the panel's change alerts, which come from the two text fields and the
		// trace buttons.
		templateOptionsPanel.addChangeListener(this);
		setIconName(NL_ICON);
	}
	
	/**
	 * @see com.ellelia.gui.WizardModelState#getName()
	 */
	public String getName() {
		return STR_TEMPLATE;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getDescription()
	 */
	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * Determine is the finish button can be enabled.  The
	 * Method redefines the WizardModelState method.
	 *
	 * @return Boolean is the finish button can be enabled.
	 */
	public boolean canFinish() {
		TemplateOptions o = templateOptionsPanel.getTemplateOptions();
		String file = o.getFile();
		String javaClass = o.getJavaClass();
		// Finishing needs a non-empty directory and class name. A class name made only of spaces
		// counts as empty, because TemplateOptions trims it.
		if( file != null && file.length() > 0 &&
			javaClass != null && javaClass.length() > 0 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Is a state before this state.
	 *
	 * @return Boolean is a state earlier in the wizard.
	 */
	public boolean hasPrevious() 
	{
		if( previousState != null ) {
			return true;
		}
		return false;
	}

	/**
	 * Is a state after this state; true when dependencies are to be traced.  The
	 * Method redefines the WizardModelState method.
	 *
	 * @return Boolean is a state futher along in the wizard.
	 */
	public boolean hasNext() {
		// Next is offered only while tracing is set to Yes. getNext itself does not check this.
		return templateOptionsPanel.getTemplateOptions().getTraceDependencies();
	}

	/**
	 * Finish the wizard through the model.  The
	 * Method redefines the WizardModelState method.
	 */
	public void finish() {
		model.finish();
	}

	/**
	 * Return the template options panel; the factory is not used.  The
	 * Method redefines the WizardModelState method.
	 * 
	 * @param factory the WizardContainerFactory, ignored.
	 * @return WizardContainer the template options panel.
	 */
	public WizardContainer createContainer(WizardContainerFactory factory) {
		// The factory argument is ignored, so the same panel instance is always returned.
		return templateOptionsPanel;
	}

	/**
	 * Obtain the next state in the wizard, the dependencies options state. The
	 * Method redefines the WizardModelState method.
	 *
	 * @return WizardModelState that follows this state.
	 */
	public WizardModelState getNext() {
		return model.getDependenciesOptionsState();
	}

	/**
	 * Get template options.    
	 * @return TemplateOptions Template options.
	 */
	public TemplateOptions getTemplateOptions() {
		return templateOptionsPanel.getTemplateOptions();
	}
	public String getHelpContextId() {
		return null;
	}

}
