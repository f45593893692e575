package webtool.xml;

import com.ellelia.data.DataSource;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.security.KeyStoreException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.WritableColumn;
import webtool.mime.MIMEType;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataOwner;
import webtool.security.KeyStoreDataProvider;
import webtool.security.KeyStoreDataUser;
import webtool.security.KeyStoreDataUtil;
import webtool.tool.WebTool;
import webtool.traffic.Message;
import webtool.xml.encryption.ElementSelection;
import webtool.xml.encryption.ElementSelectionData;

/**
 * XMLSecurityTool is the base class for XML related security tools.
 */
public abstract class XMLSecurityTool extends WebTool
  implements ElementSelectionProvider, KeyStoreDataProvider {
    private static final String STR_NO_KEY_STORE_IS_VISIBLE
	= WebtoolConstants.get("no.key.store.is.visible");
    private static final String STR_COULD_NOT_FIND
	= WebtoolConstants.get("could.not.find.key");

    /**
     * XMLSecurityTool constructor
     *
     * @param name A name for the tool instance
     * @param icon An Icon for the tool
     */
    public XMLSecurityTool(String name, String icon) {
	// Runs before the constructor returns, so xmlMessage is never null afterwards.
	super(name, icon);
	initXMLMessage();
    }

    private void initXMLMessage() {
	xmlMessage = new Message(0, 1);
	xmlMessage.setContent("");
	xmlMessage.setEditable(true);
	xmlMessage.setHeadersAvailable(false);
	xmlMessage.setMimeType(MIMEType.TEXT_XML);
	xmlMessage.setSelectedViewIndex(-1);
	xmlMessage.setShowTreeOnly(true);
    }

    /**
     * Is allow alteration enabled
     */
    public boolean getAllowAlteration() {
	return false;
    }

    /**
     * gets the number of alter XPaths
     *
     * @return the number of alter XPaths selected
     */
    public int getAlterPathsSize() {
	return 0;
    }

    /**
     * Gets the number of extract XPaths
     */
    public int getExtractPathsSize() {
	return getElementData().size();
    }

    /**
     * Gets the SelectedAlterXPath
     *
     * @param idx the index of the selected alter XPath
     * @return null as alter is not supported for this tool
     */
    public SelectedAlterXPath getSelectedAlterXPath(int idx) {
	return null;
    }

    /**
     * Gets the SelectedXPath
     *
     * @param idx the index of the SelectedXPath
     * @return a SelectedXPath for the element selection at the specified idx.
     */
    public SelectedXPath getSelectedXPath(int idx) {
	ElementSelectionData data = getElementData();
	String xPath = data.getXPath(idx);
	int target = getTarget(data, idx);
	return new SelectedXPath(xPath, target, 1);
    }

    /**
     * gets the WritableColumn
     */
    public WritableColumn getWritableColumn(int idx) {
	return null;
    }

    private Message xmlMessage;

    public Message getXMLMessage() {
	return xmlMessage;
    }

    // helper method for subclasses

    protected void setXMLText(String s) {
	// Input that StringUtil.hasContent rejects is ignored, and the current content is kept.
	if (StringUtil.hasContent(s)) {
	    if (! xmlMessage.hasContent()) {
		// toggle the view index before the first content is set
		xmlMessage.setSelectedViewIndex(1);
		// Leaves the index at -1, the same value initXMLMessage sets.
		xmlMessage.setSelectedViewIndex(-1);
	    }
	    xmlMessage.setContent(s);
	}
    }

    // no-ops

    public void setSelectedAlterXPaths(java.util.List<SelectedAlterXPath> data) { }

    public void setSelectedXPaths(java.util.List<SelectedXPath> data) {
	ElementSelectionData m_data = getElementData();
	// Cleared first, so a null list leaves the selection empty rather than unchanged.
	m_data.clear();

	if (data != null) {
	    Iterator iterator = data.iterator();
	    for ( ; iterator.hasNext(); ) {
		SelectedXPath e = (SelectedXPath)iterator.next();
		ElementSelection s =
		    new ElementSelection(getTargetSpecifier(e), e.getXPath());
		m_data.add(s);
	    }
	}
    }

    // maps an element selection target specifier to an XPath target
    private int getTarget(ElementSelectionData data, int idx) {
	// Inverse of getTargetSpecifier: specifier 0 maps to target 1 and 1 maps to 0. Unknown values
	// are logged and treated as target 1.
	int rVal = -1;
	int elemTarget = ElementSelection.getTargetSpecifier(data.getTarget(idx));
	if (elemTarget == 0) {
	    rVal = 1;
	}
	else if (elemTarget == 1) {
	    rVal = 0;
	}
	else {
	    String NL_ERROR = "Unknown XPath target selected";
	    Logger.getLogger().error(NL_ERROR);
	    rVal = 1;

	}
	return rVal;
    }

    // maps an XPath target to an element selection target specifier
    private int getTargetSpecifier(SelectedXPath xp) {
	// Target 1 maps to specifier 0 and 0 maps to 1. Unknown targets are logged and fall back to
	// specifier 0, which getTarget maps back to 1.
	int rVal = -1;
	int target = xp.getTarget();
	if (target == 1) {
	    rVal = 0;
	}
	else if (target == 0) {
	    rVal = 1;
	}
	else {
	    String NL_ERROR = "Unknown XPath target selected";
	    Logger.getLogger().error(NL_ERROR);
	    rVal = 0;

	}
	return rVal;
    }

    public abstract String getKeyStoreDataName();
    public abstract void setKeyStoreDataName(String name);
    public abstract Iterator<OutputProvider> getOutputProviders();

    private Iterator<KeyStoreDataUser> getKeyStoreDataUsers() {
	// The set collapses a user reachable through several providers, so each is notified once.
	// Iteration order is unspecified.
	HashSet<KeyStoreDataUser> set = new HashSet<KeyStoreDataUser>();
	for (Iterator<OutputProvider> ops = getOutputProviders()
		 ; ops.hasNext() ; ) {
	    OutputProvider op = ops.next();
	    for (Iterator<?> it = op.getOutputs() ; it.hasNext() ; ) {
		Object output = it.next();
		if (output instanceof KeyStoreDataUser) {
		    set.add((KeyStoreDataUser)output);
		}
	    }
	}
	return set.iterator();
    }

    public void keyStoreDataNameChanged(String oldName, String newName) {
	String keyStoreDataName = getKeyStoreDataName();
	// The tool's own name is renamed only if it matched oldName. Users are notified in every case.
	if (StringUtil.equals(oldName, keyStoreDataName)) {
	    setKeyStoreDataName(newName);
	}
	for (Iterator<KeyStoreDataUser> it = getKeyStoreDataUsers()
		 ; it.hasNext() ; ) {
	    KeyStoreDataUser user = it.next();
	    user.keyStoreDataNameChanged(oldName, newName);
	}
    }

    public void addKeyStoreData(KeyStoreData data) {
	KeyStoreDataOwner owner = (KeyStoreDataOwner)BranchUtil
		.getBranch(this, KeyStoreDataOwner.class);
	// Without a KeyStoreDataOwner branch, the data is dropped silently.
	if (owner != null) {
	    owner.addKeyStoreData(data);
	}
    }
    public java.util.SortedSet<String> getKeyStoreDatas() {
	java.util.SortedSet<String> result = null;
	KeyStoreDataOwner owner = (KeyStoreDataOwner)BranchUtil
		.getBranch(this, KeyStoreDataOwner.class);
	if (owner != null) {
	    result = owner.getKeyStoreDataNames();
	}
	// Null when no KeyStoreDataOwner branch is found.
	return result;
    }
    public KeyStoreData getKeyStoreData(String name)
	throws java.security.KeyStoreException {
	KeyStoreData data = null;
	KeyStoreDataOwner owner = (KeyStoreDataOwner)BranchUtil
		.getBranch(this, KeyStoreDataOwner.class);
	if (owner != null) {
	    data = owner.findBestKeyStoreData(name);
	}
	// Never returns null. A null or empty name gets the "no key store visible" message. Otherwise
	// the name is quoted, e.g. ks1 gives STR_COULD_NOT_FIND + ` "ks1".`.
	if (data == null) {
	    if (null == name || 0 == name.length()) {
		throw new java.security.KeyStoreException
		    (STR_NO_KEY_STORE_IS_VISIBLE);
	    }
	    throw new java.security.KeyStoreException
		(STR_COULD_NOT_FIND + " " + "\"" + name + "\".");
	}

	return data;
    }

    /**
     * Yes, this class can accept a DataSource.
     */
    public boolean canAcceptDataSource() {
	return true;
    }

    /**
     * Add DataSources used by this XMLSecurityTool object
     *
     * @param context A BatchContext object
     */
    public void addDataSources(TopBatchContext context) {
	KeyStoreDataUtil.addDataSources(this, context);
	String dataSourceName = getDataSourceName();
	// The named source counts only while isUsingDataSource() is true and the name resolves.
	if (dataSourceName != null && isUsingDataSource()) {
	    DataSource source = getDataSource(dataSourceName);
	    if (source != null) {
		context.addDataSource(source);
	    }
	}
	Vector<com.ellelia.data.DataSource> writableDS = getUsedWritableDataSources();
	if (writableDS != null) {
	    for (DataSource ds: writableDS) {
		context.addDataSource(ds);
	    }
	}
	super.addDataSources(context);
    }

    /**
     * Check for the use of a given DataSource
     *
     * @param name the name of the datasource
     * @return true if the tool uses the given DataSource
     */
    public boolean directlyUsesDataSource(String name) {
	// && binds tighter than ||, so a name match counts only while the data source is in use. The
	// superclass check applies either way.
	if (StringUtil.equals(name, getDataSourceName()) && isUsingDataSource()
	    || super.directlyUsesDataSource(name)) {
	    return true;
	}
	return false;
    }
}
