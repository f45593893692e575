/*
 * Wizard step that wraps the XPath editor panel and asks it which way the wizard may go.
 * createContainer builds the container through the superclass only once, caches it as provider and
 * returns that same instance on later calls, so choices made in the panel are kept. hasNext and
 * canFinish delegate to the provider and return false while none exists. getNext builds an
 * XMLElementSelectionState that shares this state's context, and finish runs execute.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppLogger;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.xml.XMLConstants;

/**
 * State to allow editing of XPath expressions either by selecting an element
 * from the tree or by editing the expression manually.
 *
 */
public class XPathEditorState extends WizardModelState {
	private static final String STR_NAME = XMLConstants.get("xpath.editor.state.name");
	private static final String STR_DESCRIPTION = XMLConstants.get("xpath.editor.state.description");
	private static final String NL_ICON = "AssertionSelection";
	
	private AssertionWizardContext context;
	
	private XPathEditorStateProvider provider;
	
	/**
	 * Constructor.
	 * @param context wizard context
	 */
	public XPathEditorState(AssertionWizardContext context) {
		this.context = context;

		setIconName(NL_ICON);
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
	 * @see com.ellelia.gui.WizardModelState#hasNext()
	 */
	public boolean hasNext() {
		// Returns false before createContainer has produced a provider, even if the panel would
		// allow moving on.
		if ((provider != null) && provider.hasNext()) {
			return true;
		}
		
		return false;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getNext()
	 */
	public WizardModelState getNext() {
		// Each call creates a new state object; it is given this state and the same context
		// instance.
		WizardModelState state = new XMLElementSelectionState(this, context);
		// wizardModel is an inherited field; registering it makes the model a listener on the new
		// state.
		state.addChangeListener(wizardModel);
		
		return state;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#canFinish()
	 */
	public boolean canFinish() {
		if ((provider != null) && provider.canFinish()) {
			return true;				
		}
		
		return false;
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

	/**
	 * @see com.ellelia.gui.WizardModelState#createContainer(com.ellelia.gui.wizard.WizardContainerFactory)
	 */
	public WizardContainer createContainer(WizardContainerFactory factory) {
		// The container is created only on the first call, so later calls return the same panel
		// with its selections intact.
		if (provider == null) {
			WizardContainer container = super.createContainer(factory);
			if (container instanceof XPathEditorStateProvider) {
				provider = (XPathEditorStateProvider) container;
			} else {
				// On a type mismatch the failure is logged and provider stays null: this call
				// returns null, hasNext and canFinish stay false, and the next call tries creation
				// again.
				AppLogger.firewall("Expected XPathEditorStateProvider but got "
						+ container.getClass());
			}
		}
		return provider;
	}

	public String getHelpContextId() {
		return null;
	}
}
