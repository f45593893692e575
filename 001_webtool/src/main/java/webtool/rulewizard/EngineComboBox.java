package webtool.rulewizard;

import com.ellelia.app.App;
import com.ellelia.util.Sorter;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;

import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;

/**
 * 
 * Used to create a verifier combo box.  It's here that the
 * order will be determined.
 */
public class EngineComboBox extends JComboBox
{	
	// constants
	private final static String NL_HTML				= "HTML";
	private final static String NL_WEB				= "Web";

	
	public EngineComboBox(Vector comboBoxEntries)
		{ super(comboBoxEntries); }


	/**
	 * Creates a new instance of this class using the default engine name
	 */
	public static EngineComboBox create(RuleWizardPlugIn rwPlug, boolean autoCreateOnly)
	{
		String defaultEngine = rwPlug.getDefaultDictionary();
		// In a Web application with no configured default, the engine falls back to "HTML".
		if (defaultEngine == null && App.getAppName().startsWith(NL_WEB))
			defaultEngine = NL_HTML;
		return create(rwPlug, defaultEngine, autoCreateOnly);
	}


	/**
	 * Creates a new instance of this class.
	 */
	public static EngineComboBox create(
		RuleWizardPlugIn rwPlug, String engineName, boolean autoCreateOnly)
	{
        // Get the list of dictionary names (eg. "MelriRix", "CodeWizard", etc.)
        DictionaryServer server = DictionaryServer.getDictionaryServer();
        Vector dicts = new Vector();
		String NL_MELRIRIX   = "MelriRix";
		String NL_CODEWIZARD= "CodeWizard";
		// MelriRix dictionaries come first, then CodeWizard ones. A name found in both lists is
		// added twice.
		Iterator iter=server.getDictionaryList(NL_MELRIRIX).iterator();
		while(iter.hasNext()) dicts.add(iter.next());
		iter=server.getDictionaryList(NL_CODEWIZARD).iterator();
		while(iter.hasNext()) dicts.add(iter.next());
        Vector names = new Vector();
		iter=dicts.iterator();
		while(iter.hasNext()) {
			String name = iter.next().toString();
			if (!autoCreateOnly) names.add(name);
			else if (NodeDictionary.supportsAutoCreation(server.getDictionaryFile(name))) {
				names.add(name);
			}
		}
        // The final order is set here: a case-insensitive sort by name.
        VectorUtil.sort(names, new Sorter() {
            public int compare(Object a, Object b)
                { return a.toString().compareToIgnoreCase( b.toString() ); }
        });
       
		// A null or empty engine name becomes the first sorted name, or "" when the list is empty.
		if (engineName == null || Util.equals(engineName, ""))
			engineName = names.size() > 0 ? (String)names.elementAt(0) : "";
        EngineComboBox engineCombo = new EngineComboBox(names);
        
		// For a non-editable JComboBox, a name not in the list leaves the selection unchanged,
		// i.e. on the first item.
		engineCombo.setSelectedItem(engineName);
		
        return engineCombo;  
	}


	/**
	 * Gets the dictionary(engine) seleted in the combo box
	 */
	public NodeDictionary getDictionary()
	{
		DictionaryServer server = DictionaryServer.getDictionaryServer();
		// The selected item is cast to String and is null when the box is empty.
		return server.getDictionary((String)getSelectedItem());
	}


	/**
	 * Checks if the combo box is empty.
	 */
	public boolean isEmpty()
	{
		if(getItemCount() == 0)
			return true;
		return false;
	}
}
