/*
 * Shows and extends the monitors branch of a load-test tree. createControl wraps a monitors view
 * for the nearest load-test configuration node in a scroll pane. The menu item from getNewMenu
 * builds a wizard model with getNewMonitorWizardModel when clicked and opens it with
 * showNewMonitorWizardDialog. When that wizard finishes, its state attaches category child nodes
 * under this node and creates monitor instances in them for each chosen built-in or deployed
 * monitor.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModelState;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.jboss.JMXJBossConfig;
import com.ellelia.monitor.jmx.jvm.JMXJvmRemoteConfig;
import com.ellelia.monitor.jmx.tomcat.JMXTomcatConfig;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicConfig;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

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
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.MonitorsNode;
import webtool.loadtest.sim.view.LoadTestMonitorsView;
import webtool.loadtest.wizard.MonitorState;
import webtool.monkey.gui.ProjectNode;

public class LoadTestMonitorsNode extends MonitorsNode implements ControlFactory {
	
	public LoadTestMonitorsNode(Class type, String description){
		super(type, description);
	}

	/**
	 * Builds a new view on every call. When no load-test configuration node is found above this
	 * node, it shows a label with the "empty" resource string and calls Log.firewall, so the
	 * caller still receives a scroll pane.
	 */
	public Component createControl() {
		LoadTestConfigNode ltNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		Component currentView = null;
		if (ltNode != null){
			currentView = new LoadTestMonitorsView(ltNode.getConfig());
		} else {
			currentView = new JLabel(ResourceBundleManager.getString("empty"));
			Log.firewall("Unexpected value");
		}
    	LockableScroll scroll = new LockableScroll(currentView);
    	scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scroll;
	}
	/**
	 * The returned model's state is a MonitorState over the given configuration, and its finish
	 * adds the selected monitors; nothing is added until the wizard finishes.
	 */
	public DefaultWizardModel getNewMonitorWizardModel(final SimulatorConfiguration config){
		WizardModelState s = new MonitorState(config, null) {
			public void finish() {
				//add monitors according to categories
				Iterator iter = this.getBuiltInMonitors().iterator(); 
				while(iter.hasNext()){
					Object monitorName = iter.next();
					
					if (windows().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(winPerfmonsNode))
							LoadTestMonitorsNode.this.add(winPerfmonsNode);
						winPerfmonsNode.newInstance();
					}
					else if (websphere().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(jmxWebSphereNode))
							LoadTestMonitorsNode.this.add(jmxWebSphereNode);
						// JMX categories get a one-element argument vector holding a freshly
						// constructed agent config of the matching server type.
						Vector<JMXAgentConfig> args = new Vector();
						args.add(new JMXWebSphereConfig());
						jmxWebSphereNode.newInstance(args);
					}
					else if (weblogic().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(jmxWebLogicNode))
							LoadTestMonitorsNode.this.add(jmxWebLogicNode);
						Vector<JMXAgentConfig> args = new Vector();
						args.add(new JMXWebLogicConfig());
						jmxWebLogicNode.newInstance(args);
					}
					else if (jboss().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(jmxJBossNode))
							LoadTestMonitorsNode.this.add(jmxJBossNode);
						Vector<JMXAgentConfig> args = new Vector();
						args.add(new JMXJBossConfig());
						jmxJBossNode.newInstance(args);
					}
					else if (tomcat().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(jmxTomcatNode))
							LoadTestMonitorsNode.this.add(jmxTomcatNode);
						Vector<JMXAgentConfig> args = new Vector();
						args.add(new JMXTomcatConfig());
						jmxTomcatNode.newInstance(args);
					}
					else if (remoteJvm().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(jmxRemoteJvmNode))
							LoadTestMonitorsNode.this.add(jmxRemoteJvmNode);
						Vector<JMXAgentConfig> args = new Vector();
						args.add(new JMXJvmRemoteConfig());
						jmxRemoteJvmNode.newInstance(args);
					}
					else if (rstat().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(rstatAgentsNode))
							LoadTestMonitorsNode.this.add(rstatAgentsNode);
						rstatAgentsNode.newInstance();
					}
					else if (snmp().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(snmpAgentsNode))
							LoadTestMonitorsNode.this.add(snmpAgentsNode);
						snmpAgentsNode.newInstance();
					} else if (custom().equals(monitorName)){
						if (! LoadTestMonitorsNode.this.isNodeInTree(customMonitorsNode))
							LoadTestMonitorsNode.this.add(customMonitorsNode);
						customMonitorsNode.newInstance();
					}
				}
				
				// Deployed monitors are resolved against the archives of the configuration node
				// found above this node at finish time, not against the configuration handed to
				// the wizard. Without such a node, none is added and the null is passed to
				// Log.firewallUnexpectedValue.
				LoadTestConfigNode ltConfigNode = LoadTestTreeUtil.getLoadTestConfigNode(LoadTestMonitorsNode.this);
				if (ltConfigNode != null){
					iter = this.getDeployedMonitors().iterator();
					SimulatorConfiguration config = ltConfigNode.getConfig();
					while (iter.hasNext()){
						Object monitorName = iter.next();
						
						// Every archive whose name equals the selected name yields its own
						// instance, so two archives with the same name give two instances. A name
						// with no archive adds nothing.
						Iterator i = config.getMonitorDeploymentProcessor().getMonitorArchives().iterator();
						while (i.hasNext()){
							MonitorArchive march = (MonitorArchive)i.next();
							if (march.getName().equals(monitorName)){
								if (!LoadTestMonitorsNode.this.isNodeInTree(deployedMonitorsNode))
									LoadTestMonitorsNode.this.add(deployedMonitorsNode);
								Vector args = new Vector();
								args.add(march);
								deployedMonitorsNode.newInstance(args);
							}
						}
					}
				}
				else{
					Log.firewallUnexpectedValue(ltConfigNode);
				}				
			}
			
		};
		DefaultWizardModel model = new DefaultWizardModel(s);
		return model;
	}
	
	public void showNewMonitorWizardDialog(DefaultWizardModel model){
		// The dialog title is the "new.compound3" text formatted with this node's description, and
		// the console from WebtoolApp is its owner.
		String newStr = WebtoolConstants.get("new.compound3", description);
		WizardDialog dialog = new WizardDialog(WebtoolApp.getAppConsole(), newStr,
				model);
	}
	
	/**
	 * Builds the menu item that opens the new monitor wizard.
	 */
	protected JMenuItem getNewMenu(){
		// The node found here is replaced below. A ProjectNode supplies its own config node, and
		// any other load-test node is cast to one. A null load-test node casts to null, which
		// yields an empty menu item.
		LoadTestConfigNode node = LoadTestTreeUtil.getLoadTestConfigNode(this);
		LoadTestNode ltNode = getLoadTestNode();
		if(ltNode instanceof ProjectNode) {
			node = ((ProjectNode)ltNode).getLoadTestConfigNode();
		}
		else {
			node = (LoadTestConfigNode) ltNode;
		}
		if (node == null){
			return new JMenuItem();
		}
		// The configuration is captured when the menu is built, so a wizard opened by a later
		// click works on that object.
		final SimulatorConfiguration config = node.getConfig();
		JMenuItem item = null;		
		String newStr2 = WebtoolConstants.get("new.compound4", description);
		item = new JMenuItem(newStr2);
		item.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DefaultWizardModel model = getNewMonitorWizardModel(config);
				showNewMonitorWizardDialog(model);
			}
			
		});
		
		item.setEnabled(isLocked() == false);
		return item;
	}
}
