/*
 * Tests EnvironmentConfig by writing XML strings to temporary files and loading them. One test
 * reads a valid file describing three tests and checks each variable value by workspace path. The
 * other loads four broken files and checks that each constructor call fails with the expected
 * IOException message.
 */
package webtool.test.cli;

import com.ellelia.file.BaseFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

import webtool.environment.Environment;

public class EnvironmentConfigTest {

    /*
     * <tests>
     * <test>
     * <workspacePath>/test/test1.tst</workspacePath>
     * <Environment>
     * <Variable>
     * <Name>the_key</Name>
     * <Value>the_value</Value>
     * </Variable>
     * <Variable>
     * <Name>os</Name>
     * <Value>linux</Value>
     * </Variable>
     * </Environment>
     * </test>
     * <test>
     * <workspacePath>/test/test2.tst</workspacePath>
     * <Environment>
     * <Variable>
     * <Name>some_name</Name>
     * <Value>some_value</Value>
     * </Variable>
     * <Variable>
     * <Name>cpu</Name>
     * <Value>amd</Value>
     * </Variable>
     * </Environment>
     * </test>
     * <test>
     * <workspacePath>path/without/slash.tst</workspacePath>
     * <Environment>
     * <Variable>
     * <Name>distro</Name>
     * <Value>ubuntu</Value>
     * </Variable>
     * <Variable>
     * <Name>language</Name>
     * <Value>c++</Value>
     * </Variable>
     * </Environment>
     * </test>
     * </tests>
     */
    private static final String CONFIG_XML = "<tests>"
                    + "<test><workspacePath>/test/test1.tst</workspacePath><Environment><Variable><Name>the_key</Name><Value>the_value</Value></Variable><Variable><Name>os</Name><Value>linux</Value></Variable></Environment></test>"
                    + "<test><workspacePath>/test/test2.tst</workspacePath><Environment><Variable><Name>some_name</Name><Value>some_value</Value></Variable><Variable><Name>cpu</Name><Value>amd</Value></Variable></Environment></test>"
                    + "<test><workspacePath>path/without/slash.tst</workspacePath><Environment><Variable><Name>distro</Name><Value>ubuntu</Value></Variable><Variable><Name>language</Name><Value>c++</Value></Variable></Environment></test>"
                    + "</tests>";

    /*
     * <tests>
     * <test>
     * <workspacePath>/test/test2.tst</workspacePath>
     * <Environment>
     * <Variable>
     * <!-- Intentionally missing "Name" tag -->
     * <Value>some_value</Value>
     * </Variable>
     * </Environment>
     * </test>
     * </tests>
     */
    private static final String CONFIG_XML_BAD = "<tests>"
                    + "<test><workspacePath>/test/test2.tst</workspacePath><Environment><Variable><Value>some_value</Value></Variable></Environment></test>"
                    + "</tests>";

    // The parser won't parse a blank environment--that is, one without
    // variables. Keep this
    // sample to make sure we catch the issue.
    private static final String CONFIG_XML_BAD2 = "<tests>"
                    + "<test><workspacePath>/test/test1.tst</workspacePath><Environment/></test>"
                    + "</tests>";

    // The parser won't parse a variable with a blank name tag. Keep this
    // sample to
    // make sure we catch the issue.
    private static final String CONFIG_XML_BAD3 = "<tests>"
                    + "<test><workspacePath>/test/test2.tst</workspacePath><Environment><Variable><Name></Name><Value>some_value</Value></Variable></Environment></test>"
                    + "</tests>";

    /**
     * Not well-formed XML: the opening tests tag is closed by a different end tag, so parsing
     * fails before any Environment element is read.
     */
    private static final String CONFIG_INVALID_XML = "<tests>" + "</invalid>";

    /**
     * A fresh config is built from the same file before each lookup. Each one still yields all
     * three environments, because the map is rebuilt from the file on every construction.
     */
    @Test
    public void testParsing() throws IOException {

        File config = writeConfigFile(CONFIG_XML);

        EnvironmentConfig env = new EnvironmentConfig(new BaseFile(config));
      
        Environment env1 = env.getEnvironment("/test/test1.tst");
        Assert.assertEquals("the_value", env1.getValue("the_key"));
        Assert.assertEquals("linux", env1.getValue("os"));

        env = new EnvironmentConfig(new BaseFile(config));

        Environment env2 = env.getEnvironment("/test/test2.tst");
        Assert.assertEquals("some_value", env2.getValue("some_name"));
        Assert.assertEquals("amd", env2.getValue("cpu"));

        env = new EnvironmentConfig(new BaseFile(config));

        // The file gives this path without a leading slash, but the lookup uses one, so this
        // assertion depends on the stored key carrying a leading slash.
        Environment env3 = env.getEnvironment("/path/without/slash.tst");
        Assert.assertEquals("ubuntu", env3.getValue("distro"));
        Assert.assertEquals("c++", env3.getValue("language"));
    }

    /**
     * Each block writes one bad file and expects the constructor to throw; reaching Assert.fail
     * means the bad input was accepted. Messages are compared exactly, so changing the
     * TestConstants texts means updating these strings.
     */
    @Test
    public void testBadFile() throws IOException {

        EnvironmentConfig env = null;
        File config = writeConfigFile(CONFIG_XML_BAD);
        try {
            env = new EnvironmentConfig(new BaseFile(config));
            Assert.assertNotNull(env);
            Assert.fail("Expected exception to be thrown");
        } catch (IOException e) {
            // A Variable without a Name has zero Name tags, so the exactly-one rule fails before
            // the blank-name check is reached.
            Assert.assertEquals("-environmentConfig: Variables must have only one Name and Value child element",
                            e.getMessage());
        }

        config = writeConfigFile(CONFIG_XML_BAD2);
        try {
            env = new EnvironmentConfig(new BaseFile(config));
            Assert.assertNotNull(env);
            Assert.fail("Expected exception to be thrown");
        } catch (IOException e) {
            // The empty Environment element has no Variable children, so the at-least-one check
            // fails first.
            Assert.assertEquals("-environmentConfig: Environments must have at least one variable", e.getMessage());
        }

        config = writeConfigFile(CONFIG_XML_BAD3);
        try {
            env = new EnvironmentConfig(new BaseFile(config));
            Assert.assertNotNull(env);
            Assert.fail("Expected exception to be thrown");
        } catch (IOException e) {
            // Here the Name tag exists but is blank, so the count check passes and the content
            // check rejects it.
            Assert.assertEquals("-environmentConfig: Variable name must not be null", e.getMessage());
        }

        config = writeConfigFile(CONFIG_INVALID_XML);
        try {
            env = new EnvironmentConfig(new BaseFile(config));
            Assert.assertNotNull(env);
            Assert.fail("Expected exception to be thrown");
        } catch (IOException e) {
            // The full text comes from the XML parser, so only a stable fragment of it is matched.
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("must be terminated by the matching end-tag"));
        }

    }

    /**
     * Creates a temp file that is deleted when the JVM exits. Each call makes a new file, so the
     * cases in testBadFile never overwrite one another.
     */
    private File writeConfigFile(String text) throws IOException {
        File config = File.createTempFile("config", ".xml");
        config.deleteOnExit();
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(config);
            BufferedWriter bf = new BufferedWriter(fileWriter);
            bf.write(text);
            // Closing the buffered writer flushes the text; without this, the file could be left
            // empty. The finally block also closes the underlying writer if write fails.
            bf.close();
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
        return config;
    }
}
