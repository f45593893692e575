package webtool.app;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import webtool.project.WebProject;
import webtool.site.WebSite;

/**
 * Tells what kind of file is given on the command line or chosen to open (preferences, a project
 * or site, a report, or a file that a plug-in opens), and opens it with what handles it.
 */
public class FileTypeInfo
{
    /** Kinds of files */
    public static final int UNKNOWN = 0;
    public static final int PREFERENCES = 1;
    public static final int PROJECT = 2;
    public static final int REPORT = 3;
    public static final int OTHER = 4;

    private static final String NL_REPORT_EXTENSION = ".rpt"; //$NON-NLS-1$

    private final WebtoolApp app;
    /** kind of the file given as each command line argument */
    private final int[] types;

    /**
     * @param nArgs the number of command line arguments
     */
    public FileTypeInfo(WebtoolApp app, int nArgs)
    {
        this.app = app;
        this.types = new int[nArgs];
    }

    /**
     * Records the kind of the file given as argument i.
     */
    public void identifyFile(File file, int i)
    {
        if (i >= 0 && i < types.length)
            types[i] = getType(app, new BaseFile(file));
    }

    /**
     * @return true if argument i names a preferences file
     */
    public boolean isPreference(int i)
    {
        return i >= 0 && i < types.length && types[i] == PREFERENCES;
    }

    /**
     * Opens the file named by argument i.
     */
    public Object open(String name, int i) throws CancelException
    {
        return open(app, new BaseFile(name));
    }

    /**
     * @return the kind of the file
     */
    public static int getType(WebtoolApp app, BaseLocation file)
    {
        String name = file.getName();
        if (name == null)
            return UNKNOWN;
        String ext = app.preferencesExtension;
        if (ext != null && ext.length() > 0
            && name.toLowerCase().endsWith((ext.startsWith(".") ? ext : "." + ext).toLowerCase())) //$NON-NLS-1$ //$NON-NLS-2$
            return PREFERENCES;
        if (WebProject.isProjectFile(file) || WebSite.isSiteFile(file))
            return PROJECT;
        if (name.toLowerCase().endsWith(NL_REPORT_EXTENSION))
            return REPORT;
        if (getOpener(app, file) != null)
            return OTHER;
        return UNKNOWN;
    }

    /**
     * @return the first application feature that opens the file, by the file itself or by the
     *         root class name stored in it, or null
     */
    public static FileOpener getOpener(WebtoolApp app, BaseLocation file)
    {
        String className = WebProject.getRootClassName(file);
        for (Iterator<Object> it = app.getFeatures(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof FileOpener && (((FileOpener) o).matchesFile(file)
                || className != null && ((FileOpener) o).matchesFile(className)))
                return (FileOpener) o;
        }
        return null;
    }

    /**
     * Opens a file with what handles its kind.
     *
     * @return what was opened (the project, or what the opener returned), or null
     */
    public static Object open(WebtoolApp app, BaseLocation file) throws CancelException
    {
        switch (getType(app, file)) {
        case PROJECT:
            return app.openProject(file);
        case REPORT:
            app.openReport(file);
            return file;
        case OTHER:
            return getOpener(app, file).openFile(file);
        default:
            Object msgArgs[] = { file.toString() };
            AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound", msgArgs));
            return null;
        }
    }

    /**
     * Opens several files, one after the other.
     */
    public static void open(WebtoolApp app, List<BaseLocation> files) throws CancelException
    {
        for (BaseLocation file : files)
            open(app, file);
    }
}
