package webtool.loadtest.app.test.runner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * JUnit batch test runner.
 */
public class JUnitBatchRunner {

	static final String NL_XTEST_LIB_PROP = "xtest.lib";
    static final String NL_XTEST_LIB_PATH = "com.ellelia.xtest.libs_4.8.7\\Parasoft";
	static final String NL_JAR = ".jar";
	
	static final String NL_COULD_NOT_FIND_DIR = "Could not find directory ";

	static final String NL_OUTPUT_BASE_PROP = "output.base";
	static final String NL_OUTPUT_BASE_DEFAULT = "C:/TEMP/TEST_OUTPUT";
	
	/**
	 * Test mode.
	 */
	enum TestMode {
		SOURCE_TEST,
		RELEASE_TEST;
	};

	protected TestMode testMode;
	
	protected File installRootDir;
	protected Vector<File> appJars;		//List of .jar files.
	protected Vector<String> testClassNames;	//List of test class names.
	
	protected String xtestLibPath;
	
	/**
	 * JUnit batch runner.
	 * @param testMode the tast mode.
	 * @see TestMode
	 */
	public JUnitBatchRunner(TestMode testMode) throws Exception {
		this.testMode = testMode;
		init();
	}
	
	/**
	 * Init this runner.
	 */
	protected void init() throws Exception {
		// The order matters. checkBldroot needs installRootDir, and findAppJars in release mode
		// needs xtestLibPath from checkXtestLib.
		installRootDir = findInstallRootDir();
		checkBldroot();
		checkXtestLib();
		
		//Find all test classes.
		testClassNames = new Vector<String>();
		findTestClassNames(installRootDir, testClassNames);

		// Inclusions run before exclusions, so a name listed in both files ends up excluded.
		// Included names skip the "Test" suffix rule and the test.class filter.
		checkInclusions();
		checkExclusions();
		
		//Find all .jar files.
		appJars = new Vector<File>();
		findAppJars(installRootDir, appJars);
		
	}

	/**
	 * Checks inclusions list.
	 * Inclusions list is stored in a file name includes.txt.
	 * This file must exist in same directory and it needs to be border relative path to test class.
	 * For example: webtool.loadtest.config.config1.ConfigTest corresponds to
	 * MelriRix/webtool/loadtest/config/config1/ConfigTest.java 
	 */
	public void checkInclusions() {
		Properties props = new Properties();
		String inclusionsFileName = "includes.txt";
		File includes = new File(inclusionsFileName);
		if (includes.exists()) {
			try {
				//Load properties.
				FileInputStream includesIn = new FileInputStream(includes);
				try {
					props.load(includesIn);
				}
				finally {
					includesIn.close();
				}
				//Traverse list of keys.
				Iterator i = props.keySet().iterator();
				while (i.hasNext()) {
					// Each line of the file is read as a properties key, up to the first '=', ':'
					// or whitespace, so a bare class name per line works. Keys come back in no
					// fixed order, so included tests are appended in arbitrary order.
					String inclusion = (String)i.next();
					if (!testClassNames.contains(inclusion)) {
						//This test was not included yet. Include it.
						testClassNames.add(inclusion);
						String msg = "INCLUDED ";
						System.out.println(msg + inclusion);
					}
				}
			} catch (Throwable e) {
				//Error. Report this error.
				String errorMsg = "Error reading includes: " + e.getMessage();
				System.out.println(errorMsg);
			}
		}
		
	}
	
	/**
	 * Checks exclusions list.
	 * Exclusions list is stored in a file name excludes.txt.
	 * This file must exist in same directory and it needs to be border relative path to test class.
	 * For example: webtool.loadtest.config.config1.ConfigTest corresponds to
	 * MelriRix/webtool/loadtest/config/config1/ConfigTest.java 
	 */
	public void checkExclusions() {
		Properties props = new Properties();
		String exclusionsFileName = "excludes.txt";
		File excludes = new File(exclusionsFileName);
		if (excludes.exists()) {
			try {
				//Load properties.
				FileInputStream excludesIn = new FileInputStream(excludes);
				try {
					props.load(excludesIn);
				}
				finally {
					excludesIn.close();
				}
				//Traverse list of keys.
				Iterator i = props.keySet().iterator();
				while (i.hasNext()) {
					String exclusion = (String)i.next();
					if (testClassNames.contains(exclusion)) {
						//Found exclusion. Remove it.
						testClassNames.remove(exclusion);
						String msg = "EXCLUDED ";
						System.out.println(msg + exclusion);
					}
				}
			} catch (Throwable e) {
				//Error. Report this error.
				String errorMsg = "Error reading excludes: " + e.getMessage();
				System.out.println(errorMsg);
			}
		}
	}
	
