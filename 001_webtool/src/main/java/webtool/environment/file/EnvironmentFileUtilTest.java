/*
 * Tests reading and writing of environment XML against fixture files found under the build root.
 * Read tests parse the good fixtures and compare them, by position, with Environments built in
 * code. Write tests serialize those same Environments and compare the result with the fixture text
 * after stripping the namespace declaration, line breaks and spaces. Error tests check that a
 * missing file, malformed XML and structurally invalid files all raise
 * EnvironmentConfigurationException, each with the expected cause or a non-empty message.
 */
package webtool.environment.file;

import static webtool.environment.file.EnvironmentFileConstants.DOT_ENV;
import static webtool.environment.file.EnvironmentFileConstants.DOT_ENVS;
import static webtool.environment.file.EnvironmentFileConstants.EXT_ENVIRONMENT;
import static webtool.environment.file.EnvironmentFileConstants.EXT_ENVS;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.xml.sax.SAXException;

import webtool.environment.Environment;
import webtool.environment.EnvironmentVariable;
import webtool.util.WebtoolCommonUtil;

/**
 * Junit test case for {@link EnvironmentFileUtil}.
 */
public class EnvironmentFileUtilTest extends TestCase {
	
	/**
	 * Fixture directories relative to the build root, converted to the platform's separator. Per
	 * the tests, good holds valid files, malformed holds files whose cause must be a SAXException,
	 * and invalid holds files that need only a non-empty message.
	 */
	private static final String NL_GOOD_ENVS_DIR = FileUtil.toOSConformingPath("webtool/environment/file/test/good");
	private static final String NL_MALFORMED_ENVS_DIR = FileUtil.toOSConformingPath("webtool/environment/file/test/malformed");
	private static final String NL_INVALID_ENVS_DIR = FileUtil.toOSConformingPath("webtool/environment/file/test/invalid");

	public EnvironmentFileUtilTest(String name) {
		super(name);
	}

	/**
	 * The _dev.env fixture must match createDevEnvironment in name and variables only; the active
	 * flag set there is not compared.
	 */
	public void testReadEnvironment() throws Exception {
		File file = new File(FileUtil.findBLDROOT(), NL_GOOD_ENVS_DIR + File.separator + "_dev" + DOT_ENV);
		BaseLocation location = new BaseFile(file);
		Environment controlEnvironment = createDevEnvironment();
		Environment testEnvironment = EnvironmentFileUtil.readEnvironment(location);
		compareEnvironment(controlEnvironment, testEnvironment);
	}

	/**
	 * Order matters: the three environments in the fixture are compared by index with dev, staging
	 * and production.
	 */
	public void testReadEnvironments() throws Exception {
		File file = new File(FileUtil.findBLDROOT(), NL_GOOD_ENVS_DIR + File.separator + "_environments" + DOT_ENVS);
		BaseLocation location = new BaseFile(file);
		List<Environment> testEnvironments = EnvironmentFileUtil.readEnvironments(location);
		List<Environment> controlEnvironments = createEnvironments();
		compareEnvironments(controlEnvironments, testEnvironments);
	}

	public void testWriteEnvironment() throws Exception {
		String controlXML = WebtoolCommonUtil.getContents(new File(FileUtil.findBLDROOT(), NL_GOOD_ENVS_DIR + File.separator
						+ "_dev" + DOT_ENV));
		String testXML = EnvironmentFileUtil.toXML(createDevEnvironment());
		// Strip the namespace declaration before comparing
		controlXML = controlXML.replaceAll("xmlns=\"http://www.ellelia.com/schema/environment/1.0\" ", "");
		testXML = testXML.replaceAll("xmlns=\"http://www.ellelia.com/schema/environment/1.0\" ", "");
		// Removing every space, LF and CRLF makes the comparison ignore indentation and
		// line-ending style, but it also ignores spaces inside values and attribute text.
		assertEquals(controlXML.replaceAll("\n|\r\n| ", ""), testXML.replaceAll("\n|\r\n| ", ""));
	}

