/*
 * Static helpers that link a simulator configuration to SOAtest suites and find a workspace
 * folder. initComponentFactory installs a ComponentFactory built from a deployment whose runnable
 * class is SoatestRunnable. openProjectFile points the SoatestRunnable prototype at a project and
 * opens it, and convertProfileSelection rebuilds each profile's runnable map by walking a wrapped
 * suite tree. getWorkspaceLocation tries the Eclipse recent-workspace list, then the config.ini
 * default, then a folder under the user home; the Eclipse directory is found by walking up from
 * the install root and is cached in a static field shared by later calls.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.api.ProfileRunnableMap;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import webtool.test.TestSuite;

public class SoatestRunnableUtil
{
    /**
     * Every deployment is scanned, and when several name SoatestRunnable each builds a factory and
     * the last one set on config wins. Outputs with a null deployment are skipped, and an archive
     * error only logs a warning, leaving the config's factory as it was before that output.
     */
    static public void initComponentFactory(SimulatorConfiguration config)
    {
        SimulatorPreferences prefs = config.getPreferences();
        ComponentPreferences cp = prefs.getComponentPrefs();
        Vector<ComponentDeploymentOutput> deployments = cp.getDeployments();
        for (ComponentDeploymentOutput output : deployments)
        {
            ComponentDeployment deployment = output.getDeployment();
            if (deployment != null)
            {
                ComponentDescriptor descriptor = deployment.getDescriptor();
                // Matching is by fully qualified class name, so moving or renaming SoatestRunnable
                // would stop it matching any deployment.
                if (SoatestRunnable.class.getName().equals(descriptor.getRunnableClassName()))
                {
                    ComponentArchiveLocation location = output.getLocation();
                    try
                    {
                        // a temporary set of properties is used to construct
                        // the factory
                        SoatestRunnableSaveableProperties prototypeProps = new SoatestRunnableSaveableProperties();
                        ComponentFactory factory = new ComponentFactory(
                                location,
                                deployment,
                                config,
                                prototypeProps.getProperties());
                        config.setComponentFactory(factory);
                    }
                    catch (ComponentArchiveException e)
                    {
                        Logger.getLogger().warnTrace(e);
                    }
                }
            }
        }
    }

    /**
     * A path without content makes this a no-op, and a prototype that is not a SoatestRunnable
     * only logs a warning, so the caller gets no signal that nothing was opened.
     */
    static public void openProjectFile(String projectPath, SimulatorConfiguration config)
    {
        if (StringUtil.hasContent(projectPath))
        {
            SimRunnable prototype = config.getPrototype();
            if (prototype instanceof SoatestRunnable)
            {
                SoatestRunnable runnable = (SoatestRunnable)prototype;
                SoatestRunnableSaveableProperties props = runnable.getSoatestSaveableProperties();
                props.setSoatestProjectFilePath(projectPath);
                runnable.openSoaTestProject();
            }
            else
            {
                Logger.getLogger().warn("Expected " + SoatestRunnable.class.getName()); //$NON-NLS-1$
            }
        }
    }

    static public void convertProfileSelection(TestSuite suite, SimulatorConfiguration config)
    {
        // Reset the profile runnable map of every profile and fill it
        // with the suite wrappers whose suites run in that profile.
        SoatestTestSuiteWrapper rootWrapper = SoatestTestSuiteWrapper.wrap(suite, null);
        // The root is wrapped once and the same wrapper objects are handed to every profile's map.
        for (AgentGroup profile : config.getProfiles())
        {
            ProfileRunnableMap map = profile.getProfileRunnableMap();
            // Clearing first drops paths from any earlier selection, so a profile that no suite
            // runs in ends up with an empty map.
            map.clearProfileRunnablePaths();
            SoatestRunnableUtil.mapProfileSelection(rootWrapper, map, profile);
        }
    }
    
    /**
     * Depth-first pre-order walk: a wrapper is added before its children, so for a tree root, A, B
     * (B under A) where root and B run in the profile, the map receives root then B. Children are
     * visited even when their parent does not run in the profile.
     */
    static private void mapProfileSelection(SoatestTestSuiteWrapper root, 
                                                   ProfileRunnableMap map,
                                                   AgentGroup profile)
    {
        TestSuite suite = root.getTestSuite();
        // Check if we run in the profile being iterated.
        if (suite.runsInProfile(profile.getName()))
        {
            map.addProfileRunnablePath(root);
        }
        
        // recurse through the tree
        for (SoatestTestSuiteWrapper w : root.getProfileRunnables())
        {
            // we don't check if it's a test suite, the wrappers can only
            // contain test suites
            SoatestRunnableUtil.mapProfileSelection(w, map, profile);
        }
    }
    
    /**
     * Cache for findEclipseDirectory; once set it is returned on every later call, but a failed
     * search leaves it null, so the walk is repeated next time.
     */
    private static File eclipseDirectory = null;

    /**
     * Finds the workspace location.
     * 
     * The Eclipse directory is searched for upwards from the install root.
     * If found, the first existing workspace listed under RECENT_WORKSPACES in
     * configuration/.settings/org.eclipse.ui.ide.prefs is used, otherwise the
     * osgi.instance.area.default workspace from configuration/config.ini.
     * Without either, parasoft/workspace in the user home is used.
     * 
     * @return the canonical workspace path, or null if it could not be
     *         determined.
     */
    public static String getWorkspaceLocation()
    {
        File workspaceDirectory = null;
        File eclipseDir = findEclipseDirectory();
        if (eclipseDir != null)
        {
            workspaceDirectory = getLastOpenedWorkspace(eclipseDir);
            if (workspaceDirectory == null)
            {
                workspaceDirectory = getDefaultWorkspace(eclipseDir);
            }
        }
        // Reached both when no Eclipse directory was found and when neither Eclipse source gave an
        // existing directory.
        if (workspaceDirectory == null)
        {
            File userHomeDir = getUserHome();
            if (userHomeDir != null)
            {
                // Unlike the Eclipse-derived paths, this fallback is not checked for existence, so
                // the returned path may not exist yet.
                workspaceDirectory = new File(userHomeDir, "parasoft" + File.separator + "workspace"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (workspaceDirectory != null)
        {
            try
            {
                // getCanonicalPath resolves relative segments and symbolic links; if it throws,
                // the error is logged and the method returns null.
                return workspaceDirectory.getCanonicalPath();
            }
            catch (IOException e)
            {
                Logger.getLogger().warnTrace(e);
            }
        }
        return null;
    }

    /**
     * Returns the first listed path that is an existing directory, in file order; null when the
     * prefs file is missing or unreadable, the property is absent, or no listed path exists.
     */
    private static File getLastOpenedWorkspace(File eclipseDir)
    {
        // The recent workspaces are read from the RECENT_WORKSPACES property of
        // ECLIPSE_DIR/configuration/.settings/org.eclipse.ui.ide.prefs.
        File idePrefs = new File(eclipseDir, "configuration" + File.separator + ".settings" + File.separator + "org.eclipse.ui.ide.prefs"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (!idePrefs.exists() || !idePrefs.isFile())
        {
            Logger.getLogger().debug("not found: " + idePrefs.getPath()); //$NON-NLS-1$
            return null;
        }

        Properties props = new Properties();

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(idePrefs);
            props.load(fis);
        }
        catch (FileNotFoundException e)
        {
            Logger.getLogger().warnTrace(e);
            return null;
        }
        catch (IOException e)
        {
            Logger.getLogger().warnTrace(e);
            return null;
        }
        finally
        {
            // Closing in finally releases the stream both after a successful load and on the early
            // returns in the catch blocks.
            FileUtil.close(fis);
        }

        String recentWorkspacesProp = props.getProperty("RECENT_WORKSPACES"); //$NON-NLS-1$
        if (recentWorkspacesProp != null)
        {
            // Properties.load turns escapes such as \n in a value into real characters, which this
            // split relies on. Splitting on single CR or LF means CRLF-separated text such as
            // "a\r\nb" gives "a", "", "b", and the empty entry goes through the same existence
            // check as the rest.
            String[] recentWorkspaces = recentWorkspacesProp.split("[\n\r]"); //$NON-NLS-1$
            if (recentWorkspaces == null || recentWorkspaces.length == 0)
            {
                Logger.getLogger().debug("no recent workspaces found"); //$NON-NLS-1$
                return null;
            }
            for (String path : recentWorkspaces)
            {
                File recentWorkspace = new File(path);
                if (recentWorkspace.exists() && recentWorkspace.isDirectory())
                {
                    Logger.getLogger().debug("last workspace: " + recentWorkspace.getPath()); //$NON-NLS-1$
                    return recentWorkspace;
                }
                Logger.getLogger().debug("skipping: " + recentWorkspace.getPath()); //$NON-NLS-1$
            }
        }
        else
        {
            Logger.getLogger().debug("expected RECENT_WORKSPACES"); //$NON-NLS-1$
            return null;
        }
        return null;
    }

    private static File getDefaultWorkspace(File eclipseDir)
    {
        File configIni = new File(eclipseDir, "configuration" + File.separator + "config.ini"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!configIni.exists() || !configIni.isFile())
        {
            return null;
        }

        Properties props = new Properties();

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(configIni);
            props.load(fis);
        }
        catch (FileNotFoundException e)
        {
            Logger.getLogger().warnTrace(e);
            return null;
        }
        catch (IOException e)
        {
            Logger.getLogger().warnTrace(e);
            return null;
        }
        finally
        {
            FileUtil.close(fis);
        }

        String osgiDefault = props.getProperty("osgi.instance.area.default"); //$NON-NLS-1$
        if (osgiDefault != null)
        {
            File userHome = getUserHome();
            if (userHome != null)
            {
                File defaultWorkspace = new File(osgiDefault.replace("@user.home", //$NON-NLS-1$
                        userHome.getPath()));
                if (defaultWorkspace.exists() && defaultWorkspace.isDirectory())
                {
                    Logger.getLogger().debug(
                            "default workspace: " + defaultWorkspace.getPath()); //$NON-NLS-1$
                    return defaultWorkspace;
                }
                Logger.getLogger().debug("skipping: " + defaultWorkspace.getPath()); //$NON-NLS-1$
            }
        }
        else
        {
            Logger.getLogger().debug("expected osgi.instance.area.default"); //$NON-NLS-1$
            return null;
        }
        return null;
    }

    /**
     * At each level from the install root upward, the directory itself is tried first, then a
     * .pathtoeclipse file in it whose trimmed contents name an Eclipse directory. A .pathtoeclipse
     * that cannot be read or names a directory failing the check is logged, and the walk continues
     * to the parent.
     */
    private static File findEclipseDirectory()
    {
        if (eclipseDirectory != null)
        {
            return eclipseDirectory;
        }

        // walk up from the install root, looking for an Eclipse directory
        // or a .pathtoeclipse file pointing to one
        File dir = new File(ParaSystem.getInstallRoot());
        // The loop ends when getParentFile runs past the top of the path and returns null, or when
        // a directory does not exist.
        while (dir != null && dir.exists())
        {
            if (isEclispeDir(dir))
            {
                Logger.getLogger().debug("found eclipse: " + dir.getPath()); //$NON-NLS-1$
                eclipseDirectory = dir;
                break;
            }
            else
            {
                File dotPathToEclipseFile = new File(dir, ".pathtoeclipse"); //$NON-NLS-1$
                if (dotPathToEclipseFile.exists() && dotPathToEclipseFile.isFile())
                {
                    try
                    {
                        Logger.getLogger().debug("found .pathtoeclipse"); //$NON-NLS-1$
                        String pathToEclipse = FileUtil.getContents(dotPathToEclipseFile);
                        if (pathToEclipse != null)
                        {
                            // trim removes surrounding whitespace such as a trailing newline in
                            // the file, which would otherwise become part of the path and fail the
                            // check.
                            File eclipseDir = new File(pathToEclipse.trim());
                            if (isEclispeDir(eclipseDir))
                            {
                                Logger.getLogger().debug("found eclipse: " + eclipseDir.getPath()); //$NON-NLS-1$
                                eclipseDirectory = eclipseDir;
                                break;
                            }
                            else 
                            {
                                Logger.getLogger().warn("invalid .pathtoeclipse"); //$NON-NLS-1$
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        Logger.getLogger().warnTrace(e);
                    }
                }
            }

            dir = dir.getParentFile();
        }
        
        // Still null when nothing matched, so the cache stays unset.
        return eclipseDirectory;
    }

    /**
     * A directory counts as Eclipse when it holds an eclipse.exe, myeclipse.exe or .eclipseproduct
     * file, tried in that order; only the first match is logged. A null, missing or non-directory
     * argument returns false, and an install without .exe launchers can still match through
     * .eclipseproduct.
     */
    private static boolean isEclispeDir(File eclipseDir)
    {
        if (eclipseDir != null && eclipseDir.exists() && eclipseDir.isDirectory())
        {
            File child = new File(eclipseDir, "eclipse.exe"); //$NON-NLS-1$
            if (child.exists() && child.isFile())
            {
                Logger.getLogger().debug("found eclipse.exe"); //$NON-NLS-1$
                return true;
            }
            else
            {
                child = new File(eclipseDir, "myeclipse.exe"); //$NON-NLS-1$
                if (child.exists() && child.isFile())
                {
                    Logger.getLogger().debug("found myeclipse.exe"); //$NON-NLS-1$
                    return true;
                }
                else
                {
                    child = new File(eclipseDir, ".eclipseproduct"); //$NON-NLS-1$
                    if (child.exists() && child.isFile())
                    {
                        Logger.getLogger().debug("found .eclipseproduct"); //$NON-NLS-1$
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tries the user.home system property, then the USERPROFILE variable on Windows only, then
     * HOME, and takes the first that names an existing directory; returns null with a warning when
     * none does.
     */
    private static File getUserHome()
    {
        String home = System.getProperty("user.home"); //$NON-NLS-1$
        if (home != null)
        {
            File homeDir = new File(home);
            if (homeDir.exists() && homeDir.isDirectory())
            {
                return homeDir;
            }
        }

        if (FileUtil.usingWindows())
        {
            home = System.getenv("USERPROFILE"); //$NON-NLS-1$
            if (home != null)
            {
                File homeDir = new File(home);
                if (homeDir.exists() && homeDir.isDirectory())
                {
                    return homeDir;
                }
            }
        }

        home = System.getenv("HOME"); //$NON-NLS-1$
        if (home != null)
        {
            File homeDir = new File(home);
            if (homeDir.exists() && homeDir.isDirectory())
            {
                return homeDir;
            }
        }
        Logger.getLogger().warn("could not find user home"); //$NON-NLS-1$
        return null;
    }
}
