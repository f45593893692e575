package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webtool.util.WebtoolCommonUtil;

/**
 * A row of the dependency table for an application: the packages of the classes that its
 * configuration file names (tools, tabs, plug-ins), and what those depend on.
 */
class ApplicationRowHeader implements RowHeader
{
    private static final Pattern CLASS_ATTRIBUTE = Pattern.compile("class\\s*=\\s*\"([\\w.$]+)\""); //$NON-NLS-1$

    private final String configFile;
    private Vector dependencies;

    /**
     * @param configFile the name of the configuration file, found in the build root
     */
    ApplicationRowHeader(String configFile)
    {
        this.configFile = configFile;
    }

    public String getName()
    {
        return configFile;
    }

    public Vector getDependencies()
    {
        if (dependencies != null)
            return dependencies;
        dependencies = new Vector();
        File bldroot = FileUtil.findBLDROOT();
        File file = bldroot == null ? new File(configFile) : new File(bldroot, configFile);
        if (!file.exists())
            return dependencies;
        try {
            Matcher m = CLASS_ATTRIBUTE.matcher(WebtoolCommonUtil.getContents(file));
            while (m.find()) {
                String packageName = DependencyUtil.getPackageFromClass(m.group(1));
                add(packageName);
                Vector more = DependencyUtil.getAllRuntimeDependencies(packageName);
                if (more != null)
                    for (Object o : more)
                        add((String) o);
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        return dependencies;
    }

    private void add(String name)
    {
        if (name != null && !dependencies.contains(name))
            dependencies.add(name);
    }
}
