/*
 * Runs virtual-user (monkey) load tests for a scenario and trains monkey profiles. applyTool takes
 * the scenario from the tool's object or from a LoadTestContext. Without a console it runs a
 * MachineManager for a fixed time, stops it, waits for it to finish and then writes reports to the
 * context's paths. With a console it opens a progress view instead. prepare uses the console's
 * selection to decide whether to create a load-test configuration, show the Load Tests tab or give
 * up. Serialized state is a version byte followed by the superclass data.
 */
package webtool.loadtest.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestWizard;
import webtool.monkey.MachineManager;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;
import webtool.monkey.gui.LoadTestProgress;
import webtool.project.WebProject;
import webtool.site.WebSite;
import webtool.test.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestSuite;
import webtool.test.TestTreePanelUsableProvider;
import webtool.tool.TestPathTool;

/**
 * Monkey-based load test tool.
 */
public class MonkeyBasedLoadTestTool extends AbstractLoadTestTool
{
	private static final String STR_CURRENT_SCENARIO_DOES = WebtoolConstants.get("current.scenario.does.not"); //$NON-NLS$
	private static final String NL_VUSER = "vuser";

	public static final String DEFAULT_ICON = "vuser";

	/**
	 * writeExternal writes this as the first byte, and readExternal rejects any other value.
	 */
	private static final int VERSION = 1;

	protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context) throws InterruptedException
	{
		if (toolUsable == null) {
			return null;
		}

		WebtoolApp app = WebtoolApp.getWebtoolApp();
		Object specific = toolUsable.getSpecific();

		// Objects from the argument handler arrive as a LoadTestContext. They are unwrapped to the
		// scenario it resolved.
		if (specific instanceof LoadTestContext) {
			specific = ((LoadTestContext) specific).scenario;
		}

		// The batch context is expected to be a LoadTestContext, since its report paths and run
		// time are read below.
		LoadTestContext loadContext = (LoadTestContext) batchContext;

		if (specific instanceof Scenario)
		{
			Scenario scenario = (Scenario) specific;
			// A scenario with no virtual users is refused before any license check or run.
			if (!scenario.hasUsers()) {
				AppLogger.showMessage(STR_CURRENT_SCENARIO_DOES, 0);
				return null;
			}
			WebProject project = app.getProject();
			if (project != null)
			{
				MonkeyInfo info = MonkeyPlugIn.getInfo(project);
				if (!info. checkLicense( scenario ))
					return null;
				
				// No console means a headless batch run, which has to wait for the test here.
				if (app.getConsole() == null) {
					MachineManager manager = null;
					try {
						manager = new MachineManager(null, info, scenario, null, loadContext.getTest(), -1L);
					} catch (IOException e) {
						AppLogger.logException( e );
						AppLogger.showMessage(WebtoolConstants.get("unable.to.run.compound", e.getMessage()), 0); //$NON-NLS$
						// App.FALSE marks a failed run. The other exits return null.
						return App.FALSE;
					}

					String error = manager.getError();
					if (error != null) {
						AppLogger.showMessage(error, 0);
						return App.FALSE;
					}

					try {
                        // A -minutes value takes precedence. Otherwise the scenario's duration in
                        // seconds is used, so 120 gives 120000 ms.
                        long duration = 0;
                        if (loadContext.runFor > 0) {
                            duration = loadContext.runFor;						
                        } else {
                            duration = 1000 * scenario.getDuration();
                        }
						Thread.sleep(duration);
					} catch (InterruptedException e) {}

					manager.stop();

					// Polls every 500 ms until the manager is done, so reports are built only from
					// a finished run.
					while (!manager.isDone()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {}
					}
					
					if (loadContext.reportFile != null) {
						try {
							manager.getMonkeyReport().writeBinary(new File(loadContext.reportFile));
						} catch (IOException ioe) {
							AppLogger.showMessage(WebtoolConstants.get("unable.to.save.compound", ioe.getMessage()), 0); //$NON-NLS$
						}
					}

					if (loadContext.htmlReportDir != null) {
						try {
							manager.getMonkeyReport().createHTMLReport(new File(loadContext.htmlReportDir), null, true, true, ".html", -1);
						} catch (IOException ioe) {
							AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", ioe.getMessage()), 0); //$NON-NLS$
						}
					}

				} else {
					// With a console, the run is handed to the progress display, and no reports
					// are written here.
					new LoadTestProgress(info, scenario, loadContext.getTest());
				}
			}
		}
		else if (specific instanceof MonkeyProfile)
		{
			WebProject project = app.getProject();
			if (project != null)
			{
				MonkeyInfo info = MonkeyPlugIn.getInfo(project);
				info.train((MonkeyProfile) specific);
			}
		}
		return null;
	}

	@Override
	public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException
	{
		return super.endBatch(b, context, success);
	}

	@Override
	public boolean accepts(ToolUsable usable)
	{
		if (usable == null) {
			return false;
		}
		Object o = usable.getSpecific();
		// Accepts a Scenario, a MonkeyProfile or a BatchContext. Anything else, or a null usable,
		// is refused.
		if (!(o instanceof Scenario) && !(o instanceof MonkeyProfile) && !(o instanceof BatchContext)){
			return false;
		}
		return true;
	}

	@Override
	public boolean prepare(PrepareContext context) throws InterruptedException
	{
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebtoolConsole console = app.getWebtoolConsole();

		if (console != null)
		{
			LoadTestTab tab = LoadTestTab.getTab();
			Usable locationUsable = UsableUtil.createUsable(console.getLocationFromToolBar());
			Usable consoleUsable = console.getSelectedUsable();
			// A selected Scenario takes precedence over the toolbar location.
			if( consoleUsable instanceof Scenario )
				locationUsable = null;
			
			if (!(locationUsable instanceof URLUsable)) {
				Component c = console.getSelectedTab();
				if (c instanceof JScrollPane) {
					// Tabs wrapped in a scroll pane are unwrapped to the view inside.
					c = ((JScrollPane) c).getViewport().getView();
				}

				// When suite load tests are allowed and a test tree is shown, a configuration is
				// created for that test and the tab is prepared.
				if (WebProject.getAllowTestSuiteLT() && 
						c instanceof TestTreePanelUsableProvider)
				{
					TestTreePanelUsableProvider preview = (TestTreePanelUsableProvider) c;
					Test test = preview.getPanel().getTest();
					test.createLoadTestConfig();
					return prepareTab(context, console, tab);
				}

				if (tab.isVisible()) {
					return prepareTab(context, console, tab);
				}

				WebProject project = app.getProject();
				if (project != null) {
					// A project without an HTTP connection is load-tested through its test suite.
					// If it has no suite, the tool reports that it needs a suitable project.
					if (!project.hasHTTPConnection())
					{
						TestSuite suite = project.getTests(false);
						if (suite != null) {
							suite.createLoadTestConfig();
							return prepareTab(context, console, tab);
						}
						AppLogger.showMessage(getName() + " " + TestPathTool.STR_REQUIRES_PROJECT_WITH, 1); //$NON-NLS$
						return false;
					}
					else
					{
						try {
							// invokeAndWait blocks until the tab is shown on the Swing thread,
							// before confirm is called.
							SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									tab.setVisible(true);
									console.showTab(TabsInterface.STR_LOAD_TESTS);
								}
							});
						} catch (InvocationTargetException e) {
							AppLogger.logException(e);
						}
						return confirm(context, null);
					}
				}

			}

			Object target = null; 
			if( target == null )
				target = LoadTestWizard.getTarget();
			
			// A web site is mapped to its project, so it follows the same HTTP-connection check.
			if (target instanceof WebSite) {
				target = ((WebSite)target).getProject();
			}
			if (target instanceof WebProject){
				if (!((WebProject)target).hasHTTPConnection()){
					AppLogger.showMessage(getName() + " " + TestPathTool.STR_REQUIRES_PROJECT_WITH, 1); //$NON-NLS$
					return false;
				}else{
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run(){
								tab.setVisible(true);
								console.showTab(TabsInterface.STR_LOAD_TESTS);
							}
						});
					} catch (InvocationTargetException e) {
						AppLogger.logException(e);
					}
					return confirm(context, null);
				}
			}
			if (target instanceof Test){
				((Test)target).createLoadTestConfig();
				return prepareTab(context, console, LoadTestTab.getTab());
			}
			
			// With a console but no target, there is nothing to run.
			if(target == null) {
			    return false;
			}
		}

		return confirm(context, null);
	}

	@Override
	public boolean isReady() {
    	Test test = TestOpenUtil.getOpenTest();
	    boolean loadtest = true;
        // In SOAtest, an open test without a load-test configuration makes the tool not ready.
        if( WebtoolApp.isSOAtest() && test != null )
        {
        	//current Test's config is available
        	loadtest = test.getLoadTestConfig() != null;
        }
		if( super.isReady() && loadtest )
			return true;
		
		return false;
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Only version 1 is accepted, and it is checked before the superclass data is read.
		if ((version < VERSION) || (version > VERSION))
		{
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		switch(version)
		{
			case 1 :
				return;

			default :
				throw new UnsupportedVersion(version);
		}
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
}
