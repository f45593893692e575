package webtool.wizard.html;

import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.InsertInfo;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.LineColumnProvider;
import com.ellelia.util.LineProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.InsertReference;
import webtool.site.SiteUtil;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.ErrorBuffer;
import webtool.tool.WebTool;
import webtool.wizard.Enforcer;
import webtool.wizard.EnforcerClient;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.NodeProvider;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardError;

import wizard.rule.Rule;

/**
 * The <code>HTMLEnforcer</code> object is responsible
 * for creating <code>EnforcerClient</code> objects,
 * managing the combination that is created for all
 * of the currently-running rules, and calling that
 * combination to check nodes.
 */
public class HTMLEnforcer extends GenericEnforcer {

    private static final String NL_UNKNOWN = "Unknown"; //$NON-NLS-1$
    private static final String NL_TEXT = "Text"; //$NON-NLS-1$
    private static final String NL_DOCTYPE = "Doctype"; //$NON-NLS-1$
    private static final String NL_NON_DOCTYPE = "!Doctype"; //$NON-NLS-1$
    private static final String NL_GIF = ".GIF"; //$NON-NLS-1$
    private static final String NL_JPG = ".JPG"; //$NON-NLS-1$
    private static final String NL_UNKNOWN_ATTRIBUTE = "UnknownAttribute"; //$NON-NLS-1$
    private static final String NL_ENDING_TAG = "EndingTag"; //$NON-NLS-1$
    private static final String NL_SCRIPTLET = "Scriptlet"; //$NON-NLS-1$
    private static final String NL_SCRIPT_TEXT = "ScriptText"; //$NON-NLS-1$
    private static final String NL_STYLE_TEXT = "StyleText"; //$NON-NLS-1$
    private static final String NL_HTML_COMMENT = "HTMLComment"; //$NON-NLS-1$
    private static final String NL_HTML = "HTML"; //$NON-NLS-1$
    
    // Serialization version
    private static final int version = 1;

    /**
     * The MIME type id compared in accepts(ToolUsable, MIMEType); getReader overwrites it with the
     * type of the last data read.
     */
    private int type;
    
    /** A <code>ThreadLocal</code> object that stores the current HTML data. */
    private final ThreadLocal threadLocalHTMLData = new ThreadLocal(); 
    
    /** The combination of all running rules. */
    ComboEnforcer combo = null;

    /**
     * Creates a new <code>HTMLEnforcer</code> for the 
     * given engine and rule enforcer.
     * 
     * @param engine The engine in use.
     * @param enforcer The rule enforcer to use.
     */
    public HTMLEnforcer(Engine engine, RuleEnforcer enforcer){
	this(engine, enforcer, 0);
    }
    
    /**
     * Creates a new <code>HTMLEnforcer</code> for the 
     * given data type, engine, and rule enforcer.
     * 
     * @param type The MIME type id of the data to enforce.
     * @param engine The engine in use.
     * @param enforcer The rule enforcer to use.
     */
    public HTMLEnforcer(Engine engine, RuleEnforcer enforcer, int type){
	super(engine, enforcer);
	// copSchool is a field initializer, so it is only assigned after super() returns; creator
	// cannot be set from it any earlier than here.
	creator = copSchool;
	this.type =  type;
    }

    /**
     * Gets the current <code>HTMLData</code> being enforced.
     * 
     * @return The current HTML data object.
     */
    HTMLData getCurrentData(){
    	// Returns null outside check() and on any thread that is not running check().
    	return (HTMLData) threadLocalHTMLData.get();
    }
    
