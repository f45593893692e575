/*
 * Provides the profiles branch of a load-test tree: a cached profiles view, a menu item that opens
 * the new-profile wizard, and a popup entry that lists dependencies. The view and the wizard both
 * work on the configuration of the nearest load-test configuration node above this node.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.WizardDialog;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ScrollPaneConstants;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.dependencies.DependencyListController;
import webtool.loadtest.wizard.ProfileState;
import webtool.loadtest.wizard.ProfileStateFactory;

public class LoadTestProfilesNode extends SettingsNode implements ControlFactory {
	/**
	 * Null until createControl first runs with a configuration node above this node; after that
	 * the same view is reused.
	 */
	protected LoadTestProfilesView profilesView;
	
	public LoadTestProfilesNode(Class type, String description){
		super(type, description);
	}
	
	public LoadTestProfilesView getProfilesView(){
		return profilesView;
	}
	
	/**
	 * The first call builds the view and later calls redraw it, but every call wraps it in a new
	 * scroll pane. With no configuration node, a label with the "empty" resource text is shown and
	 * Log.firewall is called.
	 */
	public Component createControl() {
		LoadTestConfigNode ltNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		LockableScroll scroll = null;
		if (ltNode != null){
			if (profilesView == null){
				profilesView = new LoadTestProfilesView(ltNode.getConfig());
			}
			else{
				profilesView.redraw();
			}
	    	scroll = new LockableScroll(profilesView);
		} else {
			//TODO : refactoring needed
			scroll = new LockableScroll(new JLabel(ResourceBundleManager.getString("empty")));
			Log.firewall("Unexpected value");
		}
    	scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scroll;
	}
	
    public JPopupMenu getPopupMenu() {
       	// The check-dependencies item is appended, after a separator, to whatever menu the parent
       	// class builds.
       	JPopupMenu popup = super.getPopupMenu();
       	final JMenuItem checkDeps = new JMenuItem(STR_CHECK_DEPS, null);
       	checkDeps.addActionListener(new ActionListener(){
       		public void actionPerformed(ActionEvent e){
       			checkDeps();
       		}
       	});

       	popup.addSeparator();
       	popup.add(checkDeps);
        return popup;
    }
    
	protected JMenuItem getNewMenu() {
		JMenuItem item = null;
		String newStr2 = WebtoolConstants.get("new.compound4", description);
		item = new JMenuItem(newStr2);
		item.addActionListener(createListener());
		item.setEnabled(isLocked() == false);
		return item;
	}	
	
	/**
	 * The configuration node is looked up when the menu is built, not on click. If there is none,
	 * null is returned; Swing ignores a null listener, so the item then does nothing.
	 */
	private ActionListener createListener() {
		final LoadTestConfigNode configNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		ActionListener listener = null;
		if (configNode != null){
			listener = new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					newProfile(configNode);
				}
			};
		}
		return listener;
	}

	public void newProfile(LoadTestConfigNode configNode) {
		if (configNode != null){
			String newStr = WebtoolConstants.get("new.compound3", description);
			SimulatorConfiguration config = configNode.getConfig(); 
			// The factory builds the wizard's state from the configuration, this node and the
			// configuration node. The dialog is titled with the "new.compound3" text and owned by
			// the app console.
			ProfileState profileState = new ProfileStateFactory().createProfileState(config, this, configNode);
			DefaultWizardModel model = new DefaultWizardModel(profileState);
			WizardDialog dialog = new WizardDialog(WebtoolApp.getAppConsole(), newStr,
					model);
		} else {
			Log.firewallUnexpectedValue(configNode);
		}
	}
	
	private static final String STR_CHECK_DEPS = ResourceBundleManager.getString("check.deps");
	
	private void checkDeps(){
		DependencyListController ctrl = new DependencyListController(this);
		ctrl.displayDependenciesList();
	}
	
}
