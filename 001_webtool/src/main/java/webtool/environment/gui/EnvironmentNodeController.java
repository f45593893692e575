/*
 * Controls the environment nodes of a configuration tree. Context-menu actions arrive by index: 0
 * adds an environment, 1 removes the selected ones, 2 makes the selection active. Index 0 also
 * offers "import" and "reference" sub-actions. Each change goes both to the
 * EnvironmentConfiguration and to the ApplyableConfigurationPanel view, so setView must be called
 * before any action. Deletes, drag-and-drop imports and cleanups call
 * ensureOneEnvironmentIsActive, which activates the first remaining environment whenever none is
 * active.
 */
package webtool.environment.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.gui.datatransfer.DefaultTreeTransferHandler;
import com.ellelia.swing.NamedActionListener;
import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentReference;

public class EnvironmentNodeController extends NodeController {
    private static final String ADD_LABEL = WebtoolConstants.get("add4");
    private static final String REMOVE_LABEL = WebtoolConstants.get("remove3");
    private static final String SET_LABEL = WebtoolConstants.get("set");
    private static final String NEW_ENVIRONMENT_LABEL = 
        WebtoolConstants.get("new.environment");
    
    private static final String ENVIRONMENT_REFERENCE_LABEL = 
        WebtoolConstants.get("environment.reference");

    private static final String IMPORT_LABEL = WebtoolConstants.get("import2");
    private static final String REFERENCE_LABEL = WebtoolConstants.get("reference2");
    
    private EnvironmentConfiguration config;
    private ApplyableConfigurationPanel view;

    public EnvironmentNodeController(EnvironmentConfiguration config) {
        // The order of these labels gives the indices that actionPerformed switches on.
        actionLabels.add(ADD_LABEL);
        actionLabels.add(REMOVE_LABEL);
        actionLabels.add(SET_LABEL);
        this.config = config;
    }

    public void actionPerformed(int index, ActionEvent e) {
        switch (index) {
        case 0:
            newNode();
            break;
        case 1:
            deleteNodes();
            break;
        case 2:
            setActive();
            break;
        default:
            // Unknown indices are only logged.
            AppLogger.firewall("Unknown action index: " + index);
        }
    }

    public Dimension getInsets() {
        return new Dimension(5,5);
    }

    public void setView(ApplyableConfigurationPanel view) {
        this.view = view;
    }

    public TransferHandler getTransferHandler() {
        // No transfer handler is returned without a configuration, because the handler's
        // constructor reads config.getEnvironments().
        return config == null ? null : new EnvironmentTransferHandler();
    }

    private void newNode() {
        add(new Environment(NEW_ENVIRONMENT_LABEL, config));
    }

    /**
     * EnvironmentReference is passed to add(Environment), so its name is also made unique and it
     * is selected in the view.
     */
    public void newReference() {
        add(new EnvironmentReference(ENVIRONMENT_REFERENCE_LABEL));
    }
    