    /**
     * Enforces on a given data object.
     * 
     * @param data The data object to enforce on.
     * @return <code>true</code> if no errors were found.
     * @throws InterruptedException
     */
    public boolean check(HTMLData data) throws InterruptedException{
    	boolean ret = true;
    	// bootstrap() runs before the rules and combo are read below.
    	bootstrap();

    	// Store data so that it is accessible from any node.
    	threadLocalHTMLData.set(data);
    	
    	// Without a combo, each enabled rule searches the data in its own pass. enforcers[i] must
    	// line up with rules[i], and the current rule is set first so that reports are attributed
    	// to it.
    	if (combo == null){
    		SingleEnforcer[] enforcers = getEnforcers();
    		for (int i = 0; i < rules.length; i++){
    			if (rules[i] != null && rules[i].isEnabled()){
    			setCurrentRule(rules[i]);
    			Enforcer ruleEnforcer = enforcers[i];
    			ruleEnforcer.reset();
    			ruleEnforcer.search(data);
    			ruleEnforcer.doCollectors();
    		}
    		}
    	}else{
    		// With a combo, all enabled rules run in a single search.
    		combo.reset();
    		combo.search(data);
    		combo.doCollectors();
    	}
    	
    	// Cleared after the search so that getCurrentData() only sees data while the rules run.
    	threadLocalHTMLData.set(null);

    	if (enforcer.useFileOutputs()){
    		try{
    			String text = data.getData();

    			WebItemReference ref = enforcer.currPage();
    			TextUsable textUsable = new SourceProvidingTextUsable(ref, text, MIMEType.TEXT_HTML);
    			if (ref != null){
    				textUsable.setIdentifier(WebtoolConstants.get("transformed.compound", getName(), ref.getName())); //$NON-NLS-1$
    			}
    			// ret is still true at this point, so the result comes from doFileOutputs.
    			ret = enforcer.doFileOutputs(textUsable, ret);
    		}catch(IOException io){
    			report(new ExceptionError(enforcer.currPage(), io), true);
    			ret = false;
    		}
    	}

    	return ret;
    }

    /**
     * Checks that data is present and then enforces on the given data object.
     * 
     * @param data The data object to enforce on.
     * @return <code>true</code> if no errors were found.
     * @throws InterruptedException
     */
    private boolean check2(HTMLData data) throws InterruptedException{
	// Null data is reported against the current page, or an empty page name when there is none,
	// and counts as a failed check.
	if (data == null){
	    	String page = "";
	    	WebItemReference ref = enforcer.currPage();
	    	if (ref != null){
	    		page = ref.displayString();
	    	}
	    AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", page)); //$NON-NLS-1$
	    return false;
	}

	return check(data);
    }

    /**
     * Reports an error.
     * 
     * @param node The HTML node where the error occurred.
     * @param msg The error message to report.
     */
    public void report(HTMLNode node, String msg){
	// Without a node, the error is placed at line 0, column 0 with length 0.
	WebItemReference wiRef = enforcer.currPage();
	int line = 0;
	int col = 0;
	InsertInfo info = null;
	
	if (node != null){
		int errLine = node.getLine();
		info = node.getInsertInfo();
		// Inserted content is reported against an InsertReference that wraps the page, using the
		// insert's source line rather than the node's own line.
		if (info != null){
			wiRef = new InsertReference(wiRef, info, errLine);
			line = info.getSourceLine();
		}else{
			line = errLine;
		}
	    col = node.getLineColumn();	
	}
	
	ErrorContextSourceRange range = new ErrorContextSourceRange(line, col, node != null ? node.getBody().length() : 0);
	report(new WizardError(getCurrentRule(), wiRef, range, msg));
    }
    
    /**
     * Reports an error on a given HTML node.
     * 
     * @param node The HTML node where the error occurred.
     * @param message The error message to report.
     * @param output The enforcer that is reporting the error.
     * @throws InterruptedException
     */
    public static void report(Object node, String message, HTMLEnforcer output) throws InterruptedException{
	// Unwraps NodeProviders recursively. A column is used only when the object also provides one;
	// anything without line information is reported at line 0.
	if (node instanceof HTMLNode){
	    output.report((HTMLNode)node, message);
	}else if (node instanceof NodeProvider){
	    report(((NodeProvider)node).getNode(), message, output);
	}else if (node instanceof LineProvider){
	    if (node instanceof LineColumnProvider){
		output.report(((LineProvider)node).getLine(), ((LineColumnProvider)node).getLineColumn(), message);
	    }else{
		output.report(((LineProvider)node).getLine(), message);
	    }
	}else{
	    output.report(0, message);
	}
    }
    
    /**
     * Checks whether this enforcer can create rule enforcers
     * for files with the given MIME type.
     * 
     * @param type The MIME type to check.
     * @return <code>true</code> if this enforcer can handle files with the given MIME type.
     */
    public boolean accepts(MIMEType type){
	if (type != null && type.isHTML()){
		return true;
	}
	return false;
    }

    public boolean accepts(ToolUsable usable, MIMEType type) {
    	// HTMLData must carry exactly this enforcer's type id. Other inputs fall back to the MIME
    	// type check.
    	if (usable.getSpecific() instanceof HTMLData){
    		if (((HTMLData)usable.getSpecific()).getType() == this.type){
    			return true;
    		}else{
    			return false;
    		}
    	}else{
    		return accepts(type);
    	}
    }