	public void testWriteEnvironments() throws Exception {
		String controlXML = WebtoolCommonUtil.getContents(new File(FileUtil.findBLDROOT(), NL_GOOD_ENVS_DIR + File.separator
						+ "_environments" + DOT_ENVS));
		// Serializes the same three environments; the fixture must list them in the same order for
		// the strings to match.
		String testXML = EnvironmentFileUtil.toXML(createEnvironments());
		// Strip the namespace declaration before comparing
		controlXML = controlXML.replaceAll("xmlns=\"http://www.ellelia.com/schema/environment/1.0\" ", "");
		testXML = testXML.replaceAll("xmlns=\"http://www.ellelia.com/schema/environment/1.0\" ", "");
		assertEquals(controlXML.replaceAll("\n|\r\n| ", ""), testXML.replaceAll("\n|\r\n| ", ""));
	}

	// Tests for proper handling of non-existent Environment file
	public void testNotFoundEnvironment() throws Exception {
		// Nothing exists at this path, so reading must fail with a FileNotFoundException as the
		// wrapped cause.
		File file = new File(FileUtil.findBLDROOT(), NL_GOOD_ENVS_DIR + File.separator + "notfound" + DOT_ENVS);
		BaseLocation location = new BaseFile(file);
		Throwable throwable = null;
		try {
			EnvironmentFileUtil.readEnvironment(location);
		} catch (EnvironmentConfigurationException e) {
			throwable = e;
		}
		// If nothing is thrown, throwable stays null and instanceof yields false, so this
		// assertion fails the test.
		assertTrue(throwable instanceof EnvironmentConfigurationException);
		assertTrue(throwable != null && throwable.getCause() instanceof FileNotFoundException);
	}

	// Tests for proper handling of malformed XML
	public void testMalformedEnvironments() throws Exception {
		// Collects every file in the malformed directory whose name ends with either extension.
		File[] files = getFiles(new File(FileUtil.findBLDROOT(), NL_MALFORMED_ENVS_DIR), new String[] { EXT_ENVIRONMENT,
				EXT_ENVS });
		// getFiles returns null when the directory is missing, which fails the test instead of
		// passing with nothing checked.
		if (files == null) {
			fail("files was null");
			return;
		}

		for (int i = 0; i < files.length; i++) {
			BaseLocation location = new BaseFile(files[i]);
			Throwable throwable = null;
			try {
				// Names ending in env go to readEnvironment; names ending in envs do not end in
				// env, so they go to readEnvironments.
				if (location.getName().endsWith(EXT_ENVIRONMENT)) {
					EnvironmentFileUtil.readEnvironment(location);
				} else {
					EnvironmentFileUtil.readEnvironments(location);
				}
			} catch (EnvironmentConfigurationException e) {
				throwable = e;
			}

			assertTrue(throwable instanceof EnvironmentConfigurationException);
			// Malformed files must fail during XML parsing, so the wrapped cause must be a
			// SAXException.
			assertTrue(throwable != null && throwable.getCause() instanceof SAXException);
		}
	}

	// Tests for proper handling of invalid Environment XML structure
	public void testInvalidEnvironments() throws Exception {
		File[] files = getFiles(new File(FileUtil.findBLDROOT(), NL_INVALID_ENVS_DIR), new String[] { EXT_ENVIRONMENT,
				EXT_ENVS });
		if (files == null) {
			fail("files was null");
			return;
		}

		for (int i = 0; i < files.length; i++) {
			BaseLocation location = new BaseFile(files[i]);
			Throwable throwable = null;
			try {
				if (location.getName().endsWith(EXT_ENVIRONMENT)) {
					EnvironmentFileUtil.readEnvironment(location);
				} else {
					EnvironmentFileUtil.readEnvironments(location);
				}
			} catch (EnvironmentConfigurationException e) {
				throwable = e;
			}

			assertTrue(throwable instanceof EnvironmentConfigurationException);
			// Invalid files need only produce a non-empty message; the cause is not checked here.
			assertTrue(throwable != null && throwable.getMessage() != null && throwable.getMessage().length() > 0);
		}
	}

