package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.wizard.WizardContainer;

/**
 * Provider of settings from editor state.
 *
 */
public interface XPathEditorStateProvider extends WizardContainer {
	/**
	 * XPathEditorState calls these two methods to learn which radio button the user chose.
	 */
	public boolean hasNext();
	
	public boolean canFinish();
}