    /**
     * Causes the rule enforcer to re-create its combinations of rules.
     */
    public void updateCombos(){
    	// Only rebuilds a combo that already exists; combo mode is switched on only by calling
    	// createCombo().
    	if (combo != null){
    		createCombo();
    	}
    }

    /**
     * Creates the combination of rules.
     */
    public void createCombo(){
    	// An existing combo is reused after reset(). Every enabled rule is combined with the
    	// target of its enforcer, and freeze() runs only after all rules are combined.
    	if (combo == null){
    		combo = new ComboEnforcer(this);
    	}else{
    		combo.reset();
    	}
    	
    	SingleEnforcer[] enforcers = getEnforcers();
    	for (int i = 0; i < rules.length; i++) {
    		if (rules[i] != null && rules[i].isEnabled()) {
    			combo.combine(rules[i], enforcers[i].getTarget());
    		}
    	}
    	combo.freeze();
    }

    /**
     * Gets an HTML enforcer client.
     * 
     * @param node The HTML node to get a client for.
     * @param name The name of the rule enforcer.
     * @return A new client 
     */
    public EnforcerClient getClient(HTMLNode node, String name){
	return copSchool.getClient(node, name);
    }
    
    /**
     * Known tag names return HTMLNode's id. A fixed set of pseudo-names, matched
     * case-insensitively, map to fixed ids. "GIF", "JPG", "Unknown" and "UnknownAttribute" map to
     * 2, the same as unknown tags. Any other unknown name throws IllegalArgumentException.
     */
    public static int getID(String s){
	int id = HTMLNode.getTagID(s);
	// 2 is returned for names that are not known tags
	if (id == 2){
	    if (s.equalsIgnoreCase(NL_DOCTYPE) ||
		    s.equalsIgnoreCase(NL_NON_DOCTYPE)){
		return 49;
	    }
	    if (s.equalsIgnoreCase(NL_GIF) || s.equalsIgnoreCase(NL_GIF.substring(1)) ||
		    s.equalsIgnoreCase(NL_JPG) || s.equalsIgnoreCase(NL_JPG.substring(1))){
		return 2;
	    }
	    if (s.equalsIgnoreCase(NL_UNKNOWN)){
		return 2;
	    }
	    if (s.equalsIgnoreCase(NL_UNKNOWN_ATTRIBUTE)){
		return 2;
	    }
	    if (s.equalsIgnoreCase(NL_ENDING_TAG)){
		return 1;
	    }
	    if (s.equalsIgnoreCase(NL_SCRIPTLET)){
		return 172;
	    }
	    if (s.equalsIgnoreCase(NL_SCRIPT_TEXT)){
		return 169;
	    }
	    if (s.equalsIgnoreCase(NL_STYLE_TEXT)){
		return 170;
	    }
	    if (s.equalsIgnoreCase(NL_HTML_COMMENT)){
		return 171;
	    }
	    if (s.equalsIgnoreCase(NL_TEXT)){
		return 0;
	    }
	    throw new IllegalArgumentException(WebtoolConstants.get("unexpected.node.id.compound", s)); //$NON-NLS-1$
	}else{
	    return id;
	}
    }

    public HTMLEnforcerCreator getHTMLEnforcerCreator(){
	return copSchool;
    }
    
    protected HTMLEnforcerCreator copSchool = new HTMLEnforcerCreator(this);
    
    protected void readExternal(SerializationInput in) throws java.io.IOException, ClassNotFoundException{
	// The local shadows the field. Only version 1 is read, and the version byte comes before the
	// superclass data, matching writeExternal.
	int version = in.readByteVersion();
	
	if (version < 1 || version > 1){
	    throw new UnsupportedVersion(version);
	}

	super.readExternal(in);

	switch (version){
	case 1:
	    break;
	default:
	    throw new UnsupportedVersion(version);
	}
    }
    
    protected void writeExternal(SerializationOutput out) throws java.io.IOException{
	// The version byte must be written before the superclass data, because readExternal reads it
	// first.
	out.writeByteVersion(version);
	super.writeExternal(out);
    }
    
	protected HTMLDataReader getReader(MIMEType mimeType) {
		HTMLDataReader reader = WebTool.getReader(mimeType);
		// Side effect: this enforcer's type becomes the type of the data being read.
		type = WebTool.getType(mimeType);
		return reader;
	}
    
