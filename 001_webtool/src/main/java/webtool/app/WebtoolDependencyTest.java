/*
 * Runs package-dependency checks as JUnit tests and fails when any checked package or
 * configuration file has improperly specified dependencies. One test walks every subdirectory of
 * the webtool directory under the build root and checks it as a package. The other tests each pass
 * one application configuration file to checkApplicationDependencies, which checks every allowable
 * package listed there and then the file itself. Violations are printed and gathered into one
 * failure message. There is one assertion at the end, so a single run reports all violations
 * rather than stopping at the first.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks the package dependencies for Webtool.
 * 
 * Every subdirectory under the webtool directory is checked as a package webtool.&lt;name&gt;,
 * and each application configuration file is checked against its allowable dependencies.
 */

public
class WebtoolDependencyTest extends TestCase {

    public WebtoolDependencyTest(final String name) {
        super(name);
    } // WebtoolDependencyTest(final String)

    @Override
    public void setUp() {

    } // setUp()

    @Override
    public void tearDown() {

    } // tearDown()

    /**
     * Each directory entry named N is checked as package "webtool.N"; plain files in that
     * directory are skipped. For example, a subdirectory "app" is checked as "webtool.app".
     */
    public void testDependencies() throws DependencyException, FileNotFoundException,
                                            IOException {
        File bldroot = FileUtil.findBLDROOT();
        assertTrue(bldroot != null);

        DependencyChecker checker = new DependencyChecker();

        // Sets the checker's ignore flag before any check runs, so it affects every package
        // checked below.
        checker.setIgnoreComParasoft(true);

        File webtoolDir = new File(bldroot, "webtool");

        File[] subDirs = webtoolDir.listFiles();
        
        // The header line is always present, but it only becomes a failure message when
        // foundViolations is set. A clean run passes and the buffer is discarded.
        StringBuffer failureMessage = new StringBuffer(
                        "Test failed due to dependency violations\n");
       
        String subDir;
        boolean foundViolations = false;

        for (int i = 0; i < subDirs.length; i++) {
            if (subDirs[i].isDirectory()) {
                subDir = subDirs[i].getName();
                // check the directory for dependencies.
                Vector violations = checker.check("webtool." + subDir);
                if (violations.size() != 0) {
                    foundViolations = true;
                    String violationsString =
                        getViolationsString("webtool." + subDir, violations);
                    System.out.println(violationsString);
                    failureMessage.append(violationsString);
                }
            }
        }

        assertFalse(failureMessage.toString(), foundViolations);
    } // testDependencies()
    
    /**
     * Ignorable dependencies are cleared in finally, so the entries are removed even when the
     * assertion fails and cannot affect tests that run afterwards.
     */
    public void testRuleWizardDependencies()
        throws DependencyException, FileNotFoundException, IOException {

        try {
            checkApplicationDependencies("RuleWizard.xml");
        } 
        finally {
            DependencyUtil.clearIgnorableDependencies();
        }
        
    } // testRuleWizardDependencies()

    public void testSOAPtestDependencies()
        throws DependencyException, FileNotFoundException, IOException {

        checkApplicationDependencies("SOAPtest.xml");

    } // testSOAPtestDependencies()

    public void testMelriRixDependencies()
        throws DependencyException, FileNotFoundException, IOException {

        checkApplicationDependencies("MelriRix.xml");

    } // testMelriRixDependencies()
    
    public void testJTestDependencies()
    throws DependencyException, FileNotFoundException, IOException {

        try {
            checkApplicationDependencies("JTestRuleWizard.xml");
        } finally {
            DependencyUtil.clearIgnorableDependencies();
        }
        
    } // testJTestDependencies

    public void testComParasoftCoreDependencies()
    throws DependencyException, FileNotFoundException, IOException {

        checkApplicationDependencies("com-parasoft-core.xml");

    } // testComParasoftCoreDependencies
    
    public void testWebtoolCoreDependencies()
    throws DependencyException, FileNotFoundException, IOException {

        try {
            checkApplicationDependencies("webtool-core.xml");
        } finally {
            DependencyUtil.clearIgnorableDependencies();
        }
        
    } // testWebtoolCoreDependencies
    
    /**
     * Builds a checker for the given configuration file and checks every package it lists as
     * allowable. It then checks the configuration file itself with checkConfigFile. An empty
     * allowable list fails at once, because a configuration that names no packages would otherwise
     * pass with nothing checked.
     */
    public void checkApplicationDependencies(final String configFile)
        throws DependencyException, FileNotFoundException, IOException {

        File bldroot = FileUtil.findBLDROOT();
        assertTrue(bldroot != null);

        ApplicationDependencyChecker checker =
            new ApplicationDependencyChecker(configFile);

        Vector packages = checker.getAllowableDependencies();
        assertTrue(packages.size() != 0);

        Vector violations = null;
        StringBuffer failureMessage = new StringBuffer(
                        "Test failed due to dependency violations\n");
        Iterator iter = packages.iterator();
        String packageName;
        String violationsString;
        boolean foundViolations = false;

        while (iter.hasNext()) {
            packageName = (String)iter.next();
            violations = checker.check(packageName);
            if (violations.size() != 0) {
                foundViolations = true;
                // The violator label names both the configuration file and the package. For
                // example, a file "a.xml" with package "p" gives "a.xml(package = p)".
                violationsString = getViolationsString(
                    configFile + "(package = " + packageName + ")", violations);
                System.out.println(violationsString);
                failureMessage.append(violationsString);
            }
        }
        
        //also check the configuration file
        violations = checker.checkConfigFile();
        if (violations.size() != 0) {
            foundViolations = true;
            violationsString = getViolationsString(configFile, violations);
            System.out.println(violationsString);
            failureMessage.append(violationsString);
        }
        
        assertFalse(failureMessage.toString(), foundViolations);
    } // checkApplicationDependencies(final String)

    /**
     * Produces one header line followed by one "package or jar file" line per violation, each
     * ending in a newline. An empty vector yields the empty string with no header. For example,
     * violator "webtool.app" with two entries gives three lines.
     */
    public String getViolationsString(final String violator,
                                      final Vector violations) {
        StringBuffer buff = new StringBuffer();
        if (violations.size() > 0) {
            buff.append("Dependencies not properly specified for ")
                .append(violator).append(":\n");
        }
        Iterator iter = violations.iterator();
        while (iter.hasNext()) {
            buff.append("package or jar file: ").append(iter.next())
                .append("\n");
        }
        return buff.toString();
    } // getViolationsString(final String, final Vector)

    /**
     * Builds the suite by reflection from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(WebtoolDependencyTest.class);
    } // suite()
    
    public static void main(String[] args) {
        TestCase.start(WebtoolDependencyTest.class, args);
    } // main(String[])

   
} // class WebtoolDependencyTest
