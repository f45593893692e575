/*
 * Saves environments to files and loads them back. One environment is written as a single env file
 * and several as an envs environment set. On loading, the format is chosen from whether the
 * location name ends in "envs". saveAs and loadEnvironments show the file or location choosers.
 * Configuration errors from either direction are caught and passed as text plus cause to a static,
 * replaceable IEnvironmentErrorHandler.
 */
package webtool.environment.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ExtensionFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentErrorHandler;
import webtool.environment.EnvironmentSet;
import webtool.environment.IEnvironmentErrorHandler;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.file.EnvironmentExceptionConstants;
import webtool.environment.file.EnvironmentFileConstants;
import webtool.environment.file.EnvironmentFileUtil;

public class EnvironmentFileHandler implements EnvironmentFileConstants {

    private static final String ENVIRONMENT_LABEL = WebtoolConstants.get("environment");
    private static final String ENVIRONMENT_SET_LABEL = WebtoolConstants.get("environment.set");
    private static final String ENVIRONMENTS_LABEL = WebtoolConstants.get("environments");
    private static final String LOAD_ENVIRONMENTS_LABEL = WebtoolConstants.get("load.environments");
    private static final ExtensionFileFilter ENVIRONMENT_FILTER = 
        new ExtensionFileFilter(new String[]{"env"}, ENVIRONMENT_LABEL);
    private static final ExtensionFileFilter ENVIRONMENT_SET_FILTER =
        new ExtensionFileFilter(new String[]{"envs"}, ENVIRONMENT_SET_LABEL);
    /**
     * Accepts both single files and sets; used as the only filter when loading.
     */
    protected static final ExtensionFileFilter ALL_ENVIRONMENTS_FILTER = 
        new ExtensionFileFilter(new String[]{"envs", "env"}, ENVIRONMENTS_LABEL);
    /**
     * Shared by all instances; it can be replaced or set to null through setErrorHandler, and null
     * silences error reporting.
     */
    private static IEnvironmentErrorHandler _errorHandler = new EnvironmentErrorHandler();

    /**
     * A null list does nothing. Otherwise the dialog filter follows the list size. An empty list
     * gets a null filter, and writeEnvironments then writes nothing.
     */
    public void saveAs(List<Environment> environments)  {
        try {
            if (environments != null) {
                StickyFileChooser fileChooser = new StickyFileChooser();
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileFilter(getFilter(environments.size()));
                // The file is written only when the user approves and a file is actually selected.
                if (fileChooser.showSaveDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole()) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
                    File f = fileChooser.getSelectedFile();

                    writeEnvironments(f, environments);
                }
            }
        } catch (EnvironmentConfigurationException e) {
            showErrorMessage(e, false, null);
            
        }
    }

    /**
     * Throws instead of reporting, so callers such as saveAs decide how to show failures. More
     * than one environment makes an EnvironmentSet file with "envs" added through
     * addMissingExtension, exactly one makes a single file with "env", and an empty or null list
     * writes nothing.
     */
    public void writeEnvironments(File f, List<Environment> environments) throws EnvironmentConfigurationException {
        if (environments != null) {
            if (environments.size() > 1) {
                f = FileUtil.addMissingExtension(f, "envs");
                EnvironmentSet set = new EnvironmentSet(environments);
                set.writeFile(f);
            } else if (environments.size() == 1) {
                f = FileUtil.addMissingExtension(f, "env");
                EnvironmentFileUtil.writeFile(environments.get(0), f);
            }
        }
    }

    /**
     * Lets the user pick several locations and gathers every environment found. The first failing
     * location stops the loop, so environments read before it are still returned. The error is
     * reported with a null branch, so no source goes into the message.
     */
    public Collection<Environment> loadEnvironments() {
        Collection<Environment> environments = new ArrayList<Environment>();
        try {
            BaseLocationChooser chooser = new BaseLocationChooser(LOAD_ENVIRONMENTS_LABEL,
                                             new String[] {"environments"},
                                             null, 
                                             5);
            chooser.addChoosableFileFilter(ALL_ENVIRONMENTS_FILTER);
            chooser.setFileFilter(ALL_ENVIRONMENTS_FILTER);
            
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(true);
            Vector locations = chooser.getSelectedLocations();
            Iterator it = locations.iterator();
            while (it.hasNext()) {
                BaseLocation location = (BaseLocation)it.next();
                environments.addAll(getEnvironments(location));
            }
        } catch (EnvironmentConfigurationException e) {
            showErrorMessage(e, true, null);
        }
        return environments;
    }

    /**
     * Same loop over given locations without a chooser; the branch only supplies the source
     * location named in a loading error message.
     */
    public Vector<Environment> loadEnvironments(Vector<BaseLocation> locations, Branch branch) {
        Vector<Environment> environments = new Vector<Environment>();
        try {
            Iterator<BaseLocation> it = locations.iterator();
            while (it.hasNext()) {
                BaseLocation location = (BaseLocation)it.next();
                environments.addAll(getEnvironments(location));
            }
        } catch (EnvironmentConfigurationException e) {
            showErrorMessage(e, true, branch);
        }
        return environments;
    }
    
    public static void setErrorHandler(IEnvironmentErrorHandler handler) {
        _errorHandler = handler;
    }
    
    public static IEnvironmentErrorHandler getErrorHandler() {
        return _errorHandler;
    }
    
    /**
     * Reports the wrapped cause when there is one, else the exception itself. The message is the
     * saving text, or for loads the loading text, which includes the branch's base location when
     * one is found, followed by the cause's message.
     */
    private void showErrorMessage(EnvironmentConfigurationException e, boolean isLoading, Branch branch) {
        Throwable cause = e;
        if (e.getCause() != null) {
            cause = e.getCause();
        }
        String source = null;
        BaseLocation location = BranchUtil.getBaseLocation(branch);
        if (location != null) {
            source = location.toString();
        }
        
        String errorString = EnvironmentExceptionConstants
            .get("there.was.an.error.saving");
        if (isLoading) {
            if (source != null) {
                errorString = EnvironmentExceptionConstants
                    .get("there.was.an.error.loading2", new Object[] { source });
            }
            else {
                errorString = EnvironmentExceptionConstants
                    .get("there.was.an.error.loading"); 
            }
        }
        if (_errorHandler != null) {
            _errorHandler.addError(errorString + cause.getMessage(), cause);
        }
    }
    
    /**
     * A null location or one without a name yields an empty list. Example: "prod.envs" opens as a
     * set and returns all its environments, while "prod.env" returns a list of one.
     */
    public List<Environment> getEnvironments(BaseLocation location) throws EnvironmentConfigurationException {
        List<Environment> environments = new ArrayList<Environment>();
        if (location != null && location.getName() != null) {
            if (isEnvironmentSet(location)) {
                environments.addAll(EnvironmentSet.open(location).getEnvironments());
            } else {
                environments.add(EnvironmentFileUtil.readEnvironment(location));
            }
        }
        return environments;
    }

    private boolean isEnvironmentSet(BaseLocation location) {
        // Only the ending is checked, with no dot, so any name ending in "envs" is read as a set.
        return location.getName().endsWith("envs");
    }

    /**
     * Returns the set filter for more than one environment, the single filter for one, and null
     * for zero or a negative size.
     */
    private ExtensionFileFilter getFilter(int size) {
        ExtensionFileFilter filter = null;
        if (size > 1) { 
            filter = ENVIRONMENT_SET_FILTER;
        } else if (size == 1) {
            filter = ENVIRONMENT_FILTER;
        }
        return filter;
    }
}
