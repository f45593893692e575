/*
 * Tree node for the load test's machine settings, which launches, checks and adds load-generating
 * hosts. The constructor builds a starter locator whose starters launch a server process in ELT or
 * loadtester mode, chosen by WebtoolApp.isELT(). createControl builds a MachinesView on that
 * locator once and then returns the same view. The popup menu offers a bulk host check when the
 * root config has more than one active instance. The "new" item opens a wizard whose finish step
 * passes each chosen InstanceInfo through addMachine, which binds the instance to the config node
 * before pasting it into the tree.
 */
package webtool.loadtest;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterFactory;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.view.HostProgressView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.HostCheckAction;
import webtool.loadtest.sim.view.tree.LoadTestConfigNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.loadtest.wizard.MachineState;
import webtool.starter.WebtoolStarter;
import webtool.starter.WebtoolStarterLocator;

/**
 * MachinesNode extends SettingsNode.
 * 
 */
public class MachinesNode extends SettingsNode implements ControlFactory {
    // strings for popup menu.
    private static final String STR_VERIFY_MACHINES = WebtoolConstants.get("verify.machines");
    private static final String STR_VERIFYING_MACHINES = WebtoolConstants.get("verifying.machines");
    
    /**
     * Mode name used when WebtoolApp.isELT() is false, both for the started process and for the
     * locator's getAppMode.
     */
    private static final String NL_LOADTESTER = "loadtester7";
    protected static final String LOADTESTER = NL_LOADTESTER;
    
    /**
     * Mode name used when WebtoolApp.isELT() is true.
     */
    private static final String NL_ELT = "elt8";
    protected static final String ELT = NL_ELT;
    
    protected StarterLocator locator;
    protected MachinesView control;
    
    public MachinesNode(final Class type, final String description) {
        super(type, description);
        // Each starter checks WebtoolApp.isELT() when startServerProcess runs, not when it is
        // created, so it uses the mode in effect at launch time.
        final StarterFactory starterFactory = new StarterFactory() {
            public Starter createStarter(final String host, final int port) {
                return new WebtoolStarter(host, port) {
                    public void startServerProcess() throws StarterException {
                        if (WebtoolApp.isELT()) {
                            startServerProcess(ELT);
                        } else {
                            startServerProcess(LOADTESTER);
                        }
                    }
                };
            }
        };
        
        // getAppMode repeats the same ELT test on every call, so the locator and its starters
        // report the same mode.
        this.locator = new WebtoolStarterLocator(starterFactory) {
            protected String getAppMode() {
                String mode = LOADTESTER;
                if (WebtoolApp.isELT()) {
                    mode = ELT;
                }
                return mode;
            }
        };
    }
    
    public JPopupMenu getPopupMenu() {
        JPopupMenu popup = super.getPopupMenu();
        // The verify item is added only when the tree root is a LoadTestConfigNode; otherwise the
        // superclass menu is returned unchanged.
        if (getRoot() instanceof LoadTestConfigNode) {
            final LoadTestConfigNode configNode = (LoadTestConfigNode) getRoot();
            final SimulatorConfiguration config = configNode.getConfig();
            final Vector instances = config.getActiveInstances();
            // With zero or one active instance no verify item is added.
            if (instances.size() > 1) { // verify all
                popup.addSeparator();
                final JMenuItem verifyItem = new JMenuItem(STR_VERIFY_MACHINES);
                verifyItem.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        HostProgressView progressView = new HostProgressView();
                        // Two progress steps per host: 3 active instances give a range of 0 to 6.
                        progressView.init(0, instances.size() * 2);
                        HostCheckAction action = new HostCheckAction(null, 
                                progressView,
                                STR_VERIFYING_MACHINES,
                                config.getVersion(),
                                instances);
                        // The check runs against the console's content pane as its parent
                        // component.
                        action.start(WebtoolApp.getWebtoolApp().getConsole().getContentPane());
                    }
                });
                popup.add(verifyItem);
            }
        }
        return popup;
    }
    
    protected JMenuItem getNewMenu() {
        final LoadTestConfigNode node = LoadTestTreeUtil.getLoadTestConfigNode(this);
        // Outside a load test config subtree an empty item with no listener is returned, so
        // callers still get a non-null menu item.
        if (node == null) {
            return new JMenuItem();
        }
        
        final SimulatorConfiguration config = node.getConfig();
        // newStr becomes the wizard dialog title and newStr2 the menu label; both are built from
        // this node's description.
        final String newStr = WebtoolConstants.get("new.compound3", description);
        final String newStr2 = WebtoolConstants.get("new.compound4", description);
        JMenuItem item = new JMenuItem(newStr2);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // finish runs when the wizard completes and adds every instance the wizard
                // collected, one at a time, through addMachine.
                MachineState state = new MachineState(config) {
                    public void finish() {
                        Iterator iter = getInstances().iterator();
                        while(iter.hasNext()) {
                            MachinesNode.this.addMachine(node, (InstanceInfo)iter.next());
                        }
                    }
                };
                DefaultWizardModel model = new DefaultWizardModel(state);
                new WizardDialog(WebtoolApp.getAppConsole(), newStr, model);
            }
            });
        // A locked node shows the item disabled, so the wizard cannot be opened.
        item.setEnabled(!isLocked());
        return item;
    }
    
    public void addMachine(final LoadTestConfigNode node, final InstanceInfo ii) {
        // A null node or instance is logged and ignored, leaving the tree unchanged.
        if (node == null || ii == null) {
            Log.firewallUnexpectedValue(null);
            return;
        }
        // The configuration and observer are set before paste, so the instance is tied to the
        // config node by the time it enters the tree.
        ii.setConfiguration(node.getConfig());
        ii.addObserver(node);
        paste(ii);
    }

    /**
     * @see com.ellelia.gui.ControlFactory#createControl()
     */
    public Component createControl() {
        // Built lazily, so every call after the first returns the same view bound to this node's
        // locator.
        if (control == null) {
            control = new MachinesView(locator);
        }
        return control;
    }
}
