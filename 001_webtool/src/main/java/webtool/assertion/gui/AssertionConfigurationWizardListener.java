/*
 * Gives get and set access to an XPath and to the flag for extracting the whole element.
 */
package webtool.assertion.gui;

public interface AssertionConfigurationWizardListener {
	String getXPath();

	void setXPath(String xpath);

	boolean getExtractEntireElement();

	void setExtractEntireElement(boolean extractEntireElement);
}