	/**
	 * Run all tests.
	 */
	public void runTests() throws Exception {
		for (int i = 0; i < testClassNames.size(); i++) {
			// Tests run one after another, each in its own child JVM, in list order.
			runTest(testClassNames.elementAt(i).toString());
		}
	}
	
	/**
	 * Assigns xtest plug-in location by reading 'xtest.lib' property from CLI or -using default. 
	 */
	protected void checkXtestLib() {
		xtestLibPath = System.getProperty(NL_XTEST_LIB_PROP);
		if (xtestLibPath == null) {
			xtestLibPath = NL_XTEST_LIB_PATH;
		}
	}
	
	/**
	 * Checks for BLDROOT environment CLI & assigns BLDROOT value.
	 */
	protected void checkBldroot() {
		String bldrootProp = "BLDROOT";
		String buildRoot = System.getProperty(bldrootProp);
		if (buildRoot == null) {
			// This is set only in this JVM and only when not given. The child process gets BLDROOT
			// from runTest's own option.
			System.setProperty(bldrootProp, installRootDir.getAbsolutePath());
		}
	}
	
	/**
	 * Finds installation root directory.
	 */
	protected File findInstallRootDir() throws Exception {
		String installRootProp = "install.root";
		String installRootNotFound = "Cannot run - install.root directory not found: ";
		String installRootNotSpecified = "Cannot run - install.root not specified";

		File installRootDir = null;

		//Find installation root dir.
		String installRoot = System.getProperty(installRootProp);
		if (installRoot != null) {
			installRootDir = new File(installRoot);
			if (!installRootDir.exists()) {
				String errorMsg = installRootNotFound + installRoot;
				log(errorMsg);
				throw new Exception(errorMsg);
			}
			// The canonical path resolves relative parts and "..", so the getParentFile calls in
			// release mode walk real parent directories.
			installRootDir = installRootDir.getCanonicalFile();
		}
		else {
			log(installRootNotSpecified);
			throw new Exception(installRootNotSpecified);
		}
		return installRootDir;
	}
	
