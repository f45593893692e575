package webtool.loadtest.sim.file;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveProcessor;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.sim.component.ComponentUtil;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableSaveableProperties;
import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.tree.LoadTestProfilesNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.test.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestSuite;

/**
 * File opener for tst files
 */
public class TstFileOpener implements FileOpener
{
    private static final String STR_UNABLE_TO_OPEN_TST_FILE = 
        ResourceBundleManager.getString("unable.to.open.tst.file");
   
    /**
     * Returns <code>true</code> if this opener supports files of the given class name.
     *
     * @param className the class name to check.
     * @return <code>true</code> if this opener supports files of the given class name.
     */
    public boolean matchesFile(String className)
    {
        return (className.equals(TestSuite.class.getName()));        
    }

    /**
     * Returns <code>true</code> if this file opener supports the given file
     *
     * @param file the file to check.
     * @return <code>true</code> if this file opener supports the given file
     */
    public boolean matchesFile(BaseLocation file)
    {
        return false;
    }

    /**
     * Returns an Object generated from the BaseLocation.  It is possible that no object
     * will be generated.
     *
     * @param f the BaseLocation
     * @return An Object generated from the BaseLocation which may be <code>null</code>.
     */
    public Object openFile(BaseLocation f)
    {
        // With an app console present, the warning is shown and the suite is read through the
        // project path. That path neither changes the current configuration nor deploys a
        // component.
        if (App.getAppConsole() != null)
        {
            showWarningMessage(STR_UNABLE_TO_OPEN_TST_FILE);
            return openFileIntoLoadTestProject(f);
        }
        
        TestSuite suite = null;
        
        try
        {
            Test test = TestOpenUtil.readFrom(f, null);
            // A file holding a test that is not a TestSuite yields null.
            if (test instanceof TestSuite)
            {
                suite = (TestSuite)test;
                SimulatorConfiguration config = suite.getLoadTestConfig();
                
                // Marked as the open test even when it carries no load test configuration.
                TestOpenUtil.setOpenTest(test);                                
                
                //if the suite has a saved config, make it the current one, convert its
                //profile selections and deploy the component for the tst file.
                if (config != null)
                {
                    LoadtestPlugIn plugIn = (LoadtestPlugIn) App.getAppPlugIn(LoadtestPlugIn.class);
                    // Without the plug-in the configuration is not applied, yet the suite is still
                    // returned.
                    if(plugIn == null)
                    {
                        AppLogger.firewall("Missing Load Test Plugin!!!");
                    }
                    else
                    {
                        // The configuration becomes current and is set on the project file before
                        // profile selections are converted and the component is deployed against
                        // it.
                        SimulatorConfiguration.setCurrentConfiguration(config);
                        LoadTestAppPlugIn.getPlugIn().getEltProjectFile().setConfiguration(config);
                        SoatestRunnableUtil.convertProfileSelection(suite, config);                        
                        // The cast requires f to be a BaseFile. Any other location throws
                        // ClassCastException, which is not caught here.
                        deployComponentCmd(config, ((BaseFile)f).getFile());
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            AppLogger.logException(ioe);
        }
        catch (ClassNotFoundException cnfe)
        {
            AppLogger.logException(cnfe);
        }
        catch (ComponentArchiveException cae)
        {
            AppLogger.logException(cae);
            showErrorMessage(cae);
            suite = null;
        }
                
        // If deployment fails after the suite was read, the failure is reported and no suite is
        // returned, though its configuration may already have been partly applied.
        return suite;
    }
    
    /**
     * Deal with opening a tst file into a Load Test project.  
     * 
     * @param f  the BaseLocation of the file to open.
     * @return the TestSuite contained within the tst file.
     */
    public Object openFileIntoLoadTestProject(BaseLocation f)
    {
        TestSuite suite = null;
        
        try
        {
            Test test = TestOpenUtil.readFrom(f, null);
            if (test instanceof TestSuite)
            {
                suite = (TestSuite)test;
                Collection<String> globalDataSources = suite.getGlobalDataSourcesInUse();
                // A null or empty collection means there are no unresolved global data sources;
                // the suite is returned either way.
                if ((globalDataSources != null) && !globalDataSources.isEmpty())
                {
                    showGlobalDataSourcesError(globalDataSources);
                }
            }
        }
        catch (IOException e)
        {
            showErrorMessage(e);
        }
        catch (ClassNotFoundException e)
        {
            showErrorMessage(e);
        }

        return suite;
    }
    
    private void showGlobalDataSourcesError(Collection<String> globalDataSources)
    {
        StringBuilder builder = new StringBuilder();
        for (String dsName : globalDataSources)
        {
            // Names a and b become the text a, newline, b, newline.
            builder.append(dsName + "\n");
        }
        
        showErrorMessage(
            ResourceBundleManager.getString("unresolved.global.data.sources", 
                new Object[]{builder.toString()}));
    }    
    
    protected void deployComponentGui(final SimulatorConfiguration config, 
        final File tstFile)
        throws ComponentArchiveException
    {
        // Deployment runs synchronously first, so the component factory exists before the tree
        // work is scheduled. If it throws, nothing is scheduled.
        deployComponentCmd(config, tstFile);
        
        SwingUtil.invokeSoonest(new Runnable()
            {
                public void run()
                {
                    LoadTestTreeUtil.addConfigToTree(config);
                    
                    // bring up profiles view, select it and force it to process
                    // the sim config's component archive
                    LoadTestProfilesNode profilesNode = (LoadTestProfilesNode) LoadTestTreeUtil.getNode(
                            "Profile");

                    if (profilesNode != null)
                    {
                        // Put profiles in view, selected
                        
                        TreePath path = new TreePath(profilesNode.getPath());
    
                        LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
                        tree.setSelectionPath(path);
                        tree.scrollPathToVisible(path);
    
                        LoadTestProfilesView profilesView = profilesNode.getProfilesView();
                        // Uses the factory that deployComponentCmd just set. When preferences were
                        // missing, the configuration keeps its earlier factory.
                        profilesView.processComponentArchive(
                                config.getComponentFactory().getComponentArchiveLocation(), false);
                    }
                    else
                    {
                        // unexpected
                        Log.firewall("Unexpected value");
                    }
                }
            });

    }
    
    protected void deployComponentCmd(SimulatorConfiguration config, 
        File tstFile)
        throws ComponentArchiveException
    {
        // deploy the archive and set the component factory
        
        WebtoolPreferences webtoolPrefs = WebtoolApp.getWebtoolAppPreferences();
        // Missing application or simulator preferences are only logged. Nothing is deployed and
        // the configuration's component factory is left unchanged.
        if (webtoolPrefs != null)
        {
            SimulatorPreferences simPrefs = webtoolPrefs.getSimulatorPreferences();
            if (simPrefs != null)
            {
                ComponentPreferences compPrefs = simPrefs.getComponentPrefs();
                
                ComponentDescriptor compDescriptor = new ComponentDescriptor();
                // The descriptor names SoatestRunnable so the built-in archive location is found
                // from the application component preferences.
                compDescriptor.setRunnableClassName(SoatestRunnable.class.getName());
                ComponentArchiveLocation caLoc = ComponentUtil.getBuiltInComponentLocation(
                        compPrefs, compDescriptor);
                
                ComponentArchive componentArchive = new ComponentArchive(caLoc);
                ComponentArchiveProcessor archiveProcessor = new ComponentArchiveProcessor();
                // The archive is deployed with the configuration's own component preferences, not
                // the application-wide ones used to locate it.
                ComponentDeployment cd = archiveProcessor.deployArchive(componentArchive, 
                        config.getPreferences().getComponentPrefs());
                
                SoatestRunnableSaveableProperties prototypeProps = new SoatestRunnableSaveableProperties();
                // The factory's prototype properties point at the tst file by absolute path,
                // marked as not relative.
                prototypeProps.setSoatestProjectFilePath(tstFile.getAbsolutePath());
                prototypeProps.setSoatestProjectPathRelative(false);
                ComponentFactory cf = new ComponentFactory(caLoc, cd, config, prototypeProps.getProperties());
                
                config.setComponentFactory(cf);
            }
            else
            {
                // not expected
                Log.firewall("Unexpected value");
            }
        }
        else
        {
            // not expected
            Log.firewall("Unexpected value");
        }        
    }
    
    protected void showWarningMessage(String message)
    {
        AppLogger.showMessage(message, 2);
    }
    
    protected void showErrorMessage(String message)
    {
        AppLogger.showMessage(message, 0);
    }
    
    protected void showErrorMessage(Throwable t)
    {
    	// The exception message is inserted as it is and may be null.
    	String message = ResourceBundleManager.getString("unable.to.open.file", new Object[] { t.getMessage() });
    	AppLogger.showMessage(message, 0);
    }

    /**
     * Returns a collection of file filters associated with this file opener.
     *
     * @return a collection of file filters associated with this file opener. If
     *         the file opener has no file filters the <code>null</code> value
     *         is valid.
     */
    public Vector getFileFilters()
    {
        return null;
    }
}
