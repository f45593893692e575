package webtool.app;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AppScriptUtil;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.ScriptEvent;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.DialogUtil;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.help.OnlineHelp;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInListener;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.scripting.ScriptingControlFactory;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.ScriptingTextInputControl;
import com.ellelia.scripting.javascript.JavaScriptInterpreter;
import com.ellelia.scripting.jython.JythonInterpreter;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.StringKey;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.GroupMap;
import com.ellelia.util.Sorter;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.Util;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.VectorUtil;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.xml.sax.EntityResolver;
import webtool.editor.Edit;
import webtool.editor.EditorScriptingControl;
import webtool.errview.ErrorOutputFactory;
import webtool.gui.PreferencesDialog;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.project.ProjectCloseListener;
import webtool.project.ProjectOpenListener;
import webtool.report.ReportEngine;
import webtool.tool.BrowserTool;
import webtool.util.WebtoolCommonUtil;
import webtool.xml.IdentifierMapProvider;

/**
 * Main application object. Besides the App base behaviour, it serves as the handler for named
 * objects, identifier maps, help, error output and sticky directories through the interfaces it
 * implements.
 */
public class WebtoolApp extends App
	implements EntityResolver, FTPEchoFactory, HelpFile, 
			   ErrorOutputFactory, StickyDirectoryManager,
			   IdentifierMapProvider, NamedObjectHandler,
			   ValidFeaturesDiscriminator, AttributeProvider,
			   DataSourceNameChangeListener {
	
	private static final String STR_EXIT			= WebtoolConstants.get("exit2");
	private static final String STR_MISC			= WebtoolConstants.get("misc");
	
	private static final String NEW_FILE				= WebtoolConstants.get("new.file");
	private static final String OPEN_FILE				= WebtoolConstants.get("open.file");
	private static final String CUSTOMIZE_PREFERENCES	= WebtoolConstants.get("customize.preferences2");
	private static final String STOP					= WebtoolConstants.get("stop");
	private static final String EXIT					= WebtoolConstants.get("exit");
	private static final String PRINT					= WebtoolConstants.get("print");
	private static final String SAVE_PREFERENCES		= WebtoolConstants.get("save.preferences");
	private static final String GENERATE_REPORT			= WebtoolConstants.get("generate.report");
	private static final String SAVE_REPORT				= WebtoolConstants.get("save.report");
	private static final String MAIL_REPORT				= WebtoolConstants.get("mail.report");
	private static final String SLEEP_ERROR_INVALID 	= WebtoolConstants.get("sleep.error.invalid.syntax");
	protected static final String EXPECTED_ACTION_EVENT	= WebtoolConstants.get("expected.actionevent.instanceof.scriptevent");
	private static final String SLEEP					= WebtoolConstants.get("sleep");
	private static final String EXEC_PYTHON				= WebtoolConstants.get("exec.jython");
	private static final String EXEC_PYTHON_FILE		= WebtoolConstants.get("exec.jython.file");
	private static final String EXEC_JAVASCRIPT			= WebtoolConstants.get("exec.javascript");	

	private String name;
	/**
	 * Default server name, used until setServerName replaces it.
	 */
	private String serverName = "MelriRix Server";
	
	public static StringKey fileKey = new StringKey(FILE);
	public static StringKey projectKey = new StringKey("Project");
	public static StringKey scriptKey = new StringKey(SCRIPT);
	
	private static boolean development = false;
	
	private String homePage;

	/**
	 * Read by setupActions, so it must be set before that runs for the report toolbar button to
	 * appear.
	 */
	boolean generateReport = false;
	/**
	 * When set, exit writes the closing HTML tags to it. The stream itself is not closed here.
	 */
	PrintStream messageLog_html = null; 

	// Version info
	private String buildDate;
	int build;
	// Actions
	private ActionSetManager fileActions = null;
	private final ActionSet toolBarItems = new ActionSet();
	private NewFileAction newFileAction;
	private WebHelpAction helpAction;
	private OpenAction openAction;
	private StopAction stopAction;
	private CustomizeAction customizeAction;
	private Action ExitAction;
	private Action MailReportAction;
	private Action SaveReportAction;
	private Action SavePreferencesAction;
	private PrintAction printAction;
	private Action SleepAction;
	private Action VarAction;
	private Action SetOptionAction;
	private Action ExecPythonAction;
	private Action ExecPythonFileAction;
	private Action ExecJavaScriptAction;
	private MelriRixActionManager melririxActionManager;
	
	StandardReportLogger reportLogger = null;
	
	// Console
	private WebtoolConsole console = null;
	
	Vector<TabDescriptor> tabDescriptors = new Vector<TabDescriptor>();
	
	private static transient boolean isSOAtest = false;

	/**
	 * When false, DefaultSetter plug-ins are started without having their defaults applied.
	 */
	boolean setDefaults = true;
	
	// preferences
	private WebtoolPreferences preferences;
	
	// Listener support
	private final Vector<ProjectCloseListener> projectCloseListeners = new Vector<ProjectCloseListener>();
	private final Vector<ProjectOpenListener> projectOpenListeners = new Vector<ProjectOpenListener>();

	/** Create the plugin manager for this application. */
	protected PlugInManager createPlugInManager() {
		PlugInManager ret = new PlugInManager(this);
		ret.addListener(new PlugInListener() {
			public void afterStartUp(PlugIn p) {
				// Runs once per plug-in after it starts up. Only plug-ins that implement
				// DefaultSetter are affected.
				if (setDefaults && p instanceof DefaultSetter) {
					DefaultSetter setter = (DefaultSetter) p;
					setter.setDefaults();
				}
			}
			public void beforeShutDown(PlugIn p) {}
		});
		return ret;
	}
	
	// Extensions		
	
	@Override
	public void exit() {	
		// Asks for confirmation only when busy and a console exists. Closing the dialog without
		// answering counts as going ahead, because only NO cancels the exit.
		if (isAppLocked() && console != null) {
			Object[] msgArgs={name};
			int ret = JOptionPane.showConfirmDialog(console, WebtoolConstants.get("is.currently.busy.do.compound", msgArgs), //$NON-NLS-1$
					STR_EXIT, JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.NO_OPTION) {
				return;
			}
		}
		if (!isSOAtest()) {
			WebtoolConsole.applyChanges();
		}
		// A busy application skips the save prompt. Otherwise a false result from
		// saveProjectIfDirty cancels the whole exit before anything is shut down.
		if (!isAppLocked()) {
			if (!saveProjectIfDirty()) {
				return;
			}
		}
		// Everything after this point runs only once the exit can no longer be cancelled.
		AppLicenseValidator.cancelPasswordCheckTask();

		
		if (messageLog_html != null) {
			messageLog_html.println("</body></html>");
		}
		// Removed as a feature before it is ended, then nulled so that a repeated exit cannot end
		// it twice.
		if (reportLogger != null) {
			removeFeature(reportLogger);
			reportLogger.end();
			reportLogger = null;
		}
		super.exit();
	}

	public void releaseLicenseServerLicense() {
		AppLicenseValidator.releaseLicenseServerLicense();
	}
	
		
	// Listener support

	public void addProjectOpenListener(ProjectOpenListener listener) {
		projectOpenListeners.add(listener);
	}

	public void addProjectCloseListener(ProjectCloseListener listener) {
		projectCloseListeners.add(listener);
	}

	
	public static boolean isDevelopment() {
		return development;
	}

	
	// Extensions
	@Override
	public GroupMap<Object> getIdentifierMap() {
		return preferences.getCompleteIdentifierMap();
	}

	public Iterator<Tool> getTools() {
		return getTools(false);
	}
	
	/**
	 * Sorting copies the tools into a new Vector, so the order held in the preferences map is not
	 * changed. The unsorted form returns an iterator over the live map values.
	 */
	public Iterator<Tool> getTools(boolean sort) {
		if (sort) {
			Vector<Tool> tools = new Vector<Tool>();
			for (Iterator<Tool> it = preferences.getCompleteTools().values().iterator(); it.hasNext(); ) {
				tools.add((Tool) it.next());
			}
			VectorUtil.sort(tools, VectorUtil.STRING_SORTER);
			return tools.iterator();
		}
		return preferences.getCompleteTools().values().iterator();
	}
	
	@Override
	public Iterator<Tool> getNamedObjects() {
		return getTools();
	}

	/**
	 * Weak references let registered objects be garbage collected. Cleared entries are pruned
	 * whenever deregister or refreshNamedObjects walks the list.
	 */
	private final Vector<WeakReference<DefaultNamedObjectReference>> references = new Vector<WeakReference<DefaultNamedObjectReference>>();

	public void register(DefaultNamedObjectReference ref) {
		references.add(new WeakReference(ref));
	}
	
	/**
	 * Drops every reference whose chain of parent branches contains this exact branch. Branches
	 * are compared by identity, not by equals.
	 */
	public void deregister(Branch branch) {
		Iterator it = references.iterator();
		// Drop references that lie under the given branch
		nextref: while (it.hasNext()) {
			WeakReference ref = (WeakReference) it.next();
			DefaultNamedObjectReference obj = (DefaultNamedObjectReference) ref.get();
			if (obj == null) {
				it.remove();
				continue nextref;
			}
			for (Iterator it2 = BranchUtil.getParentBranches(obj); it2.hasNext(); ) {
				Branch owner = (Branch) it2.next();
				if (owner == branch) {
					it.remove();
					continue nextref;
				}
			}
		}
	}
	
	public void refreshNamedObjects() {
		transaction: {
			// Does nothing while a transaction is open. No refresh is queued for later, so the
			// caller must refresh again once the transaction ends.
			if (inTransaction()) {
				break transaction;
			}
			// Cleared so the file actions are built again from the refreshed objects.
			fileActions = null;
			// Refresh the live references
			nextref: for (Iterator it = references.iterator(); it.hasNext(); ) {
				WeakReference ref = (WeakReference) it.next();
				DefaultNamedObjectReference obj = (DefaultNamedObjectReference) ref.get();
				if (obj == null) {
					it.remove();
					continue nextref;
				}
				obj.refresh();
			}
			// Runs only after every live reference has refreshed.
			getWebtoolPreferences().updateToolsMap();
		}
	}
	
	public void showPreferencesDialog() {
		showPreferencesDialog(preferences);
	}
		
	public void showPreferencesDialog(WebtoolPreferences prefs) {
		// Bootstrap the default panel if necessary
		if (PreferencesDialog.getDefaultSelection() == null) {
			// Sets a starting panel only on the first show. After that, whatever selection the
			// dialog kept is left alone.
			PreferencesDialog.setDefaultSelection(STR_MISC);
		}
		PreferencesDialog dlg = new PreferencesDialog(console, prefs);
		// Sorts the shared descriptor list in place, ignoring case and comparing by toString,
		// every time the dialog opens.
		VectorUtil.sort(tabDescriptors, new Sorter() {
			@Override
			public int compare(Object a, Object b) {
				return a.toString().compareToIgnoreCase(b.toString());
			}
		});
		dlg.intializeGUI(tabDescriptors.iterator());
		DialogUtil.centerDialog(getConsole(), dlg);
		dlg.display();
	}

	public void removeProjectOpenListener(ProjectOpenListener listener) {
		projectOpenListeners.remove(listener);
	}

	public void removeProjectCloseListener(ProjectCloseListener listener) {
		projectCloseListeners.remove(listener);
	}

	/******************************************************************************
	 * File menu setup and base initialization
	 ******************************************************************************/

	protected void setName(String n) {
		name = n;
	}
	
	protected void setServerName(String n) {
		serverName = n;
	}
	
	public String getServerName() {
		return serverName;
	}

	protected void setBuild(String b) {
		try {
			// A non-numeric build string is logged and leaves build at its previous value, which
			// is 0 if it was never set.
			build = Integer.parseInt(b);
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
	}
	
	protected void setBuildDate(String b) {
		buildDate = b;
	}
	
	public String getBuildDate() {
		return buildDate;
	}
		
	/**
	 * Actions that carry a "Command" value are registered under fileKey, scriptKey or projectKey
	 * so they can be invoked by that command name. Actions added to toolBarItems become buttons.
	 * Actions with no NAME are script commands only.
	 */
	protected void setupActions() {
		// Create default File actions
		newFileAction = new NewFileAction();
		newFileAction.putValue(Action.NAME, NEW_FILE);
		//Only include the new file action outside the rule wizard and ELT.
		if (!isRuleWizard() && !isELT()) {
			toolBarItems.add(newFileAction);
		}

		openAction = new OpenAction();
		openAction.putValue(Action.NAME, OPEN_FILE);
		openAction.putValue("Command", "open"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, openAction);
		toolBarItems.add(openAction);

		if (!isRuleWizard()) {
			//Only include the stop action outside the rule wizard.
			stopAction = new StopAction();
			stopAction.putValue(Action.NAME, STOP);
			// Starts disabled because nothing is running yet.
			stopAction.setEnabled(false);
			toolBarItems.add(stopAction);
		}
		
		customizeAction = new CustomizeAction();
		customizeAction.putValue(Action.NAME, CUSTOMIZE_PREFERENCES);
		toolBarItems.add(customizeAction);
		
		if (!isEmbedded) {
			// check if Home Page should be dislayed
	        OnlineHelp help = getHelp();
	        String homePage = getHomePage();
	        // The home page button needs NSOnlineHelp and a non-empty home page, and it is never
	        // added when embedded.
	        if (help instanceof NSOnlineHelp && homePage!=null && homePage.length()>0) {
	            helpAction = new WebHelpAction(homePage);
                Object [] msgArgs = {getName()};
                helpAction.putValue(Action.NAME, WebtoolConstants.get("home.page.compound",msgArgs)); //$NON-NLS-1$
                toolBarItems.add(helpAction);
	        }
		}
		
		// Create default File actions
		ExitAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				// When embedded, only the console is closed and the application exit is not
				// called.
				if (isEmbedded) {
					if (console != null) {
						console.closing();
					}
				}
				else {
					exit();
				}
			}
		};
		ExitAction.putValue(Action.NAME, EXIT); 
		ExitAction.putValue("Command", "exit"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, ExitAction);

		SavePreferencesAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				preferences.save(true);
			}
		};
		SavePreferencesAction.putValue(Action.NAME, SAVE_PREFERENCES); 
		SavePreferencesAction.putValue("Command", "saveprefs"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, SavePreferencesAction);


		SetOptionAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					Vector<String> v = event.getArgList();
					// A false result aborts the running script, with a null message.
					if (!setOption(v)) {
						event.abort(null);
					}
				} else {
					AppLogger.firewall("Unexpected event: " + Util.debugString(e));
				}
			}
		};
		SetOptionAction.putValue("Command", "setoption"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(fileKey, SetOptionAction);

		// The MelriRix action manager exists only when the application name is MelriRix, in any
		// letter case.
		if (getName().equalsIgnoreCase("MelriRix")) {
			melririxActionManager = new MelriRixActionManager(this);
		}
		
		AbstractAction EchoTimeAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				echoTime();
			}
		};
		EchoTimeAction.putValue("Command", "echotime"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, EchoTimeAction);

		AbstractAction EchoMemoryAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				echoMemory();
			}
		};
		EchoMemoryAction.putValue("Command", "echomemory"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, EchoMemoryAction);
		AbstractAction WaitForAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					Vector<String> args = event.getArgList();
					// Requires exactly one argument. Anything else aborts the script and shows the
					// raw argument text.
					if (args == null || args.size() != 1) {
						Object[] msgArgs={event.getArgs()};
						event.abort(WebtoolConstants.get("bad.args.to.waitfor.compound",msgArgs)); //$NON-NLS-1$
						return;
					}
					waitFor(args.elementAt(0).toString());
				}
			}
		};
		WaitForAction.putValue("Command", "waitfor"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, WaitForAction);

		if (generateReport) {
			Action reportEngine = new ReportEngine(this);
			reportEngine.putValue("Command", "generatereport");  
			reportEngine.putValue(Action.SHORT_DESCRIPTION, GENERATE_REPORT);  
			reportEngine.putValue(Action.SMALL_ICON, getButton("DefaultTool"));  
			toolBarItems.add(reportEngine);
		}
		SaveReportAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					saveReport((ScriptEvent) e);
				}
			}
		};
		SaveReportAction.putValue(Action.NAME, SAVE_REPORT); 
		SaveReportAction.putValue("Command", "savereport"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(projectKey, SaveReportAction);

		MailReportAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					mailReport((ScriptEvent) e);
				}
			}
		};
		MailReportAction.putValue(Action.NAME, MAIL_REPORT); 
		MailReportAction.putValue("Command", "mailreport"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(projectKey, MailReportAction);

		printAction = new PrintAction(); 
		printAction.putValue(Action.NAME, PRINT); 
		toolBarItems.add(printAction);
	
		SleepAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent actionEvent) {
				if (actionEvent instanceof ScriptEvent) {
					ScriptEvent scriptEvent = (ScriptEvent) actionEvent;
					boolean flagError = false;
					int totalSecondsToSleep = 0;
					Vector<String> vectorArgs = scriptEvent.getArgList();
					// Takes exactly one whole number of seconds, so "5" sleeps for 5000 ms. A
					// wrong argument count or a non-integer shows an error and does not sleep. An
					// interrupt is logged and ends the sleep early.
					if (vectorArgs.size() != 1) {
						flagError = true;
					} else {
						String stringArg = (String) vectorArgs.elementAt(0);
						try {
							totalSecondsToSleep = Integer.parseInt(stringArg);
						} catch (NumberFormatException exception) {
							flagError = true;
						}
					}
					if (flagError) {
						AppLogger.showMessage(SLEEP_ERROR_INVALID);
					} else {
						try {
							Thread.sleep(totalSecondsToSleep * 1000);
						} catch (InterruptedException exception) {
							AppLogger.logException(exception);
						}
					}
					return;
				}
				// The action is meant to run only as a script command.
				throw new UnreachableCodeException(EXPECTED_ACTION_EVENT);
				
			}
		};
		SleepAction.putValue(Action.NAME, SLEEP);
		SleepAction.putValue("Command", "sleep");  //$NON-NLS-1$ //$NON-NLS-2$

		addAction(scriptKey, SleepAction);
		VarAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent actionEvent) {
				if (actionEvent instanceof ScriptEvent) {
					ScriptEvent scriptEvent = (ScriptEvent) actionEvent;
					String args = scriptEvent.getArgs();
					// The whole argument string is passed through unparsed and evaluated in the
					// current context.
					AppScriptUtil.setVariable(args, getContext());
				}
			}
		};
		VarAction.putValue(Action.NAME, "var");
		VarAction.putValue("Command", "var"); //$NON-NLS-1$ //$NON-NLS-2$

		addAction(scriptKey, VarAction);

		ExecPythonAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					// The text before the first dot names the module to import, and the whole
					// argument is then evaluated. For example, "mod.run()" evaluates "import
					// mod\nmod.run()". With no dot, or a dot first, the command is reported as
					// malformed.
					int idx = args.indexOf(".");
					if (idx > 0) {
						String module = args.substring(0, idx);
						try {
							// Each call uses a new interpreter, so no state carries over from one
							// call to the next.
							new JythonInterpreter().eval("import " + module + "\n" + args);
						} catch (UserMethodException ume) {
							AppLogger.showMessage(Util.getMessage(ume));
							AppLogger.logException(ume);
						}
					} else {
						Object[] msgArgs={args};
						AppLogger.showMessage(
							WebtoolConstants.get("malformed.command.compound",msgArgs));
					}
				}
			}
		};
		ExecPythonAction.putValue(Action.NAME, EXEC_PYTHON);
		ExecPythonAction.putValue("Command", "execpython");  //$NON-NLS-1$ //$NON-NLS-2$
		addAction(scriptKey, ExecPythonAction);

		ExecPythonFileAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					// The argument is a path relative to the build root, and the file is evaluated
					// as it stands.
					File file = new File(FileUtil.findBLDROOT(), args);
					try {
						String fileContents = WebtoolCommonUtil.getContents(file);
						new JythonInterpreter().eval(fileContents);
					} catch (IOException ioe) {
						AppLogger.showMessage(Util.getMessage(ioe));
						AppLogger.logException(ioe);
					} catch (UserMethodException ume) {
						AppLogger.showMessage(Util.getMessage(ume));
						AppLogger.logException(ume);
					}
				}
			}
		};
		ExecPythonFileAction.putValue(Action.NAME, EXEC_PYTHON_FILE);
		ExecPythonFileAction.putValue("Command", "execpythonfile");  //$NON-NLS-1$ //$NON-NLS-2$
		addAction(scriptKey, ExecPythonFileAction);

		// Load <name>.js from the build directory and evaluate the rest of the arguments after it
        ExecJavaScriptAction= new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					// The text before the first dot names a script file, and the rest is evaluated
					// after that file's contents. For example, "util.run()" loads build/util.js
					// under the install root and then evaluates "run()". With no dot, or a dot
					// first, the command is reported as malformed.
					int idx = args.indexOf(".");
					if (idx > 0) {
						String name = args.substring(0, idx);
						args = args.substring(idx + 1);
						File file = new File(App.getInstallRoot() + File.separator + "build" + File.separator 
								+ name + ".js");    // $NON-NLS-1$
						try {
							String fileContents = WebtoolCommonUtil.getContents(file);
							new JavaScriptInterpreter().eval(fileContents + "\n" + args);	
						} catch (IOException ioe) {
							AppLogger.showMessage(Util.getMessage(ioe));
							AppLogger.logException(ioe);
						} catch (UserMethodException ume) {
							AppLogger.showMessage(Util.getMessage(ume));
							AppLogger.logException(ume);
						}
					} else {
						Object[] msgArgs={args};
						AppLogger.showMessage(WebtoolConstants.get("malformed.command.compound",msgArgs));
					}
				}
			}
		};
		ExecJavaScriptAction.putValue(Action.NAME, EXEC_JAVASCRIPT); 
		ExecJavaScriptAction.putValue("Command", "execjavascript"); 
		addAction(scriptKey, ExecJavaScriptAction);
		
		if (!isRuleWizard()) {
			// Drop the browser and editor tools
			List<Tool> toolsToRemove = new ArrayList<Tool>();
			// Matching tools are collected first and removed afterwards, so the tools are not
			// removed while they are being iterated.
			Iterator<Tool> it = getTools();
			while (it.hasNext()) {
				Tool tool = it.next();
				if (tool instanceof BrowserTool || tool instanceof Edit) {
					toolsToRemove.add(tool);
				}
			}
			it = toolsToRemove.iterator();
			while (it.hasNext()) {
				removeTool(it.next());
			}
			// Script text input uses the editor-based control, attached to the current application
			// console.
			addFeature(new ScriptingControlFactory() {
				public ScriptingTextInputControl createScriptingControl(ScriptingTextInput input) {
					return new EditorScriptingControl(App.getAppConsole(), input);
				}
			});
		}
	}

}