	/**
	 * Finds application .jar files.
	 * @param installRoot the building root directory.
	 * @param jarFiles the Vector of application jars.
	 */
	protected void findAppJars(File installRoot, Vector<File> jarFiles) throws Exception {
		String comParasoftLibs = "ComParasoft/com/libs";
		String melriRixWebtool = "MelriRix/webtool";
		String melriRixJarFiles = "MelriRix/webtoolJarFiles";
		String foundJarsMsg = "Found following jars:";
		
		if (testMode == TestMode.SOURCE_TEST) {
			//Code works only in source context. Look for .jar files in MelriRix/webtool, ComParasoft/com/libs, MelriRix/webtoolJarFiles
			//1. ComParasoft/com/libs
			File dirComParasoft = new File(installRoot, comParasoftLibs);
			if (!dirComParasoft.exists()) {
				throw new Exception(NL_COULD_NOT_FIND_DIR + dirComParasoft.getAbsolutePath());
			}
			findAppJarsInDir(dirComParasoft, jarFiles);
			//2. MelriRix/webtool
			File dirMelriRix = new File(installRoot, melriRixWebtool);
			if (!dirMelriRix.exists()) {
				throw new Exception(NL_COULD_NOT_FIND_DIR + dirMelriRix.getAbsolutePath());
			}
			findAppJarsInDir(dirMelriRix, jarFiles);
			//3. MelriRix/webtoolJarFiles
			File dirMelriRixJars = new File(installRoot, melriRixJarFiles);
			if (!dirMelriRixJars.exists()) {
				throw new Exception(NL_COULD_NOT_FIND_DIR + dirMelriRixJars.getAbsolutePath());
			}
			findAppJarsInDir(dirMelriRixJars, jarFiles);
		}
		else {
			//Release test. Look for .jar files under installRoot and under the xtest lib path.
			findAppJarsInDir(installRoot, jarFiles);
			//Find Root
			File plugInRoot = installRoot.getParentFile().getParentFile();
			plugInRoot = new File(plugInRoot, xtestLibPath);
			findAppJarsInDir(plugInRoot, jarFiles);
			//Add lib folder.
			String libDirName = "lib";
			// The lib directory itself, not its contents, becomes a class path element. Its
			// existence is not checked.
			jarFiles.add(new File(installRoot, libDirName));	
		}
		System.out.println(foundJarsMsg);
		Iterator<File> i = jarFiles.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}
		// In source mode the three directories must exist but may hold no jars; only an overall
		// empty list fails, and only after the list has been printed.
		if (jarFiles.size() == 0) {
			String errorMsg = "No JAR files found."; 
			throw new Exception(errorMsg);
		}
	}

	/**
	 * Finds .jar files in given directory and all of its sub-directories.
	 * @param installRoot the directory to start searching.
	 * @param jarFiles the Vector of jar files to fill in.
	 */
	protected void findAppJarsInDir(File installRoot, Vector jarFiles) {
		File[] files = installRoot.listFiles();
		// listFiles returns null when the path is not a readable directory, and nothing is added
		// then.
		if (files != null) {
			//First collect jar files.
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.getName().endsWith(NL_JAR)) {
					jarFiles.add(f);
				}
			}
			//Next traverse sub dirs.
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					findAppJarsInDir(f, jarFiles);
				}
			}
		}
	}

	/** 
	 * Finds all test class names. A test class name is the one that ends with "Test".
	 * @param buildroot the buildroot directory.
	 * @param testClassNames the Vector of test class names to fill in.
	 */
	protected void findTestClassNames(File buildRoot, Vector<String> testClassNames) throws Exception {
		String webtoolLoadtestPkg = "webtool.loadtest";
		String comParasoftSimPkg = "com.ellelia.simulator";
		String foundTestsMsg = "Found following test classes:";
		//Test class names are in the following directories:
		//1. MelriRix/webtool/loadtest
		//2. ComParasoft/com/ellelia/simulator
		if (testMode == TestMode.SOURCE_TEST) {
			//Local test - test classes are found in indicated above directories.
			//1. MelriRix/webtool/loadtest
			String melriRixRoot = "MelriRix/webtool/loadtest";
			File dirMelriRix = new File(buildRoot, melriRixRoot);
			if (dirMelriRix.exists()) {
				findClassNamesInDir(dirMelriRix, testClassNames, webtoolLoadtestPkg);
			}
			//2. ComParasoft/com/ellelia/simulator
			String simRoot = "ComParasoft/com/ellelia/simulator";
			File dirComParasoft = new File(buildRoot, simRoot);
			if (dirComParasoft.exists()) {
				findClassNamesInDir(dirComParasoft, testClassNames, comParasoftSimPkg);
			}
		}
		else if (testMode == TestMode.RELEASE_TEST) {
			//Release test. 
			//Test classes will be in a melririx.jar file directly in the install root directory.
			String melriRixJarName = "melririx.jar";
			// In release mode only a file whose name equals melriRixJarName, directly in the
			// install root, is searched.
			File[] files = installRootDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File jarFile = files[i];
				if (jarFile.getName().equals(melriRixJarName)) {
					findClassNamesInJar(jarFile, testClassNames, webtoolLoadtestPkg);
				}
			}
		}
		System.out.println(foundTestsMsg);
		Iterator<String> i = testClassNames.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}
	}
	
	/**
	 * Finds test classes in a given directory.
	 * @param dir the directory to examine.
	 * @param testClassNames the Vector of test class names to fill-in.
	 * @param packageName the class name prepended before.
	 */
	protected void findClassNamesInDir(File dir, Vector classNames, String packageName) {
		String classSuffix = ".class";
		String testSuffix = "Test";
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			//Find test classes - those that end with 'Test'.
			if ((f.getName().endsWith(classSuffix)) && (f.getName().indexOf("$") < 0)) {
				//Found class file. Check whether this is a test class.
				String className = f.getName().substring(0, f.getName().length() - classSuffix.length());
				String fullClassName = packageName + "." + className;
				if ((className.endsWith(testSuffix)) && (acceptClassName(fullClassName))) {
					//Accept this class name.
					classNames.add(fullClassName);
				}
			}
			else if (f.isDirectory()) {
				//Found directory - start package. 
				StringBuffer newPackage = new StringBuffer(packageName);
				// With an empty starting package, no leading dot is added; directory names form
				// the package path.
				if (packageName.length() != 0) {
					newPackage.append(".");
				}
				newPackage.append(f.getName());
				findClassNamesInDir(f, classNames, newPackage.toString());
			}
		}
	}

	
	/**
	 * Finds test classes in a given jar file.
	 * Or to be more specific, find classes in a webtool.loadtest package.
	 * @param file containing jar file.
	 * @param classNames the vector to add classes into. It is done by side-effect.
	 * @param packageName the package name to search.
	 */
	protected void findClassNamesInJar(File file, Vector classNames, String packageName) throws Exception {
		String classSuffix = ".class";
		String testSuffix = "Test";
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(file);
			Enumeration<JarEntry> jarEntries = jarFile.entries();
			while (jarEntries.hasMoreElements()) {
				JarEntry jarElement = jarEntries.nextElement();
				String entryName = jarElement.getName();
				// Jar entry paths use '/'. For example "webtool/loadtest/a/XTest.class" becomes
				// "webtool.loadtest.a.XTest.class".
				entryName = entryName.replaceAll("/", ".");
				if ((entryName.endsWith(classSuffix)) && (entryName.indexOf("$") < 0)) {
					//Found class file. Check whether this is a test class.
					String className = entryName.substring(0, entryName.length() - classSuffix.length());
					// Jar entries carry the full name, so the package prefix is matched here
					// rather than prepended.
					if ((className.endsWith(testSuffix)) && (className.startsWith(packageName)) && (acceptClassName(className))) {
						//Accept this class name.
						classNames.add(className);
					}
				}
			}
		}
		finally {
			if (jarFile != null) {
				jarFile.close();
			}
		}
	}
	
	/**
	 * Returns true if this class name should be accepted.
	 * The system property test.class can point to a specified single test
	 * to be executed while testing. 
	 */
	protected boolean acceptClassName(String className) {
		String testClassProp = "test.class";
		String selectedClass = System.getProperty(testClassProp);
		boolean accept = true;
		// When test.class is set, only the exact fully qualified name is accepted, so at most one
		// discovered class runs.
		if ((selectedClass != null) && (!selectedClass.equals(className))) {
			accept = false;
		}
		return accept;
	}
	
	/**
	 * Assemblies class path.
	 */
	protected String assembleClassPath() {
		//We assume the following directories:
		String melriRixDirName = "MelriRix" + ";";
		String comParasoftDirName = "ComParasoft" + ";";
		String comParasoftPkg = "com.ellelia";
		String webtoolPkg = "webtool";
		String targetClassesSuffix = File.separator + "target" + File.separator + "classes" + ";";
		String xtestName = "xtest";
		
		StringBuffer classPath = new StringBuffer();
		// The whole class path is wrapped in one pair of double quotes.
		classPath.append("\"");
		//Add application root dir with main application classes.
		
		//In source mode we need following projects:
		//1. MelriRix/webtool
		//2. All com.ellelia.
		//3. All *.jars in MelriRix/webtoolJarFiles directorty.
		
		File dirMelriRix = new File(installRootDir, melriRixDirName);
		File dirComParasoft = new File(installRootDir, comParasoftDirName);
		classPath.append(dirMelriRix.getAbsolutePath());
		classPath.append(dirComParasoft.getAbsolutePath());
		//Need to add sub-directories with project specific classes,
		//i.e. their target\classes directories.
		File[] buildRootDirs = installRootDir.listFiles();
		for (int i = 0; i < buildRootDirs.length; i++) {
			if (buildRootDirs[i].isDirectory()) {
				//Check directory names - we need only those that start with "com.ellelia" or "webtool".
				//Ignore those that contain "xtest".
				String dirName = buildRootDirs[i].getName();
				// Only top-level directories whose names start with either prefix and do not
				// contain "xtest" contribute their target/classes directory.
				if ((dirName.startsWith(comParasoftPkg) || (dirName.startsWith(webtoolPkg))) && (dirName.indexOf(xtestName) < 0)) {
					classPath.append(buildRootDirs[i] + targetClassesSuffix);
				}
			}
		}

		
		//Assemble all .jar files that have been previously linked.
		Iterator i = appJars.iterator();
		while (i.hasNext()) {
			File f = (File)i.next();
			classPath.append(f.getAbsolutePath() + File.pathSeparator);
		}
		classPath.append("\"");
		return classPath.toString();
	}
	
	/**
	 * Create a Vector of class path elements.
	 */
	protected Vector<String> getClassPathElements() {
		Vector<String> pathElements = new Vector<String>();
		Iterator i = appJars.iterator();
		while (i.hasNext()) {
			File f = (File)i.next();
			pathElements.addElement(f.getAbsolutePath());
		}
		return pathElements;
	}

	
	/**
	 * Returns output base for this test session.
	 * Optional system property can specify the base output directory name:
	 * -Doutput.base=C:/my/test/base
	 * The default output directory should be used only in case 
	 * when one test is run, as such runs will overwrite previous test outputs.
	 */
	protected File getTestOutputBase() {
		File outputBase = new File(NL_OUTPUT_BASE_DEFAULT);
		String outputBaseStr = System.getProperty(NL_OUTPUT_BASE_PROP);
		if (outputBaseStr != null) {
			outputBase = new File(outputBaseStr);
		}
		//Append date to the name of a base directory. Current test date should be added to this name.
		//The format of this date should be "yyyy-mm-dd"
		String dateFormatPattern = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern);
		// One directory per calendar day under the output base, so every test run on the same day
		// shares it and its RUNNING file. The pattern uses MM for month; mm would mean minutes.
		File dateBase = new File(outputBase, format.format(new Date()));
		
		if (!dateBase.exists()) {
			dateBase.mkdirs();
		}
		return dateBase;
	}

	/**
	 * Run this test.
	 */
	protected void runTest(String className) throws Exception {
		//Create test directory.
		File testBase = new File(getTestOutputBase(), className);
		if (!testBase.exists()) {
			testBase.mkdirs();
		}
		//BLDROOT (or build root) denotes webapp root for tested source.
		//For source testing it points to a directory where build directory is.
		//Fo result test it must point to a directory where all feature resources, as well as .class files are located.
		String melriRixName = "MelriRix";
		String testRoot = "";
		if (testMode == TestMode.SOURCE_TEST) {
			testRoot = new File(installRootDir, melriRixName).getAbsolutePath();
		}
		else if (testMode == TestMode.RELEASE_TEST) {
			testRoot = installRootDir.getAbsolutePath();
		}
		String javaCmd = "java";
		String jvmOptions = " -Xms128M -Xmx1024m -XX:MaxPermSize=320M";
		String bldrootOption = " -DBLDROOT=";
		String installRootOption = " -Dinstall.root=";
		String modeOption = " -Dtest.mode=";
		String classPathOption = "  -classpath ";
		String localLicenseOption = " -Dlocal.license=true";
		StringBuffer cmd = new StringBuffer();
		cmd.append(javaCmd);
		cmd.append(jvmOptions);
		// BLDROOT and install.root are given the same path: the source project directory in source
		// mode, or the install root in release mode.
		cmd.append(bldrootOption + "\"" + testRoot + "\"");
		cmd.append(installRootOption + "\"" + testRoot + "\"");
		
		//Enable license setting while running test.
		cmd.append(localLicenseOption);
		//Set test mode.
		if (testMode == TestMode.RELEASE_TEST) {
			cmd.append(modeOption + "RELEASE");
		}
		else {
			cmd.append(modeOption + "SOURCE");
		}
		cmd.append(classPathOption + assembleClassPath());
		//Add package and test name.
		cmd.append(" " + JUnitTestRunner.class.getName() + " " + className+ " " + testBase.getAbsolutePath());
		System.out.println(cmd.toString());
		//Create testing process using command just created.
		testStarted(testBase.getParentFile());
		Process p = Runtime.getRuntime().exec(cmd.toString());
		final InputStream err = p.getErrorStream();
		// The child's error stream is copied to this console on a separate thread while its
		// output stream is copied here, each until it reports end (-1). Each byte is printed as one char.
		Thread errCopier = new Thread() {
			public void run() {
				try {
					int c = err.read();
					while (c != -1) {
						System.out.print((char)c);
						c = err.read();
					}
				}
				catch (IOException e) {
				}
			}
		};
		errCopier.start();
		InputStream in = p.getInputStream();
		int ch;
		ch = in.read();
		while (ch != -1){
			System.out.print((char)ch);
			ch = in.read();
		}
		errCopier.join();
		//Wait until this test will be finished.
		if (waitFinish(testBase.getParentFile())) {
			System.out.println("TIMEOUT!");
		}
		else {
			System.out.println("FINISHED!");
		}
	}
	
	/**
	 * Indicate that test has started.
	 * For now this means - a file that indicates test running should be created.
	 * While this test is running only one file named "RUNNING" should be added to the test execution directory.
	 */
	protected void testStarted(File lockFileBase) throws Exception {
		// The leading "/" is still resolved under lockFileBase by the File(parent, child)
		// constructor, so this names lockFileBase/RUNNING.
		String runningName = "/RUNNING";
		FileOutputStream running = null;
		Exception delayedEx = null;
		try {
			File lockFile = new File(lockFileBase, runningName);
			running = new FileOutputStream(lockFile);
			// Only the file's existence matters; it is written empty.
			running.write(new String("").getBytes());
			running.flush();
		}
		catch (Exception e) {
			delayedEx = e;
		}
		finally {
			if (running != null) {
				try {
					running.close();
				}
				catch (IOException ioe) {
				}
			}
		}
		// The stream is closed before a write failure is rethrown.
		if (delayedEx != null) {
			throw delayedEx;
		}
		Object wait = new Object();
		synchronized (wait) {
			// The lock file lives in the shared date directory, not in the per-test directory.
			// This loop returns once a file named RUNNING is listed there, which is normally at
			// once since it was just written.
			while (!testRunning(lockFileBase)) {
				try {
					wait.wait(500);
				}
				catch (InterruptedException ee2) {
				}
			}
		}
	}
	
	/**
	 * Checks whether test still running.
	 * This is indicated by lock file.
	 */
	protected boolean testRunning(File lockFileBase) {
		String runningName = "RUNNING";
		boolean isRunning = false;
		File[] files = lockFileBase.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.getName().equals(runningName)) {
				isRunning = true;
				break;
			}
		} 
		return isRunning;
	}
	
	/**
	 * Waits until runner process is finished.
	 */
	protected boolean waitFinish(File lockFileBase) {
		// This class never deletes RUNNING, so the wait ends only when something else removes it
		// or the time limit passes. A true return means the file was still present.
		boolean timeout = false;
		long startTime = System.currentTimeMillis();
		Object wait = new Object();
		synchronized(wait) {
			while ((testRunning(lockFileBase)) && (timeout == false)) {
				try {
					wait.wait(500);
				}
				catch (Exception e) {
				}
				//Test for 30 minutes timeout. If timed out exit silently.
				long elapsed = System.currentTimeMillis() - startTime;
				// 1000*60*30 = 1,800,000 ms, which is 30 minutes, well inside int range. The limit
				// is checked after each 500 ms wait, so it can be overrun by up to one wait.
				long maxElapsed = 1000*60*30;
				timeout = (elapsed > maxElapsed);
			} 
		}
		return timeout;
	}

	/**
	 * Write text log.
	 */
	protected void log(String msg) {
		System.out.println(msg);
	}

	/**
	 * Main run routine.
	 */
	public static void main(String[] args) throws Exception {
		String releaseModeArg = "-testRelease";
		String sourceModeMsg = "Running in source testing mode. To test in release mode use " + releaseModeArg + " argument."; 
		String releaseModeMsg = "Running in release testing mode. " +
				"IMPORTANT: " +
				"Copy Webtool/tests to Load Test plug in root.";
		String invalidArgMsg = "Invalid argument - ";
		//Decode arguments.
		TestMode testMode = TestMode.SOURCE_TEST;
		// Only exactly one argument equal to "-testRelease" selects release mode. Any other single
		// argument exits with status 1. No arguments, or two or more, mean source mode.
		if (args.length == 1) {
			if (args[0].equals(releaseModeArg)) {
				testMode = TestMode.RELEASE_TEST;
				System.out.println(releaseModeMsg);
			}
			else {
				System.out.println(invalidArgMsg + args[0]);
				System.exit(1);
			}
		}
		else {
			System.out.println(sourceModeMsg);
		}
		// Failures during construction, such as a missing install.root, leave main uncaught; only
		// runTests failures are printed here.
		JUnitBatchRunner runner = new JUnitBatchRunner(testMode);
		try {
			runner.runTests();
		}
		catch (Exception e) {
			String errorPrefix = "ERROR: ";
			System.out.println(errorPrefix + e.getMessage());
			e.printStackTrace();
		}
	}
}
