/*
 * Holds the settings for recording and generating Ajax tests: which test kinds to generate, the
 * recording browser, JUnit class output settings and a reference test path. The start URLs, start
 * type, starting test and insert-into flag are not stored here; their accessors pass straight
 * through to an owned AjaxStartingPoint. copyConfig pulls every setting from another
 * AjaxTestConfiguration through the setters. The static createProjectIfNecessary turns a
 * configuration's start URL into a web site on the application's project and makes that project
 * active.
 */
package webtool.gui.welcome;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BrowserType;
import com.ellelia.util.StringUtil;

import java.net.MalformedURLException;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.gui.AjaxStartingPoint;
import webtool.project.WebProject;
import webtool.test.Test;

public class AjaxTestOptions implements AjaxTestConfiguration {
	private final static String NL_HTTP = "http";
	 /** @i18n webtool */
	private final static String NL_BAD_URL_FIREWALL = "Malformed URL";

	protected AjaxStartingPoint startingPoint;
	protected boolean autoGenerateStub;
	
	protected boolean generateDOMTests = true;
	protected boolean generateReqRespTests = true;
	protected boolean generateSecurityTests = false;
	/**
	 * The default recorder depends on the platform: IE on Windows, Firefox everywhere else.
	 */
	protected BrowserType recordWithBrowser = (FileUtil.usingWindows() ? BrowserType.IE : BrowserType.FIREFOX);
	protected String browserExecutable;
	
	protected boolean generateJunitClass;
	protected String junitClassName;
	protected String junitClassOutputDir;
	protected String junitClassPackageName;
	
	protected String startingReferenceTest;

	/**
	 * The string settings start as empty strings, not null. startingReferenceTest is the exception
	 * and stays null until it is set.
	 */
	public AjaxTestOptions() {
		startingPoint = new AjaxStartingPoint();
		browserExecutable = "";
		autoGenerateStub = false;
		generateJunitClass = false;
		junitClassName = "";
		junitClassOutputDir = "";
		junitClassPackageName = "";
	}
	
	public boolean getGenerateDOMTests() {
		return generateDOMTests;
	}
	public void setGenerateDOMTests(boolean generateDOMTests) {
		this.generateDOMTests = generateDOMTests;
	}
	public boolean getGenerateReqRespTests() {
		return generateReqRespTests;
	}
	public void setGenerateReqRespTests(boolean generateReqRespTests) {
		this.generateReqRespTests = generateReqRespTests;
	}
	public boolean getGenerateSecurityTests() {
		return generateSecurityTests;
	}
	public void setGenerateSecurityTests(boolean generateSecurityTests) {
		this.generateSecurityTests = generateSecurityTests;
	}
	public BrowserType getRecordWithBrowser() {
		return recordWithBrowser;
	}
	public void setRecordWithBrowser(BrowserType useIEToRecord) {
		this.recordWithBrowser = useIEToRecord;
	}
	public Vector<String> getStartingUrls() {
		return startingPoint.getStartingUrls();
	}
	public void setStartingUrls(Vector<String> startUrls) {
		startingPoint.setStartingUrls(startUrls);
	}
	public void setStartURL(String url) {
		startingPoint.setStartURL(url);
	}
	
	public String getStartURL() {
		return startingPoint.getStartURL();
	}

	public String getBrowserExecutable() {
		return browserExecutable;
	}
	public void setBrowserExecutable(String path) {
		browserExecutable = path;
	}

	/**
	 * The values are copied one at a time through this object's setters. The last four calls route
	 * into startingPoint, so the source's starting point state is applied field by field rather
	 * than replacing the object. The URL list is handed over exactly as the source's getter
	 * returns it.
	 */
	public void copyConfig(AjaxTestConfiguration source) {
		setBrowserExecutable(source.getBrowserExecutable());
		setStartingUrls(source.getStartingUrls());
		setGenerateDOMTests(source.getGenerateDOMTests());
		setGenerateReqRespTests(source.getGenerateReqRespTests());
		setGenerateSecurityTests(source.getGenerateSecurityTests());
		setRecordWithBrowser(source.getRecordWithBrowser());
		setAutoGenerateStub(source.getAutoGenerateStub());
		setGenerateJUnitClass(source.getGenerateJUnitClass());
		setJunitClassName(source.getJunitClassName());
		setJunitClassOutputDir(source.getJunitClassOutputDir());
		setJunitClassPackageName(source.getJunitClassPackageName());
		setStartingReferenceTest(source.getStartingReferenceTest());
		setStartingTest(source.getStartingTest());
		setInsertInto(source.isInsertInto());
		setStartType(source.getStartType());
	}
	
	
    /**
     * Returns false only when the start URL cannot be turned into a web site. With no running app,
     * or a null start URL, nothing is created and the result is still true. If no project is open,
     * a new WebProject receives the site.
     */
    public static boolean createProjectIfNecessary(AjaxTestConfiguration config) {
    	WebtoolApp app = WebtoolApp.getWebtoolApp();
    	if (app != null) {
	    	WebProject project = app.getProject();
	    	if (project == null) {
	        	project = new WebProject();
	    	}
			String url = config.getStartURL();		
			if (url != null) {
				int iHTTP = StringUtil.indexOfIgnoreCase(url, NL_HTTP);
				if ((iHTTP == -1) || (iHTTP > 0)) {
					url = NL_HTTP + "://" + url;
				}
				try {
					project.createWebSite(url);
				}
				catch(MalformedURLException mue) {
					// On a bad URL the method logs and returns before setActiveProject, so a newly
					// built project is never activated.
					AppLogger.firewall(NL_BAD_URL_FIREWALL);
					return false;
				}
				// This step is reached only after createWebSite succeeded.
				app.setActiveProject(project);
			}
    	}
    	return true;
    }

	public boolean getAutoGenerateStub() {
		return autoGenerateStub;
	}

	public void setAutoGenerateStub(boolean value) {
		autoGenerateStub = value;
	}

	public boolean getGenerateJUnitClass() {
		return generateJunitClass;
	}

	public void setGenerateJUnitClass(boolean generate) {
		generateJunitClass = generate;
	}

	public String getJunitClassName() {
		return junitClassName;
	}

	public void setJunitClassName(String className) {
		junitClassName = className;
	}

	public String getJunitClassOutputDir() {
		return junitClassOutputDir;
	}

	public void setJunitClassOutputDir(String outputDir) {
		junitClassOutputDir = outputDir;
	}

	public String getJunitClassPackageName() {
		return junitClassPackageName;
	}

	public void setJunitClassPackageName(String packageName) {
		junitClassPackageName = packageName;
	}
	
	public String getStartingReferenceTest() {
		return startingReferenceTest;
	}
	
	public void setStartingReferenceTest(String path) {
		startingReferenceTest = path;
	}

	/**
	 * The start type, starting test and insert-into flag live only in startingPoint and share its
	 * lifetime.
	 */
	public AjaxStartingPoint.Type getStartType() {
		return startingPoint.getType();
	}

	public void setStartType(AjaxStartingPoint.Type type) {
		startingPoint.setType(type);
	}
	
	public Test getStartingTest() {
		return startingPoint.getStartingTest();
	}
	
	public void setStartingTest(Test test) {
		startingPoint.setStartingTest(test);
	}
	
	public boolean isInsertInto() {
		return startingPoint.isInsertInto();
	}
	public void setInsertInto(boolean insertInto) {
		startingPoint.setInsertInto(insertInto);
	}
	

}
