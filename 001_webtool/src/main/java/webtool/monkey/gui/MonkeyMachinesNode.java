/*
 * Settings tree node that supplies a machines view for site-workout runs and a menu action to
 * verify machine profiles. Its constructor builds a locator whose starters launch the server
 * process in the siteworkout mode, and the locator reports that same mode. createControl builds
 * the MachinesView from this locator on the first call and returns that same view on later calls.
 */
package webtool.monkey.gui;

import com.ellelia.gui.ControlFactory;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterException;
import com.ellelia.starter.StarterFactory;
import com.ellelia.starter.StarterLocator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolConstants;
import webtool.loadtest.MachinesView;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MachineProfile;
import webtool.starter.WebtoolStarter;
import webtool.starter.WebtoolStarterLocator;

public class MonkeyMachinesNode extends SettingsNode
        implements ControlFactory {

    private static final String NL_SITEWORKOUT = "siteworkout";
    protected static final String SITEWORKOUT = "siteworkout";
    protected StarterLocator locator;
    protected MachinesView control;

    public MonkeyMachinesNode(Class type, String description) {
        super(type, description);
        StarterFactory starterFactory = new StarterFactory() {
    
            // Each starter made for a host and port overrides startServerProcess so that it passes
            // the siteworkout mode.
            public Starter createStarter(String host, int port) {
                return new WebtoolStarter(host, port) {
    
                    public void startServerProcess()
                            throws StarterException {
                        startServerProcess("siteworkout");
                    }

                };
            }

        };
        locator = new WebtoolStarterLocator(starterFactory) {
    
            protected String getAppMode() {
                return "siteworkout";
            }

        };
    }
    
    public Component createControl() {
        // The view is created once, on first request, and cached in control.
        if(control == null) {
            control = new MachinesView(locator);
        }
        return control;
    }
    
    public JPopupMenu getPopupMenu() {
        JPopupMenu menu = super.getPopupMenu();
        TreeNode root = getRoot();
        // The verify item is added only when this node's root is a ProjectNode with more than one
        // machine profile.
        if(root instanceof ProjectNode) {
            ProjectNode _root = (ProjectNode)root;
            final Vector machines = _root.getMachineProfiles();
            if(machines.size() > 1) {
                String STR_VERIFY_MACHINES = WebtoolConstants.get("verify.machines");
                JMenuItem verifyItem = new JMenuItem(STR_VERIFY_MACHINES);
                verifyItem.addActionListener(new ActionListener() {
    
                    public void actionPerformed(ActionEvent e) {
                        verifyAllChildren(machines);
                    }

                });
                menu.addSeparator();
                menu.add(verifyItem);
            }
        }
        return menu;
    }
    
    private void verifyAllChildren(Vector machines) {
        MachineProfile profile;
        // verify runs in the loop's update step, after each profile is taken from the iterator, so
        // profiles are verified one after another on the calling thread.
        for(Iterator i = machines.iterator(); i.hasNext(); profile.verify())
            profile = (MachineProfile)i.next();

    }
}
