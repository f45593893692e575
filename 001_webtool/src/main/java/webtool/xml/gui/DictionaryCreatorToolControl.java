package webtool.xml.gui;

import com.ellelia.gui.HelpfulToolControl;

import webtool.xml.XMLDictionaryCreator;

/**
 * Tool control for the xml dictionary creator.
 */
public class DictionaryCreatorToolControl extends HelpfulToolControl { 

	/**
	 * Construct a DictionaryCreatorToolControl.
	 */
	public DictionaryCreatorToolControl(XMLDictionaryCreator aTool) {
		super(aTool, "createdt.htm");
	}
	
	/**
	 * Add the central sub panels.
	 */
	protected void addSubpanels() {
		super.addSubpanels();
	}
	
	/**
	 * Empty because addSubpanels adds nothing beyond the superclass, so there is nothing extra to
	 * write back.
	 */
	public void apply() {
	}

}
