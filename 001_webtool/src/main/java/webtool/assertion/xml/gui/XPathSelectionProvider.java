package webtool.assertion.xml.gui;

import com.ellelia.gui.wizard.WizardContainer;

/**
 * Interface for returning a selected xpath string.
 */
public interface XPathSelectionProvider
	extends WizardContainer
{
	/**
	 * Returns the XPath string currently selected in this provider.
	 */
	public String getSelectedXPath();
}
