/*
 * Provides the scenarios branch of a load-test tree. The default scenario, the view and the
 * new-scenario menu item all go through the nearest load-test configuration node above this node.
 * The menu item opens a wizard seeded with factory-built default scenarios and pastes the chosen
 * ones under this node when the wizard finishes.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.ScenarioFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.ScrollPaneConstants;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.ScenariosNode;
import webtool.loadtest.SettingNode;
import webtool.loadtest.sim.view.LoadTestScenariosView;
import webtool.loadtest.wizard.ScenarioState;

public class LoadTestScenariosNode extends ScenariosNode implements ControlFactory {
	public LoadTestScenariosNode(Class type, 
			String description, 
			String meta
	){
		super(type, description, meta);
	}

	/**
	 * Returns null, after calling Log.firewall, when no configuration node is found.
	 */
	public SettingNode getDefaultScenario() {
		SettingNode defaultScenarioNode = null;
		LoadTestConfigNode ltNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		if (ltNode != null){
			defaultScenarioNode = ltNode.getDefaultScenario();
		} else {
			Log.firewall("Unexpected value");
		}
		return defaultScenarioNode;
	}

	/**
	 * Without a configuration node, the setting is dropped and Log.firewall is called.
	 */
	public void setDefaultScenario(SettingNode node) {
		LoadTestConfigNode ltNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		if (ltNode != null){
			ltNode.setDefaultScenario(node);
		} else {
			Log.firewall("Unexpected value");
		}
	}

	/**
	 * A new view is built on every call; without a configuration node, an empty label is shown
	 * instead.
	 */
	public Component createControl() {
		LockableScroll scroll = null;
		LoadTestConfigNode node = LoadTestTreeUtil.getLoadTestConfigNode(this);
		if (node != null){ 
			LoadTestScenariosView currentView = new LoadTestScenariosView(node.getConfig());
			scroll = new LockableScroll(currentView);
		}
		else{
			Log.firewall("Unexpected value");
			scroll = new LockableScroll(new JLabel());
		}
    	scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scroll;
	}
	
	protected JMenuItem getNewMenu() {
		LoadTestConfigNode node = LoadTestTreeUtil.getLoadTestConfigNode(this);
		if (node == null){
			return new JMenuItem();
		}
		// The configuration and both strings are fixed when the menu is built. The "new.compound3"
		// text titles the dialog and the "new.compound4" text labels the item.
		final SimulatorConfiguration config = node.getConfig();
		
		JMenuItem item = null;		
		final String newStr = WebtoolConstants.get("new.compound3", description);
		final String newStr2 = WebtoolConstants.get("new.compound4", description);
		item = new JMenuItem(newStr2);
	    item.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Vector scenarios = new Vector();
				try{
					ScenarioFactory factory = new ScenarioFactory();
					// Default scenarios are sized by the license's maximum agent count, and each
					// one gets the QoS metrics from the simulation options. If a
					// SimulatorConfigurationException is thrown, it is logged and the wizard still
					// opens with whatever scenarios were gathered before the failure.
					scenarios.addAll(factory.createDefaultScenarios(config, config.getLicense().getMaxAgents()));
					Iterator iter = scenarios.iterator();
					while(iter.hasNext()){
						Scenario s = (Scenario)iter.next();
						s.setMetrics(config.getSimOptions().getQOSMetrics());
					}
				} catch (SimulatorConfigurationException sce){
					AppLogger.logException(sce);
				}
				WizardModelState state = new ScenarioState(config, scenarios, null){
					public void finish() {
						Iterator iter = this.getScenarios().iterator();
						while (iter.hasNext()){
							// Each scenario the wizard ends with is cast to ControlFactory and
							// pasted under this node.
							LoadTestScenariosNode.this.paste((ControlFactory)iter.next());
						}
					}	    			
	    		};
	    		WizardDialog dialog = new WizardDialog(WebtoolApp.getAppConsole(), newStr,
	    				new DefaultWizardModel(state));
				}
	    });
	    item.setEnabled(isLocked() == false);
		return item;
	}
	
}
