/*
 * Reads a configuration XML document as SAX events and turns each recognised element into
 * application settings. Only element start events are handled: the App element fills the
 * WebtoolApp's identity fields, and the Tool, Tab, PlugIn, ScriptingLanguage and WelcomeWizard
 * elements load the named classes and register them with the app, the caller's plug-in list or the
 * scripting manager. ToolBar elements collect class names in a toolbar configuration, which the
 * caller reads through getToolBarConfiguration once parsing ends. Each element is handled inside
 * its own catch-all, so one bad entry is logged and parsing goes on with the next element.
 */
package webtool.app;

import com.ellelia.app.ObsoleteVersion;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolVisibility;
import com.ellelia.tool.wizard.ToolConfigurationWizardBasedExecutor;
import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import webtool.gui.ToolBarConfiguration;
import webtool.gui.welcome.WelcomeWizardManager;

/**
 *  Handler for the configuration file content.<br>
 *
 */
public class ConfigFileContentHandler extends DefaultHandler {

	private static final String NL_APP = "App";
	private static final String NL_NAME = "name";
	private static final String NL_VERSION_VALUE = "version";
	private static final String NL_OLD_VERSION = "oldVersion";
	private static final String NL_BUILD_DATE2 = "buildDate";
	private static final String NL_EXTRA = "extra";
	private static final String NL_ICON = "icon";
	private static final String NL_HOME_PAGE = "homePage";
	private static final String NL_FORUM_PAGE = "forumPage";
	private static final String NL_COPYRIGHT = "copyright";
	private static final String NL_PREFERENCES_EXTENSION = "preferencesExtension";
	private static final String NL_STARTUP_ICON = "startupIcon";
	private static final String NL_EXTERNAL_NAME = "externalName";
	private static final String NL_CLASS = "class";
	private static final String NL_IS_DEFAULT_TOOL = "isDefaultTool";
	private static final String NL_ALLOW_TOOL_BAR = "allowToolBar";
	private static final String NL_MULTIPLE = "multiple";
	private static final String NL_TOOL_BAR = "ToolBar";
	private static final String NL_TAB = "Tab";
	private static final String NL_HELP = "help";
	private static final String NL_PLUG_IN = "PlugIn";
	private static final String NL_WEBTOOL_SOAP_RPC = "webtool.soap.SOAPRPCTool";
	private static final String NL_WEBTOOL_SOAP_PLUGIN = WebtoolConstants.get("webtool.soap.soapplugin");
	private static final String NL_SCRIPTING_LANGUAGE = "ScriptingLanguage";
	private static final String NL_DEFAULT2 = "default";
	private static final String NL_IS_SERVER_ONLY = "isServerOnly";
	private static final String NL_WEBTOOL_SOAP_ONLY = "isWebtoolSOAPOnly";
	private static final String NL_WELCOME_WIZARD = "WelcomeWizard";
	private static final String NL_TOOL = "Tool";
	private static final String NL_SHOW_IN_TOOL_LIST = "showInToolList";
	private static final String NL_SHOW_IN_OUTPUT_LIST = "showInOutputList";
	private static final String NL_FEATURE_SET = "featureSet";
	private static final String NL_TOOL_CONFIGURATION_CLASS = "toolConfigurationClass";

	// Old rule wizard class name is mapped to its new location
	private static final String NL_OLD_RULEWIZARD = "webtool.wizard.RuleWizardPlugIn";
	/**
	 * Any Tool element whose class attribute equals the old name is loaded from this name instead.
	 */
	private static final String NL_NEW_RULEWIZARD = "webtool.rulewizard.RuleWizardPlugIn";

	/**
	 * Receives the values from App, Tool, Tab and PlugIn elements and from the welcome wizard
	 * setting.
	 */
	private WebtoolApp app;
	/**
	 * Caller-supplied list that gets each plug-in class name not marked as SOAP-only.
	 */
	private Vector<String> plugins;
	private ScriptingLanguageManager scriptingManager;
	/**
	 * Filled in document order by ToolBar elements and handed out whole by
	 * getToolBarConfiguration.
	 */
	private final ToolBarConfiguration config = new ToolBarConfiguration();

	public ConfigFileContentHandler(WebtoolApp app, Vector<String> plugins,
			ScriptingLanguageManager scriptingManager) {
		super();
		this.app = app;
		this.plugins = plugins;
		this.scriptingManager = scriptingManager;
	}

