package webtool.app;

import com.ellelia.api.Hook;
import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.ScriptEvent;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.MailDialog;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.GenericExpander;
import com.ellelia.util.GroupMap;
import com.ellelia.util.MailingList;
import com.ellelia.util.PrefixProvider;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.StringUtil;
import com.ellelia.util.ValidFeaturesDiscriminator;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.Icon;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import webtool.errview.EmptyErrorStream;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorStream;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.SuppressFile;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.report.Reportable;
import webtool.rulewizard.EngineManager;
import webtool.scripting.DefaultHookManager;
import webtool.suppress.Suppression;
import webtool.util.LoadTestStatusIndicator;
import webtool.xml.IdentifierMapProvider;

/**
 * Singleton containing the heart of the webtool application.
 *  Handles outputs from tools, saving reports and sending emails with results.
 *
 */

public class WebtoolApp extends App 
	implements EntityResolver,FTPEchoFactory,HelpFile,
		ErrorOutputFactory,StickyDirectoryManager,IdentifierMapProvider,
		NamedObjectHandler, ValidFeaturesDiscriminator, AttributeProvider, 
		DataSourceNameChangeListener
		{

	private static final String YOU_DO_NOT_EMAIL = 
		WebtoolConstants.get("you.do.not.have.email");
	private static final String MELRIRIX_REPORTS = 
		WebtoolConstants.get("melririx.reports");
	private static final String BAD_ARGUMENTS_SAVE_REPORT_TOO =
		WebtoolConstants.get("bad.arguments.to.savereport4");
	private static final String BAD_ARGUMENTS_MAIL_REPORT_RESULT =
		WebtoolConstants.get("bad.arguments.to.mailreport2");
	private static final String BAD_ARGUMENTS_SAVEREPORT_TOOL =
		WebtoolConstants.get("bad.arguments.to.savereport5");
	private static final String NL_DOT_HTML =
			WebtoolConstants.get("html");
	private static final String PASS_GENREPORT_COMMAND_LINE =
		WebtoolConstants.get("pass.genroot.command.line");
	private static final String NO_DATA_REPORT =
		WebtoolConstants.get("no.data.in.report");
	private static final String MELRIRIX_REPORT_ATTACHED = 
		WebtoolConstants.get("melririx.report.attached");

	private final DefaultHookManager hookManager = new DefaultHookManager();
	boolean generateReport = false;
	boolean hideMessages = false;

	private ActionSetManager fileActions = null;
	private final ActionSet toolBarItems = new ActionSet(); 

	private WebProject project;
	private WebtoolConsole console = null;
	
	private static transient boolean isMelriRix = false;

	private static WebtoolApp theWebtoolApp;

	private WebtoolPreferences preferences;
	private boolean server = false;
	private boolean useErrorStream = false;

	private BaseLocation testFile;

	/**
	 * Returns the <code>ErrorOutput</code> for the provided 
	 * <code>ErrorViewUser</code>.
	 *
	 * @param user the <code>ErrorViewUser</code> to get the ouput for.
	 * @param show true if the output shold be shown
	 * @param register true if the output is expected to be registered already
	 * @return the <code>ErrorOutput</code> for the given 
	 * 	<code>ErrorViewUser</code>, or an empty or stream output if no
	 * 	output is to be displayed.
	 */
	public ErrorOutput getOutput(ErrorViewUser user, boolean show, boolean register) {
		// With a console, views come from and are shown in the console; without one, a view is
		// only made when a report, server mode or actual outputs call for it.
		ResultWindow view;

		if (console != null) { 
			view = console.getResultWindow(user, register);
			
			if (view == null) {
				
				// A registered view was expected to exist already, so a miss is only logged, and a
				// null view is returned.
				if (register) {
					AppLogger.firewall("Unexpected null view!");	
				} else {
					view = user.createResultWindow(console);
					
					// The result window ID is not set while a load test is running.
					if (view instanceof ErrorView
							&& !LoadTestStatusIndicator.isLoadTesting()
							) {
					
						((ErrorView)view).setID(user.getResultWindowID());						
					}
				}
			}
			if (show) {
				console.showResults(view);
			}
		} else {
			ResultWindowManager rwm = (ResultWindowManager) 
					getFeature(ResultWindowManager.class);

			// Stays false unless at least one provider yields at least one output; the first one
			// found ends the search.
			boolean hasOutputs = false;
			if (user instanceof OutputProviderProvider) {
				Iterator<OutputProvider> it 
						= ((OutputProviderProvider) user).getOutputProviders();
				while (it.hasNext()) {
					OutputProvider provider = it.next();
					if (provider.getOutputs().hasNext()) {
						hasOutputs = true;
						break;
					}
				}
			} else if (user instanceof OutputProvider) { 
				if (((OutputProvider) user).getOutputs().hasNext()) {
					hasOutputs = true;
				}
			}
			
			// Headless, with nothing to report and not a server: print to the non-console stream
			// if one is enabled, otherwise drop everything.
			if (!generateReport && !isServer()
					&& !hasOutputs
					) {
				if (useErrorStream) {
					PrintStream ps = getNonConsoleOutput();
					if (ps == null) {
						return new EmptyErrorStream();
					} else {
						return new ErrorStream(ps);
					}
				} else {
					return new EmptyErrorStream();
				}
			}
			view = rwm.getWindow(user, true);
		}
		return (ErrorOutput) view;
	}
	
	/**
	 * True only when there is no console, no report is being generated, the app is not a server,
	 * and the user produces no outputs of its own.
	 */
	public boolean useErrorStream(ResultWindowUser user) {
		boolean ret = false;
		
		if (console == null && !generateReport && !isServer()
				&& !(user instanceof OutputProvider)) {
			
			ret = true;
		}
		return ret;
	}

	/**
	 * Creates a new <code>ErrorOutput</code> for this user each call.
	 */
	@Override
	public ErrorOutput createErrorOutput(ErrorViewUser user) {
		ErrorOutput output;
		
		if (console != null) { 
			output = user.createErrorView(console);

		} else {
			// Report generation and server mode always get a real view, even with no console to
			// show it in.
			if (generateReport || isServer()) {
				output = user.createErrorView(null);
			} else {
				if (user instanceof OutputProvider) {
					if (((OutputProvider) user).getOutputs().hasNext()) {
						output = user.createErrorView(null);
						// A headless view with outputs also mirrors its messages to the
						// non-console stream when that is enabled.
						if (output != null && output instanceof ErrorView 
								&& useErrorStream) {
							((ErrorView) output).emulateErrorStream(
									getNonConsoleOutput());
						}
					} else  if (useErrorStream) {
						PrintStream ps = getNonConsoleOutput();
						if (ps == null) {
							output = new EmptyErrorStream();
						} else {
							output = new ErrorStream(ps);
						}
					} else {
						output = new EmptyErrorStream();
					}
				} else if (useErrorStream) {
					PrintStream ps = getNonConsoleOutput();
					if (ps == null) {
						output = new EmptyErrorStream();
					} else {
						output = new ErrorStream(ps);
					}
				} else {
					output = new EmptyErrorStream();
				}
			}
			
			if (output instanceof ResultWindow) {
				ResultWindowManager rwm =
					(ResultWindowManager) getFeature(ResultWindowManager.class);
				
				// Registers the new window under the user's ID only if the manager has none for
				// that user yet, so an existing window is not replaced.
				ResultWindow win = rwm.getWindow(user, false);
				if (win == null) {
					rwm.addWindow(user.getResultWindowID(), (ResultWindow) output);
				}
			}
		}

		// Prefixes the title with the parent branch's prefix; the startsWith check keeps a reused
		// title from being prefixed twice.
		if (output instanceof ResultWindow && user instanceof Branch) {
			Branch parent = ((Branch) user).getParentBranch();
			if (parent instanceof PrefixProvider) {
				ResultWindow win = (ResultWindow) output;
				String prefix = ((PrefixProvider) parent).getPrefix();
				String title = win.getTitle();
				if (!title.startsWith(prefix)) {
					win.setTitle(prefix + title);
				}
			}
		}

		return output;
		
	}

	/**
	 * Factory for an ErrorView.
	 */
	@Override
	public webtool.errview.ErrorView createErrorView(String name) {
		return new webtool.errview.ErrorView (name);
	}

	/**Gets the App name and possibly the project title.
	 */
	public String getTitle() {
		StringBuffer sb = new StringBuffer(getName());
		if (project != null) {
			sb.append(" - ");
			sb.append(project.toString());
		} else if (testFile != null) {
			sb.append(" - " + testFile.getIdentifier());
		}
		// With the load-test flag set, the load-test project title is appended instead of the
		// current result window title.
		if (isELT()) {
			LoadTestAppPlugIn ltAppPlugIn = LoadTestAppPlugIn.getPlugIn();
			if (ltAppPlugIn != null) {
				sb.append(" - " + ltAppPlugIn.getProjectTitle(true));
			}
		} else if (console != null) {
			ResultWindow result = console.getResultWindow();
			if (result != null) {
				sb.append(" - [");
				sb.append(result.getTitle());
				sb.append("]");
			}
		}
		return sb.toString();
	}

	/** Gets the icon for a provided name.
	 * @param provider the IconNameProvider which provides the icon name */
	public Icon getIcon(IconNameProvider provider) {
		return getIcon(provider.getIconName());
	}
	@Override
	public Icon getIcon(String name, boolean useDefault) {
		// No icons are loaded unless the console is shown or the app is embedded.
		return (this.showConsole() || isEmbedded) ? super.getIcon(name, useDefault) : null;
	}
	/** Gets the appropriate large or small icon for an ActionButton. */
	public Icon getButton(String name) {
		return getIcon(name + preferences.getButtonSuffix());
	}

	/* * * * * * * * * * * * * * * * * * * *
	 *  Tool and Action Management
	 */

	/**
	 * Checks the provided <code>Tool</code> for and  
	 * <code>ErrorOutput</code> and if the Tool has one or if it is 
	 * <code>Reportable</code> that output is returned.
	 *
	 * @param tool the tool to get the output for.
	 * @return the tool's output or null if not found.
	 */
	public static ErrorOutput getToolOutput(Tool tool) {
		ResultWindow win = tool.getResultWindow();
		if (win instanceof ErrorOutput) {
			return (ErrorOutput) win;
		} else if (tool instanceof Reportable) {
			return ((Reportable) tool).getReportView();
		} else {
			return null;
		}
	}


	/**
	 * Returns the tool that matches the given tool name.
	 * 
	 * @param name the name of the tool to look for.
	 *
	 * @return the <code>Tool</code> with the given name or null if none
	 *    exists.
	 */
	public Tool lookupTool(String name) {
		// Both names are smushed and compared ignoring case, so spacing and case differences still
		// match; the first match wins.
		name = StringUtil.smush(name);
		Iterator<Tool> it = getTools();
		while (it.hasNext()) {
			Tool tool = (Tool) it.next();
			if (StringUtil.smush(tool.toString()).equalsIgnoreCase(name)) {
				return tool;
			}
		}
		return null;
	}

	/**
	 * Returns the tool that is an instance of the given class.  If there is
	 * no matching tool null is returned.
	 * 
	 * @param aClass the class type of the tool to look for.
	 *
	 * @return the <code>Tool</code> of the given class or null if none
	 *    exists.
	 */
	public Tool lookupTool(Class<?> aClass) {
		// Matches subclasses too; the first matching tool in iteration order is returned.
		Iterator<Tool> it = getTools();
		while (it.hasNext()) {
			Tool tool = (Tool) it.next();
			if (aClass.isInstance(tool)) {
				return tool;
			}
		}
		return null;
	}

	/** Status message for file saved. */
	public static void showSavedMessage(File file) {
		Object[] msgArgs = { FileUtil.attemptCanonicalPath(file) };
		setStatus(WebtoolConstants.get(
				"saved.compound", msgArgs));
	}

	/** Status message for a saved location. */
	public static void showSavedMessage(BaseLocation location) {
		Object[] msgArgs = {location.toString()};
		setStatus(WebtoolConstants.get(
				"saved.compound", msgArgs));
	}

	/**
	 *  Saves or mails reports and scripts them.
	 */
	public void saveReport(ScriptEvent e) {
		saveReport(e, false /* sendMail */);
	}

	/**
	 *  Saves or mails reports and scripts them.
	 */
	public void mailReport(ScriptEvent e) {
		// Mailing is refused up front when no SMTP host is configured.
		if (getSMTPHost() == null ) {
			e.abort(YOU_DO_NOT_EMAIL);
		} else {
			saveReport(e, true /* sendMail */);
		}
	}

	/**
	 * @param sendMail send the report via mail if true
	 */
	void saveReport(ScriptEvent e, boolean sendMail) {
		Tool tool = null;
		ResultWindow win = null;
		Vector<String> args = e.getArgList();
		String destination = null;

		// sort methods: 1 default, 2 by error, 4 by severity
		int sortMethod = 1;
		// save types: 0 binary, 1 HTML, 2 text, 3 XML, 4 CSV
		int codeSaveAsType;
		if (sendMail) {
			codeSaveAsType = 2;
		} else {
			codeSaveAsType = 0;
		}
		Address from = null;
		String subject = MELRIRIX_REPORTS;
		String body = null;
		File attach = null;
		boolean useAttachment = false;

		Vector<SuppressFile> suppressions = null;

		// A "-" argument that is not a mail option names the window or tool until one is found, so
		// format, sort and suppression flags only take effect after it.
		for (int i = 0; i < args.size(); i++) {
			String cmd = (String) args.elementAt(i);
			if (cmd.charAt(0) == '-') {
				if (sendMail) {
					if (cmd.equalsIgnoreCase("-attach")) {
						useAttachment = true;
						continue;
					} else if (StringUtil.startsWithIgnoreCase(
							cmd, "-from=")) {
						try {
							from = new InternetAddress(cmd.substring(6));
							continue;
						} catch (AddressException ex) {
							Object[] msgArgs = { ex.getMessage() };
							e.abort(WebtoolConstants.get(
										"bad.address.compound", msgArgs));
							// A bad sender aborts the event, but parsing goes on.
							continue;
						}
					}
				}
				if ( (tool != null) || (win != null) ) {
					if (cmd.equalsIgnoreCase("-binary")) {
						codeSaveAsType = 0;
					} else if (cmd.equalsIgnoreCase("-html")) {
						codeSaveAsType = 1;					
					} else if (cmd.equalsIgnoreCase("-text")) {
						codeSaveAsType = 2;					
					} else if (cmd.equalsIgnoreCase("-xml")) {
						codeSaveAsType = 3;					
					} else if (cmd.equalsIgnoreCase("-csv")) {
						codeSaveAsType = 4;					
					} else if (cmd.equalsIgnoreCase("-error")) {
						sortMethod = 2;
					} else if (cmd.equalsIgnoreCase("-severity")) {
						sortMethod = 4;
					} else if (StringUtil.startsWithIgnoreCase(
							cmd, "-suppress=")) {
						if (suppressions == null) {
							suppressions = new Vector<SuppressFile>();
						}
						// Drops the 10-character "-suppress=" prefix and splits the rest on
						// commas, e.g. "-suppress=x,y" gives the tokens "x" and "y".
						StringTokenizer st = new StringTokenizer(
								cmd.substring(10), ",");
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							String type = null;
							
							EngineManager engineMan 
								= (EngineManager) getFeature(
										EngineManager.class);
							
							if (engineMan != null) {
								type = engineMan.getSeverityFromAbbr(token);
							}
							
							// An unknown severity abbreviation, or no EngineManager, only shows a
							// message; the remaining tokens are still processed.
							if (type != null && engineMan != null) {
								suppressions.add(
										engineMan.createWizardSuppression(type));
							} else {
								Object[] msgArgs = { token };
								AppLogger.showMessage(WebtoolConstants.get(
										"bad.arguments.to.savereport2.compound", 
										msgArgs));
							}
						}
					}					
				} else {
					ResultWindowManager manager 
						= (ResultWindowManager) AppFeatureProvider.getAppFeature(
								ResultWindowManager.class);
					// Result windows are looked up before tools, so a window wins when both share
					// a name.
					win = manager.lookupResultWindow(cmd.substring(1));
					
					if (win == null) {
						tool = lookupTool(cmd.substring(1));
					}
					
					if (win == null && tool == null) {
						Object[] msgArgs = { cmd.substring(1) };
						e.abort(WebtoolConstants.get(
								"bad.arguments.to.savereport.compound", msgArgs));
						return;
					}
				}
			} else if (destination == null) {
				destination = cmd;
			} else {
				// Extra plain arguments become further recipients when mailing; when saving, only
				// one destination is allowed.
				if (sendMail) {
					destination += (", " + cmd);
				} else {
					e.abort(BAD_ARGUMENTS_SAVE_REPORT_TOO);
					return;
				}
			}
		}

		if ( ((tool == null) && (win == null)) || (destination == null)) {
			if (sendMail) {
				e.abort(BAD_ARGUMENTS_MAIL_REPORT_RESULT);
			} else {
				e.abort(BAD_ARGUMENTS_SAVEREPORT_TOOL);
			}
			return;
		}

		File file = null;
		try {
			// write the output to file
			if (sendMail) {

				// A binary report can't go in a mail body, so it is always sent as an attachment.
				if (codeSaveAsType == 0) {
					useAttachment = true;
				}

				if (useAttachment) {
					if (codeSaveAsType == 0) {
						// TODO: allow users to choose
						file = File.createTempFile("wkr", ".rpt");
					} else if (codeSaveAsType == 1) {
						file = File.createTempFile("wkr", NL_DOT_HTML);
					} else {
						// text, XML or CSV
						file = File.createTempFile("wkr", ".txt");
					}
					// The temporary file is also deleted right after sending; deleteOnExit covers
					// the paths that return early.
					file.deleteOnExit();
				} else {
					file = null;
				}
			} else {
				file = new GenericExpander().createFile(destination);
			}

			Object output = null;
			if (win != null) {
				output = win;
			} else {
				output = getToolOutput(tool);
			}

			// Suppressions and sorting change the view before it is written, so they apply to
			// every format.
			if (output instanceof ErrorView) {
				ErrorView view = (ErrorView)output;
				if (suppressions != null) {
					for (Suppression suppression : suppressions) {
						view.hide(suppression);
					}
				}

				view.sort(sortMethod);
				// write in the desired format
				if (codeSaveAsType == 0) {
					view.writeBinary(file);
				} else if (codeSaveAsType == 1) {
					// With no file, the report is rendered into the mail body; this only happens
					// when mailing without an attachment.
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeHTML(out);
						out.close();
						body = out.toString();
					} else {
						WriteContext writeContext = new WriteContext();
						writeContext.setTransformedReportFile(file);
						if (isMelriRix()) {
							writeContext.setMelriRixDevelopmentReport(
									true);
						}
						FileWriter fw = new FileWriter(file);
						try {
							view.writeHTML(fw, writeContext);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 3) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeXML(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							view.writeXML(fw);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 4) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeCSV(out);
						out.close();
						body = out.toString();
					} else {
						// CSV is the only format written explicitly as UTF-8.
						Writer fw  = FileUtil.createUTF8FileWriter(file);
						try {
							view.writeCSV(fw);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 2) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.write(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							view.write(fw);
						} finally {
							fw.close();
						}
					}
				}
			} else if (output instanceof TextResultWindow) {
					if (file == null) {
						StringWriter out = new StringWriter();
						((TextResultWindow)output).write(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							((TextResultWindow)output).write(fw);
						} finally {
							fw.close();
						}
					}
			} else if (output instanceof ErrorStream) {
				// An ErrorStream holds no saved results, so there is nothing to write.
				e.abort(PASS_GENREPORT_COMMAND_LINE);
			} else if (output == null) {
				e.abort(NO_DATA_REPORT);
			} else {
				Object[] msgArgs = { output.getClass().toString() };
				e.abort(WebtoolConstants.get(
						"unexpected.output.compound", msgArgs));
				
			}
		} catch (Exception ex) {
			AppLogger.logException(ex);
			Object[] msgArgs = { ex.toString() };
			e.abort(WebtoolConstants.get(
					"exception.saving.report.compound", msgArgs));
		}

		// send the email
		if (sendMail) {
			if (!e.aborted()) {
				if (useAttachment) {
					body = MELRIRIX_REPORT_ATTACHED;
					attach = file;
				}
				// Splits on the same ", " separator used above to join several recipients.
				String[] to = StringUtil.strtok(destination, ", ");
				MailDialog.sendMessage(getSMTPHost(), from, to, subject,
						body, attach);
			}
			// The temporary file is removed whether or not the mail was sent.
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Send an email through a MailDialog.
	 */
	public void sendEmail(String message, MailingList list) {
		if (getSMTPHost() == null) {
			AppLogger.showMessage(YOU_DO_NOT_EMAIL, 1);
		} else {
			new MailDialog(message, list, getSMTPHost());
		}
	}

	/** Returns the default SMTP host. */
	private String getSMTPHost() {
		return preferences.getSMTPHost();
	}

	public Object getAppData(String key) {
		if ("ResultWindow.BinaryDirectory".equals(key)) {
			return preferences.getDefaultOpenDirectory();
		} else {
			return null;
		}
	}

	@Override
	public boolean putAppData(String key, Object value) {
		// The key is only accepted with a String value; any other key or value type returns false
		// and changes nothing.
		if ("ResultWindow.BinaryDirectory".equals(key)
				&& value instanceof String) {

			preferences.setDefaultOpenDirectory((String)value);
			return true;
		} else {
			return false;
		}
	}

	/* * * * * * * * * * * * * * * * * * *
	 *  Preference Accessors
	 */
	public boolean getLargeIcons() {
		return preferences.getButtonSuffix().equals("-lg");
	}

	public void setLargeIcons(boolean b) {
		preferences.setButtonSuffix(b ? "-lg" : "");
		// Keeps the static Tool suffix in step with the preference, so buttons use the matching
		// icon size.
		Tool.suffix = preferences.getButtonSuffix();
	}

	/** Direct access to MIMEManager. */
	public MIMEManager getMIME() {
		return preferences.getMIMEManager();
	}
	
	/**
	 * Returns the MIME type of a given file.
	 * 
	 * @param file file to get the MIME type
	 * @return MIME Type
	 * @see webtool.mime.MIMEType
	 */
	public static MIMEType getMIMEType(File file) {
		// Relies on theWebtoolApp having been assigned; otherwise this throws a
		// NullPointerException.
		return theWebtoolApp.getMIME().getType(file);
	}
	
	/** Returns the ToolBar actions. */
	public ActionSet getToolBarItems() {
		return toolBarItems;
	}

	public void addTool(Tool tool) {
		// The cached file actions are dropped whenever the tool list changes.
		fileActions = null;
		preferences.addTool(tool);
	}

	public void removeTool(Tool tool) {
		fileActions = null;
		preferences.removeTool(tool);
	}
	
	public boolean hideMessages(boolean state) {
		// Returns the previous state so the caller can restore it afterwards.
		boolean ret = hideMessages;
		hideMessages = state;
		return ret;
	}

	/**
	 * Executes the given command.
	 *
	 * @param cmd the command to execute.
	 */
	@Override
	public boolean execute(String cmd) {
			return super.execute(cmd);
	}

	public ErrorOutput getOutput(ErrorViewUser user) {
		return getOutput(user, true);
	}

	// implements EntityResolver
	/**
	 * Returns an <code>InputSource</code> for the system id mapped to the
	 * given public id.  If no mapping is found, null is returned
	 * so the parser will use it's default.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) 
		throws SAXException, IOException {

		InputSource ret = null;

		// Returning null before preferences exist, or for an unmapped or null public ID, lets the
		// parser fall back to its own resolution.
		if (preferences != null) {
			
			if (publicId != null) {
				GroupMap<Object> idMap =
					preferences.getCompleteIdentifierMap();
				
				Object mySystemId = idMap.get(publicId);
				
				if (mySystemId != null) {
					ret = new InputSource(mySystemId.toString());
				}
			}
		}

		return ret;
	}

	/**
	 * Determines if the app is running as a server.
	 */
	public boolean isServer() {
		return server;
	}

	@Override
	public String getStickyDirectory() {
		return preferences.getDefaultOpenDirectory();
	}

	@Override
	public void setStickyDirectory(String s) {
		preferences.setDefaultOpenDirectory(s);
	}

	public Iterator<Hook> getHooks() {
		return hookManager.getHooks();
	}

	public Hook getHook(String hookName) {
		return hookManager.getHook(hookName);
	}
}
