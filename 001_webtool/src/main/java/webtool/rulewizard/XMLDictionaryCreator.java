package webtool.rulewizard;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.gui.FileCreator;

/**
 * The new-file wizard's entry for a new XML dictionary: it starts the XML dictionary creator,
 * which builds a dictionary from a DTD, schema or sample and shows it in the rule wizard.
 */
public class XMLDictionaryCreator extends FileCreator {

    private static final String STR_XML_DICTIONARY = WebtoolConstants.get("xml.dictionary");

    private final RuleWizardPlugIn plugIn;

    public XMLDictionaryCreator(RuleWizardPlugIn plugIn) {
        super(STR_XML_DICTIONARY);
        this.plugIn = plugIn;
    }

    public RuleWizardPlugIn getPlugIn() {
        return plugIn;
    }

    public String getWizardTitle() {
        return STR_XML_DICTIONARY;
    }

    /** Starts the dictionary creator's own dialog. */
    public boolean create(JComponent options) {
        webtool.xml.XMLDictionaryCreator.newDictionary();
        return true;
    }
}
