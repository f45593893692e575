package webtool.gui.welcome;

/**
 * Where generated JUnit classes go: the output directory and the package of the classes.
 */
public interface JunitGenerationConfiguration
{
    String getOutputDir();

    void setOutputDir(String outputDir);

    String getPackageName();

    void setPackageName(String packageName);
}