    public boolean apply(ToolUsable input, BatchContext bc) throws InterruptedException{
    	try{
    		Object item = input.getSpecific();
    		
    		// WebItem and HTMLData go through check2 for the null test. The other inputs test for
    		// null themselves so that the message can name the file, URL or identifier. Extra data
    		// is stored before enforcement in every branch.
    		if (item instanceof WebItem){
        		WebItem wi = (WebItem)item;
        		HTMLData data = wi.getHTML(bc, true);
        		ErrorBuffer.storeExtraData(bc, data, wi, null);
        		return check2(data);
    		}else if (item instanceof HTMLData){
    			ErrorBuffer.storeExtraData(bc, (HTMLData)item, enforcer.currPage(), null);
    			return check2((HTMLData)item);
    		}else if (item instanceof File){
	    		File file = (File)item;
	    		HTMLData data = getReader(WebTool.getType(file)).parse(file, true);
	    		if (data == null){
	    			AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", file.getName())); //$NON-NLS-1$
	    			return false;
	    		}
	            ErrorBuffer.storeExtraData(bc, data, enforcer.currPage(), null);
	    		return check(data);
	    	}else if (item instanceof URL){
	    		URL url = (URL)item;
	    		URLConnectionHandle handle = SiteUtil.openConnection(url);
	    		// Connection problems are reported, but parsing still goes ahead.
	    		WebTool.reportConnectionProblem(handle);
	    		MIMEType mimeType = WebtoolApp.getWebtoolApp().getMIME().getType(handle);
	    		HTMLData data = getReader(mimeType).parse(URLUtil.createReader(handle), url.toString(), FileUtil.getFile(url));
	    		if (data == null){
	    			AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", url)); //$NON-NLS-1$
	    			return false;
	    		}
	            ErrorBuffer.storeExtraData(bc, data, enforcer.currPage(), handle);
	    		return check(data);
	    	}else if (input instanceof DataProvider){
	    		DataProvider provider = (DataProvider)input;
	    		HTMLData data = null;
	    		data = getReader(provider.getType()).parse(provider.getReader(bc), provider.getIdentifier(), (File)provider.getSpecific(File.class));
	    		if (data == null){
	    			AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", provider.getIdentifier())); //$NON-NLS-1$
	    			return false;
	    		}
	            ErrorBuffer.storeExtraData(bc, data, enforcer.currPage(), null);
	    		return check(data);
	    	}
    	}catch(IOException e){
    		String msg = ExceptionUtil.getRootMessage(e);
    		report(new MiscError(enforcer.currPage(), 0, msg, null, null), true);
    		return false;
    	}
    	// Inputs of any other kind are not checked and count as passing.
    	return true;
    }


    /**
     * Gets the name of the enforcer.
     * 
     * @return A <code>String</code> containing the name of this enforcer.
     */
    public String getName(){
        return NL_HTML;
    }    
    
    /**
     * Sets the current rule and returns it.
     * @param r The rule to set.
     */
    public Rule setCurrRule(Rule r) {
        setCurrentRule(r);
        return r;
   }


    /**
     * redefined from GenericEnforcer
     * @return The default type for this kind of enforcer.
     * 
     */	
	public MIMEType getDefaultType() {
		return MIMEType.TEXT_HTML;
	}

	/**
	 * Determines the type of the 
	 * <code>HTMLData </code>based on the extension of the file.
	 * @param file File
	 * @return type: 0 HTML, 1 ASP, 2 JSP, 3 PHP
	 */
	protected int getType(File file){
		// A missing MIME type is logged, and both that case and unrecognised types fall back to 0.
		MIMEType type = WebtoolApp.getWebtoolApp().getMIME().getType(file);
		if (type == null){
			AppLogger.firewall(""); //$NON-NLS-1$
		}else{
			if (type.equals(MIMEType.TEXT_HTML)){
				return 0;
			}else if (type.equals(MIMEType.TEXT_ASP)){
				return 1;
			}else if (type.equals(MIMEType.TEXT_JSP)){
				return 2;
			}else if (type.equals(MIMEType.TEXT_PHP)){
				return 3;
			}
		}
		return 0;
	}
	public String getCurrentDataEncoding(){
		HTMLData data = getCurrentData();
		if (data != null){
			return data.getEncoding();
		}else{
			return null;
		}
		
	}

}