	/**
	 * The order dev, staging, production must match the order of environments in the
	 * _environments.envs fixture.
	 */
	private List<Environment> createEnvironments() {
		ArrayList<Environment> ret = new ArrayList<Environment>(3);
		ret.add(createDevEnvironment());
		ret.add(createStagingEnvironment());
		ret.add(createProductionEnvironment());
		return ret;
	}

	private Environment createDevEnvironment() {
		// The second constructor argument is null; only the name and variables take part in the
		// comparisons.
		Environment environment = new Environment("Development", null);
		environment.addVariable(new EnvironmentVariable("HOST", "localhost"));
		environment.addVariable(new EnvironmentVariable("PORT", "8080"));
		environment.addVariable(new EnvironmentVariable("USERNAME", "jdoe"));
		environment.setActive(true);
		return environment;
	}

	private Environment createStagingEnvironment() {
		Environment environment = new Environment("Staging", null);
		environment.addVariable(new EnvironmentVariable("HOST", "staging.example"));
		environment.addVariable(new EnvironmentVariable("PORT", "8180"));
		environment.addVariable(new EnvironmentVariable("USERNAME", "devtest"));
		return environment;
	}

	private Environment createProductionEnvironment() {
		Environment environment = new Environment("Production", null);
		environment.addVariable(new EnvironmentVariable("HOST", "prod.example"));
		environment.addVariable(new EnvironmentVariable("PORT", "80"));
		environment.addVariable(new EnvironmentVariable("USERNAME", "root"));
		return environment;
	}

	/**
	 * Compares name, variable count, and each variable's name and value by index; masking and
	 * active state are not checked.
	 */
	private void compareEnvironment(Environment controlEnvironment, Environment testEnvironment) {
		assertEquals(controlEnvironment.getName(), testEnvironment.getName());
		assertEquals(controlEnvironment.getVariables().size(), testEnvironment.getVariables().size());
		for (int i = 0; i < controlEnvironment.getVariables().size(); i++) {
			EnvironmentVariable controlVariable = (EnvironmentVariable) controlEnvironment.getVariables().elementAt(i);
			EnvironmentVariable testVariable = (EnvironmentVariable) testEnvironment.getVariables().elementAt(i);
			assertEquals(controlVariable.getName(), testVariable.getName());
			assertEquals(controlVariable.getValue(), testVariable.getValue());
		}
	}

	private void compareEnvironments(List<Environment> controlEnvironments, List<Environment> testEnvironments) {
		assertEquals(controlEnvironments.size(), testEnvironments.size());
		for (int i = 0; i < controlEnvironments.size(); i++) {
			Environment controlEnvironment = controlEnvironments.get(i);
			Environment testEnvironment = testEnvironments.get(i);
			compareEnvironment(controlEnvironment, testEnvironment);
		}
	}

	/**
	 * Returns all the files, in the directory passed as a parameter, which are end with one of the strings
	 * contained the in string array passed as the second parameter.
	 */
	private static File[] getFiles(File file, final String[] exts) {
		// Returns null when file is not a directory. Otherwise the matches are sorted by their
		// abstract pathnames, so the tests see them in a stable order.
		File[] fileList = null;
		if (file.isDirectory()) {
			fileList = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					boolean accept = false;
					for (int i = 0; i < exts.length; i++) {
						// A name is accepted if it ends with any of the extensions; the suffix
						// check includes no dot.
						accept |= name.endsWith(exts[i]);
					}
					return accept;
				}
			});
			Arrays.sort(fileList);
		}
		return fileList;
	}

	/**
	 * Builds a suite from every public void method of this class whose name starts with test.
	 */
	public static Test suite() {
		return new TestSuite(EnvironmentFileUtilTest.class);
	}

	/**
	 * Runs this class through the start helper inherited from the TestCase base class.
	 */
	public static void main(String[] args) {
		start(EnvironmentFileUtilTest.class, args);
	}
}