    public void deleteNodes() {
        Vector selections = view.getSelections();
        // The dialog is skipped when the selection is empty or holds only referenced environments;
        // in those cases the loop below removes nothing. Choosing Cancel aborts the whole delete.
        if (!selections.isEmpty() && !selectionOnlyHasReferences()) {            
            if (JOptionPane.showConfirmDialog(App.getAppConsole(), 
                                              WebtoolConstants.get("removing.an.environment"),
                                              WebtoolConstants.get("remove.environment"),
                                              JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }
        }

        Iterator it = selections.iterator();
        while (it.hasNext()) {            
            Object selection = it.next();
            if (selection instanceof Environment) {
                Environment environment = (Environment)selection;
                // Referenced environments are skipped without notice, and non-Environment
                // selections are ignored.
                if (!environment.isReferenced()) {
                    config.remove(environment);
                    view.remove(environment);
                    // At least one environment must be active at all times
                    ensureOneEnvironmentIsActive();
                }
            }
        }
    }

    private void ensureOneEnvironmentIsActive() {
        // Only acts when no environment is active. It then activates the first environment in the
        // configuration's iteration order, or does nothing if none are left.
        if (!config.hasActiveEnvironment()) {
            Iterator it = config.getEnvironments().iterator();
            if (it.hasNext()) {
                Environment environment = (Environment)it.next();
                config.setActiveEnvironment(environment);
            }
        }
    }

    private void add(Environment environment) {
        // The name is made unique against the configuration before the environment is added, then
        // the new node is selected in the view.
        environment.setName(config.getUniqueName(environment.getName()));
        config.add(environment);
        view.add(environment);
        view.select(environment);
    }

    public void selectEnvironment(Environment environment) {
        view.select(environment);
    }

    public EnvironmentConfiguration getEnvConfiguration() {
        return this.config;
    }

    public void importNodes() {
        EnvironmentFileHandler fileHandler = new EnvironmentFileHandler();
        // Each loaded environment goes through add(Environment) on its own, so every one gets a
        // unique name.
        add(fileHandler.loadEnvironments());
    }

    public void saveNodes() {
        EnvironmentFileHandler fileHandler = new EnvironmentFileHandler();
        Vector configs = view.getSelections();
        Vector environments = new Vector();
        // Only Environment selections are saved; other selected nodes are dropped.
        for (int i = 0;i < configs.size();i++) {
            Object o = configs.elementAt(i);
            if (o instanceof Environment) {
                environments.add(o);
            }
        }
        fileHandler.saveAs(environments);
    }
    
    private void add(Collection<Environment> environments) {
        for (Environment environment : environments) {
            add(environment);
        }
    }
    
    public void setActive() {
        Vector selections = view.getSelections();
        Iterator it = selections.iterator();
        while (it.hasNext()) {            
            Object o = it.next();
            // Every selected Environment is passed to setActiveEnvironment in turn, and the view
            // is repainted afterwards.
            if (o instanceof Environment) {
                config.setActiveEnvironment((Environment)o);
            }
        }
        view.repaint();
    }

    public Vector getCompoundActions(int i) {
        // Only action 0 (add) has sub-actions; every other index returns null.
        Vector ret = null;
        switch (i) {
        case 0:
            ret = new Vector();
            ret.add(new NamedActionListener(IMPORT_LABEL, new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            importNodes();
                        }
                    })); 
            ret.add(new NamedActionListener(REFERENCE_LABEL, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            newReference();
                        }
                    }));
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Transfer handler for the environments of the configuration.
     **/
    private class EnvironmentTransferHandler extends DefaultTreeTransferHandler {
        public EnvironmentTransferHandler() {
            // The handler works on the configuration's own environment collection.
            super(new EnvironmentTransferFactory(), config.getEnvironments());
        }

        /**
         * After dropping/importing the given data, all names must remain unique.
         * Also only one Environment may be active at a time.
         * @param importData environments that were dropped/imported.
         */
        protected void finishImport(Vector importData) {
            Iterator it = importData.iterator();
            while (it.hasNext()) {
                Environment targetEnv = (Environment)it.next();
                // A null paths value is treated as an import rather than a move within the tree.
                if (paths == null) {
                    //Import
                    Iterator it2 = data.iterator(); //Check for duplicate names
                    while (it2.hasNext()) {
                        Environment existingEnv = (Environment)it2.next();
                        // If an imported environment has the same name as a different environment,
                        // it is deactivated and renamed. If it is active and the names differ, the
                        // other environment is deactivated. The result depends on order. Example:
                        // importing an active "Dev" into [Prod, Dev] first deactivates Prod, then
                        // renames and deactivates the import, leaving none active, so the call
                        // below activates the first environment.
                        if (targetEnv.getName().equals(existingEnv.getName()) && 
                            targetEnv != existingEnv) {
                            targetEnv.setActive(false);
                            targetEnv.setName(config.getUniqueName(targetEnv.getName()));
                            view.refreshTree();
                        } else if (targetEnv.isActive() && targetEnv != existingEnv) {
                            existingEnv.setActive(false);
                        }
                    }
                    ensureOneEnvironmentIsActive();
                }
            }
        }
        
        /**
         * After moving/deleting the data, ensure one environment is active
         */
        protected void finishCleanup() {
            // Moves and deletes can remove the active environment, so one is picked again.
            ensureOneEnvironmentIsActive();
        }
    }
    
    /**
     * Returns true only if every selection is a referenced Environment, and also for an empty
     * selection. Example: one referenced and one unreferenced environment give false, so
     * deleteNodes asks for confirmation.
     */
    private boolean selectionOnlyHasReferences() {
        boolean ret = true;
        Vector selections = view.getSelections();
        Iterator it = selections.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            ret &= obj instanceof Environment && ((Environment) obj).isReferenced();
        }
        return ret;
    }

}
