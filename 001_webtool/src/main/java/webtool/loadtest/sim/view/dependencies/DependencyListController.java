/*
 * Shows the external dependency descriptions of the load test configuration that owns the given
 * profiles node. displayDependenciesList finds the config node, logging an error and stopping if
 * there is none. It then either builds a one-page wizard whose page is a DependencyListView, or
 * shows an information message when there are no dependencies. getDependencyStrings is read twice:
 * once here to pick the dialog, and again by the view to fill its list.
 */
package webtool.loadtest.sim.view.dependencies;

import com.ellelia.app.App;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.loadtest.sim.view.tree.LoadTestConfigNode;
import webtool.loadtest.sim.view.tree.LoadTestProfilesNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

public class DependencyListController {
	private String STR_TITLE = ResourceBundleManager.getString("check.dependencies"); //$NON-NLS-1$
    private String STR_NO_DEPENDENCIES = ResourceBundleManager.getString("no.dependencies"); //$NON-NLS-1$
    private LoadTestProfilesNode node;
	
	public DependencyListController(LoadTestProfilesNode node) {
		this.node = node;
	}
	
	public void displayDependenciesList() {
    	LoadTestConfigNode cNode = LoadTestTreeUtil.getLoadTestConfigNode(node);
    	if (cNode == null) {
    		String NL_ERROR = "Could not get config node."; //$NON-NLS-1$
    	     Log.general().error(NL_ERROR);
    	     return;
    	}
    	displayDialog();
    }
    
    private void displayDialog() {
        // The list is built here only to check its size. An empty result, whether from a missing
        // config node or a missing prototype, gives the message box rather than an empty wizard.
        if (getDependencyStrings().size() > 0) {
            new WizardDialog(App.getAppConsole(), STR_TITLE, createWizardModel(), createContainerFactory());    
        }
        else {
            JOptionPane.showMessageDialog(App.getAppConsole(), 
            		STR_NO_DEPENDENCIES, STR_TITLE, JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private WizardModel createWizardModel() {
        return new DefaultWizardModel(new DependencyListState() ) {
            // Finishing applies nothing, because the page only displays information.
            public void finish() {
                // ignore
            }
            
            public int getPreferredWidth() {
                return 442;
            }
    
            public int getPreferredHeight() {
                return 441;
            }
        };
    }
    
    private WizardContainerFactory createContainerFactory() {
        return new WizardContainerFactory() {
            // The state argument is ignored. The model holds a single DependencyListState, so each
            // container is a new view over this controller.
            public WizardContainer createContainer(WizardModelState state) {
                return new DependencyListView( DependencyListController.this );
            }
        };
    }
    
    /**
     * Returns a new list on every call. It stays empty when no config node is found or the
     * configuration has no prototype; otherwise it holds all of the prototype's dependency
     * descriptions, in the order that collection iterates them.
     */
    public List<String> getDependencyStrings() {                
        List<String> deps = new Vector<String>();
        LoadTestConfigNode cNode = LoadTestTreeUtil.getLoadTestConfigNode(node);
        if (cNode != null) {
    		SimulatorConfiguration sc = cNode.getConfig();
	        SimRunnable sr = sc.getPrototype();
	        if (sr != null) {
	            deps.addAll(sr.getDependencyDescriptions());
	        }
    	}
        return deps ;
    }
}