	/**
	 * Dispatches on the element's qualified name and ignores any element it does not recognise.
	 * Every Throwable from one element, including a class that cannot be loaded, is caught and
	 * logged as an error with the last class name read. For App, PlugIn, ScriptingLanguage and
	 * WelcomeWizard elements that name is still null in the message.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		String className = null;
		try {
			if (qName.equals(NL_APP)) {
				String name = atts.getValue(NL_NAME);
				this.app.setName(name);
				// The server name is built from the app name through the "server.compound" entry
				// of WebtoolConstants.
				this.app.setServerName(WebtoolConstants.get(
						"server.compound", name));
				this.app.setVersion(atts.getValue(NL_VERSION_VALUE));
				ObsoleteVersion.setOldVersion(atts.getValue(NL_OLD_VERSION));
				this.app.setBuild(atts.getValue("build"));
				this.app.setBuildDate(atts.getValue(NL_BUILD_DATE2));
				this.app.setExtra(atts.getValue(NL_EXTRA));
				this.app.setAppIcon(atts.getValue(NL_ICON));
				this.app.setHomePage(atts.getValue(NL_HOME_PAGE));
				this.app.setForumPage(atts.getValue(NL_FORUM_PAGE));
				this.app.setCopyright(atts.getValue(NL_COPYRIGHT));
				this.app.preferencesExtension = atts.getValue(NL_PREFERENCES_EXTENSION);
				this.app.startupIconName = atts.getValue(NL_STARTUP_ICON);
				this.app.externalName = atts.getValue(NL_EXTERNAL_NAME);
			} else if (qName.equals(NL_TOOL)) {
				className = atts.getValue(NL_CLASS);
				if(className != null && className.equals(NL_OLD_RULEWIZARD)){
					className = NL_NEW_RULEWIZARD;
				}
				// The tool class is loaded before any descriptor exists, so an unknown class skips
				// the whole element.
				Class<?> theClass = Class.forName(className);
				String description = atts.getValue(NL_NAME);
				String toolBar = atts.getValue(NL_IS_DEFAULT_TOOL);
				// Only the exact, case-sensitive text "true" makes the tool a default toolbar
				// tool.
				boolean defaultToolBar = toolBar != null && toolBar.equals("true");
				String allowToolBar = atts.getValue(NL_ALLOW_TOOL_BAR);
				// tool bar constraints: 0 = not allowed, 1 = allowed, 2 = multiple
				int constraints = 1;
				if(allowToolBar != null){
					if(allowToolBar.equals("no")){
						constraints = 0;
					} else if(allowToolBar.equals(NL_MULTIPLE)){
						constraints = 2;
					}
				}
				// ToolVisibility.ALL is passed as the fallback for each list.
				ToolVisibility showInToolList = ToolVisibility.createToolVisibility(atts.getValue(NL_SHOW_IN_TOOL_LIST), ToolVisibility.ALL);
				ToolVisibility showInOutputList = ToolVisibility.createToolVisibility(atts.getValue(NL_SHOW_IN_OUTPUT_LIST), ToolVisibility.ALL);
				List<String> featureSet = parseFeatureSet(atts.getValue(NL_FEATURE_SET));
				String toolConfigClassName = atts.getValue(NL_TOOL_CONFIGURATION_CLASS);
				@SuppressWarnings("unchecked")
				Class<ToolConfigurationWizardBasedExecutor> toolConfigClass = null;
				ToolConfigurationWizardBasedExecutor toolConfig = null;
				// The configuration class is optional. When it is named, it is loaded and
				// instantiated through its no-argument constructor, and a failure there drops the
				// whole tool.
				if(toolConfigClassName != null){
					toolConfigClass = (Class<ToolConfigurationWizardBasedExecutor>)Class.forName(toolConfigClassName);
					toolConfig = toolConfigClass.newInstance();
				}
				ToolDescriptor tDescriptor = new ToolDescriptor(description, (Class) theClass, constraints, defaultToolBar, toolConfig,
					showInToolList, showInOutputList, featureSet);
				// The descriptor is recorded as SOAP-only before the validity check, so it stays
				// in that set even when isValidFeature rejects it.
				if( isWebtoolSOAPOnly( atts ) )
				{
					this.app.webtoolSoapOnlyFeatures.add( tDescriptor );
				}
				if (this.app.isValidFeature(tDescriptor)){
					this.app.toolManager.addTool(tDescriptor);
				}
			} else if (qName.equals(NL_TOOL_BAR)) {
				className = atts.getValue(NL_CLASS);
				this.config.add(className);
			} else if (qName.equals(NL_TAB)) {
				className = atts.getValue(NL_CLASS);
				Class<?> theClass = Class.forName(className);
				String description = atts.getValue(NL_NAME);
				String help = atts.getValue(NL_HELP);
				TabDescriptor descriptor = new TabDescriptor(description, theClass, help);
				// As with tools, the SOAP-only record comes before, and does not depend on, the
				// validity check.
				if( isWebtoolSOAPOnly( atts ) )
				{
					this.app.webtoolSoapOnlyFeatures.add( descriptor );
				}
				if (this.app.isValidFeature(descriptor)){
					this.app.tabDescriptors.add(descriptor);
				}
			} else if (qName.equals(NL_PLUG_IN)) {
				String pluginClassName = atts.getValue( NL_CLASS );
				// A plug-in that is server-only but not SOAP-only goes into both serverPlugIns and
				// the caller's list.
				if( isServerOnly( atts ) )
				{
					this.app.serverPlugIns.add( pluginClassName );
				}
				if( isWebtoolSOAPOnly( atts ) )
				{
					this.app.soapPlugIns.add( pluginClassName );
					// When the SOAP plug-in itself is loaded, the SOAP RPC tool's class name is
					// also recorded as a SOAP-only feature.
					if( pluginClassName.equals( NL_WEBTOOL_SOAP_PLUGIN ) )
					{
					this.app.webtoolSoapOnlyFeatures.add( NL_WEBTOOL_SOAP_RPC );
					}
				}
				else
				{
					this.plugins.add( pluginClassName );
				}
			} else if (qName.equals(NL_SCRIPTING_LANGUAGE)) {
				// check for old server config and correct name
				String scriptingClass = atts.getValue(NL_CLASS);
				// Class names starting with "webtool" are passed through
				// ScriptingLanguageManager.convertClassName before loading.
				if(scriptingClass.startsWith("webtool")) {
					scriptingClass = ScriptingLanguageManager.convertClassName(scriptingClass);
				}
				// This inner catch logs a failed language as a warning rather than an error. The
				// language is still looked up even when it is not marked as the default.
				try {
					Class<?> langClass = Class.forName(scriptingClass);
					UserLanguage lang = this.scriptingManager.getLanguage(langClass);
					String defaultValue = atts.getValue(NL_DEFAULT2);
					if(defaultValue != null && defaultValue.equals("true")) {
						this.scriptingManager.setDefaultLanguage(lang);
					}
				} catch(Throwable e) {
					Logger.getLogger().warn(e);
				}
			} else if (NL_WELCOME_WIZARD.equals(qName)) {
				String welcomeWizardClassName = atts.getValue(NL_CLASS);
				// Throws ClassNotFoundException to the outer catch when the class is missing.
				setWelcomeWizardClass(welcomeWizardClassName);
			}
		} catch (Throwable e) {
			Logger.getLogger().error("Error while loading " + className, e);
		}

	}

	/**
	 * Splits a comma-separated feature set list, skipping blank entries.
	 */
	private static List<String> parseFeatureSet(String featureSet) {
		// A null attribute gives an empty list. For example, "core, extra" splits into "core" and
		// " extra", which are kept as "core" and "extra".
		String[] featureSets = featureSet != null ? featureSet.split(",") : new String[0];
		List<String> ret = new ArrayList<String>(featureSets.length);
		for (String aFeatureSet : featureSets) {
			if(StringUtil.hasContent(aFeatureSet)){
				ret.add(aFeatureSet.trim());
			}
		}
		return ret;
	}

