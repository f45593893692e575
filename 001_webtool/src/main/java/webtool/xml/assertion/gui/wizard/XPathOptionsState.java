package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.xml.XMLConstants;

/**
 * State to allow selecting whether or not to desire all like elements.
 *
 */
public class XPathOptionsState extends WizardModelState {
	private static final String STR_NAME = XMLConstants.get("xpath.options.state.name");
	private static final String STR_DESCRIPTION = XMLConstants.get("xpath.options.state.description");
	private static final String NL_ICON_NAME = "XMLTransformer";
	
	private AssertionWizardContext context;
	
	/**
	 * Constructor.
	 * 
	 * @param previousState previous wizard state
	 * @param context wizard context
	 */
	public XPathOptionsState(WizardModelState previousState, AssertionWizardContext context) {
		// The previous state is passed to the base class, which ties this state to the one before
		// it.
		super(previousState);
		
		this.context = context;
		setIconName(NL_ICON_NAME);
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getName()
	 */
	public String getName() {
		return STR_NAME;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getNext()
	 */
	public WizardModelState getNext() {
		// Last state of the wizard: there is never a following state, and Finish is always allowed
		// because every choice on the panel has a default.
		return null;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#hasNext()
	 */
	public boolean hasNext() {
		return false;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#canFinish()
	 */
	public boolean canFinish() {
		return true;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#finish()
	 */
	public void finish() {
		execute();
	}
	
	public AssertionWizardContext getContext() {
		return context;
	}

	public String getHelpContextId() {
		return null;
	}
}
