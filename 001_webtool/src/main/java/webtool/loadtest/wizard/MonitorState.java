/*
 * Wizard step for choosing performance monitors, whose view is built from this state and reads its
 * labels and archive list. The chosen built-in monitor labels and deployed archive names are held
 * in two vectors replaced through the setters. execute turns each chosen entry into a Monitor and
 * adds it to the configuration's monitor container. finish runs execute and then finishes the
 * wizard model. The next step is the model's QoS state, but only when the model is an
 * LTWizardModel.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.monitor.deployable.MonitorArchiveException;
import com.ellelia.monitor.deployable.MonitorDeploymentProcessor;
import com.ellelia.monitor.jmx.JMXMonitor;
import com.ellelia.monitor.jmx.jboss.JMXJBossConfig;
import com.ellelia.monitor.jmx.jvm.JMXJvmRemoteConfig;
import com.ellelia.monitor.jmx.tomcat.JMXTomcatConfig;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicConfig;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.rstat.RstatAgentCreator;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentCreator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.wizard.view.MonitorStateView;

public class MonitorState extends WizardModelState {

	private static final String STR_PERFORMANCE_MONITORS = ResourceBundleManager
			.getString("performance.monitors");

	private static final String STR_DESCRIPTION = ResourceBundleManager
			.getString("monitor.wizard.description");

	private static final String STR_WINDOWS = ResourceBundleManager
			.getString("windows");

	private static final String STR_WEB_LOGIC = ResourceBundleManager
			.getString("weblogic");

	private static final String STR_WEB_SPHERE = ResourceBundleManager
			.getString("websphere");

	private static final String STR_JBOSS = ResourceBundleManager
			.getString("jboss");

	private static final String STR_TOMCAT = ResourceBundleManager
		.getString("tomcat");

	private static final String STR_REMOTE_JVM = ResourceBundleManager
			.getString("remote.jvm");

	private static final String STR_RSTAT = ResourceBundleManager
			.getString("rstat");

	private static final String STR_SNMP = ResourceBundleManager
			.getString("snmp");

	private static final String STR_CUSTOM = ResourceBundleManager
			.getString("custom");
	
	private static final String STR_NEW_HOST = ResourceBundleManager
		.getString("new.host");
	
	private static final String STR_NEW_MONITOR = ResourceBundleManager
		.getString("new.monitor");

	private static final String NL_PUBLIC = "public";
	
	private static final String NL_MONITOR_ICON = "NewLTMonitor"; //$NON-NLS-1$

	private SimulatorConfiguration config;

	/**
	 * Holds labels that execute compares with the localized strings from windows(), weblogic() and
	 * the other label methods, so entries must equal those strings exactly; any other entry is
	 * skipped.
	 */
	private Vector<String> builtInMonitors;

	/**
	 * Holds archive names that execute matches against MonitorArchive.getName(); it starts empty,
	 * so no deployed monitor is created unless the setter supplies names.
	 */
	private Vector<String> deployedMonitors;

	public MonitorState(SimulatorConfiguration config, LTWizardModel model) {
		this.config = config;
		this.setWizardModel(model);

		builtInMonitors = new Vector<String>();
		deployedMonitors = new Vector<String>();
		
		setIconName(NL_MONITOR_ICON);
	}

	public boolean canFinish() {
		return true;
	}

	public WizardContainer createContainer(WizardContainerFactory containerFactory) {
		return new MonitorStateView(this);
	}

	public String getName() {
		return STR_PERFORMANCE_MONITORS;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * Returns null when the model is not an LTWizardModel, which agrees with hasNext returning
	 * false in that case.
	 */
	public WizardModelState getNext() {
		WizardModelState state = null;
		WizardModel model = getWizardModel();
		if (model instanceof LTWizardModel) {
            state = ((LTWizardModel)model).getQosState();
		}
		return state;
	}

	public boolean hasNext() {
		return getWizardModel() instanceof LTWizardModel;
	}

	public String windows() {
		return STR_WINDOWS;
	}

	public String websphere() {
		return STR_WEB_SPHERE;
	}

	public String weblogic() {
		return STR_WEB_LOGIC;
	}

	public String jboss() {
		return STR_JBOSS;
	}
	
	public String tomcat() {
		return STR_TOMCAT;
	}

	public String remoteJvm() {
		return STR_REMOTE_JVM;
	}

	public String rstat() {
		return STR_RSTAT;
	}

	public String snmp() {
		return STR_SNMP;
	}

	public String custom() {
		return STR_CUSTOM;
	}
	
	/**
	 * Gives the view the same archive vector that execute walks, so the offered names and the
	 * names matched later come from one source.
	 */
	public Vector getDeployedMonitorTypes() {
		MonitorDeploymentProcessor monitorDeployment = config.getMonitorDeploymentProcessor();
		return monitorDeployment.getMonitorArchives();
	}

	public Vector getBuiltInMonitors() {
		return builtInMonitors;
	}

	/**
	 * The caller's vector is stored as is, not copied, so later changes to it are seen by execute.
	 */
	public void setBuiltInMonitors(Vector builtInMonitors) {
		this.builtInMonitors = builtInMonitors;
	}

	public Vector getDeployedMonitors() {
		return deployedMonitors;
	}

	public void setDeployedMonitors(Vector deployedMonitors) {
		this.deployedMonitors = deployedMonitors;
	}

	public void execute() {
		super.execute();

		Monitor monitor;

		// Create built in monitors
		Iterator iter = builtInMonitors.iterator();
		// Each entry is tested against the labels in a fixed order and the first match wins; an
		// entry matching nothing leaves m null and adds nothing.
		while (iter.hasNext()) {
			Object name = iter.next();

			Monitor m = null;
			if (windows().equals(name)) {
			    // New monitors get placeholder host or monitor labels, which the user is expected
			    // to edit later.
			    m = new PdhPerfMon(STR_NEW_HOST);
			} else if (weblogic().equals(name)) {
			    m = new JMXMonitor(new JMXWebLogicConfig());
			} else if (websphere().equals(name)) {
			    m = new JMXMonitor(new JMXWebSphereConfig());
			} else if (jboss().equals(name)) {
			    m = new JMXMonitor(new JMXJBossConfig());
			} else if (tomcat().equals(name)) {
			    m = new JMXMonitor(new JMXTomcatConfig());
			} else if (remoteJvm().equals(name)) {
			    m = new JMXMonitor(new JMXJvmRemoteConfig());
			} else if (rstat().equals(name)) {
				RstatAgentCreator creator = RstatAgentCreator.getInstance();
				// If the rstat agent cannot be created, the exception is logged, m stays null and
				// this entry adds nothing.
				try {
					m = creator.createAgent();
					m.setHost(STR_NEW_HOST);
				} catch (MonitorException e) {
					AppLogger.logException(e);
				}
			} else if (snmp().equals(name)) {
				SNMPAgent snmpAgent = null;
				try {
					SNMPAgentCreator snmpCreator = SNMPAgentCreator.getInstance();
					snmpAgent = snmpCreator.createAgent();
					snmpAgent.setHost(STR_NEW_HOST);
					// SNMP agents start with the community string "public".
					snmpAgent.setCommunity(NL_PUBLIC);
					m = snmpAgent;
				} catch (MonitorException e) {
	                // A failure here only logs the message, and the entry is skipped like the
	                // rstat case.
	                AppLogger.firewall(e.getMessage());
				}
			} else if (custom().equals(name)) {
				m = new CustomMonitor(STR_NEW_MONITOR);
			} 
			if (m != null) {
				config.getMonitorContainer().addMonitor(m);
			}
		}

		// Create user deployed monitors
		MonitorDeploymentProcessor monitorDeployment = config.getMonitorDeploymentProcessor();
		MonitorArchive march;
		monitor = null;
		// Walks every archive and keeps only those whose name is listed; a listed name with no
		// archive creates nothing, while two archives with the same listed name each create a
		// wrapper.
		for (Iterator i = monitorDeployment.getMonitorArchives().iterator(); i
		.hasNext();) {
			march = (MonitorArchive) i.next();
			if (!deployedMonitors.contains(march.getName())) {
				continue;
			}
			try {
				monitor = new DeployableMonitorWrapper(march);
				config.getMonitorContainer().addMonitor(monitor);
			}
			catch(MonitorArchiveException me) {
				AppLogger.logException(me);
			}
		}
	}

	public void finish() {
		// Each execute call adds a new set of monitors with no check for ones already in the
		// container, so running it twice duplicates them.
		execute();
		if (this.getWizardModel() != null) {
			getWizardModel().finish();
		}
	}

	public String getHelpContextId() {
		return null;
	}
}