	/**
	 * Registers the welcome wizard class, creating the manager feature if needed.
	 */
	private void setWelcomeWizardClass(String welcomeWizardClassName)
			throws ClassNotFoundException {
		// Reuses the app's existing manager and creates and registers one only on first use. That
		// means the app gets the manager even when the class lookup below fails.
		WelcomeWizardManager manager = (WelcomeWizardManager) app.getFeature(WelcomeWizardManager.class);
		if(manager == null){
			manager = new WelcomeWizardManager();
			app.addFeature(manager);
		}
		Class<?> theClass = Class.forName(welcomeWizardClassName);
		manager.setWelcomeWizardClass(theClass);
	}

	/**
	 * True only for the exact text "true". An absent attribute or a value like "TRUE" gives false.
	 */
	private boolean isWebtoolSOAPOnly(Attributes att) {
		boolean ret = false;

		String webtoolSoapOnly = att.getValue(NL_WEBTOOL_SOAP_ONLY);
		if (null != webtoolSoapOnly && webtoolSoapOnly.equals("true")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Follows the same exact-"true" rule as isWebtoolSOAPOnly, applied to the isServerOnly
	 * attribute.
	 */
	private boolean isServerOnly(Attributes att) {
		boolean ret = false;

		String serverOnly = att.getValue(NL_IS_SERVER_ONLY);
		if (null != serverOnly && serverOnly.equals("true")) {
			ret = true;
		}
		return ret;
	}

	ToolBarConfiguration getToolBarConfiguration() {
		return config;
	}
}
