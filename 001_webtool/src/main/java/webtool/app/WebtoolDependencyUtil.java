package webtool.app;

import com.ellelia.file.FileUtil;

import java.io.File;
import java.util.Vector;

/**
 * Finds the packages of the webtool sources, for the dependency checks of the build.
 */
public final class WebtoolDependencyUtil
{
    private static final String NL_WEBTOOL = "webtool"; //$NON-NLS-1$

    private WebtoolDependencyUtil()
    {
    }

    /**
     * @return the directory holding the webtool package sources, or null if it is not found
     */
    public static File getWebtoolRoot()
    {
        File bldroot = FileUtil.findBLDROOT();
        if (bldroot == null)
            return null;
        File dir = new File(bldroot, NL_WEBTOOL);
        return dir.isDirectory() ? dir : null;
    }

    /**
     * @return the names of the webtool packages (one level deep) that hold Java sources
     */
    public static Vector getWebtoolPackages()
    {
        Vector packages = new Vector();
        File root = getWebtoolRoot();
        if (root == null)
            return packages;
        File[] subFiles = root.listFiles();
        if (subFiles == null)
            return packages;
        for (File f : subFiles)
            if (f.isDirectory() && DependencyUtil.containsJavaFile(f))
                packages.add(NL_WEBTOOL + "." + f.getName()); //$NON-NLS-1$
        return packages;
    }
}
