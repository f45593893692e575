/*
 * Keeps one simulator configuration in step with a Swing tree branch of machines, profiles,
 * scenarios, monitors and reports. When the node is not in a project, the constructor passes each
 * settings child to populate, which fills it from the configuration. New objects come from create,
 * which dispatches on a Class and an argument vector; addSetting and removeSetting then write them
 * into or out of the configuration. This node observes every profile, scenario, instance and
 * monitor it wires up, and update re-sorts or repaints the tree when they change. Context-menu
 * builders add enable/disable, run and verify actions, each turned off while the node is locked,
 * and the related master test links profile names and closing to a test tree panel.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.app.App;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Shapes;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.monitor.deployable.MonitorArchiveException;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXMonitor;
import com.ellelia.monitor.jmx.jboss.JMXJBossConfig;
import com.ellelia.monitor.jmx.jvm.JMXJvmRemoteConfig;
import com.ellelia.monitor.jmx.tomcat.JMXTomcatConfig;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicConfig;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.monitor.rstat.RstatAgentCreator;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentCreator;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.simulator.MonitorContainer.MonitorType;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.ScenarioFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.composite.OutputComposite;
import com.ellelia.simulator.view.AgentGroupView;
import com.ellelia.simulator.view.InstanceInfoView;
import com.ellelia.simulator.view.ScenarioView;
import com.ellelia.starter.view.HostProgressView;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.MachinesNode;
import webtool.loadtest.MonitorsNode;
import webtool.loadtest.MonitorsTypeNode;
import webtool.loadtest.NamedObjectVisitor;
import webtool.loadtest.ProfilesNode;
import webtool.loadtest.ReportCompositeNode;
import webtool.loadtest.ScenariosNode;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.HostCheckAction;
import webtool.loadtest.sim.MonitorCheckAction;
import webtool.loadtest.sim.qos.QOS;
import webtool.loadtest.sim.report.LoadTestReport;
import webtool.loadtest.sim.report.ReportComposite;
import webtool.loadtest.tool.AbstractLoadTestTool;
import webtool.loadtest.tool.SimulatorBasedLoadTestTool;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.TestTreePanel;
import webtool.test.TestTreePanelUsableProvider;

/**
 * A node that stores a configuration for starting simulator server
 * and running scenarios.
 */
public class LoadTestConfigNode extends LoadTestNode implements Observer
{
	/**
	 * Localised labels, read once through WebtoolConstants when the class loads; they serve as
	 * menu text, as default name candidates for new objects and as the closeable name when no test
	 * panel is linked.
	 */
	private static final String STR_TEST_SUITE =
		WebtoolConstants.get( "test.suite" );

	private static final String STR_RUN_SCENARIO =
		WebtoolConstants.get( "run.scenario" );

    private static final String STR_VERIFY = 
        WebtoolConstants.get( "verify" );
        
    private static final String STR_CHECKING_REMOTE_MACHINE =
        WebtoolConstants.get( "checking.remote.machine" );

	private static final String STR_NEW_USER = 
		WebtoolConstants.get( "new.user" );

	private static final String STR_NEW_MACHINE =
		WebtoolConstants.get( "new.machine");
		
	private static final String STR_NEW_HOST =
		WebtoolConstants.get( "new.host" );

	private static final String STR_NEW_SCENARIO =
		WebtoolConstants.get( "new.scenario" );

    private static final String STR_LOAD_TEST_CONFIGURATION =
    	WebtoolConstants.get( "loadtest.configuration" );
    
	private static final String STR_NEW_MONITOR =
			WebtoolConstants.get("new.monitor");

	private static final String STR_ENABLE =
			WebtoolConstants.get("enable");

	private static final String STR_DISABLE =
			WebtoolConstants.get("disable");
	
	/**
	 * Class name looked up in the application plug-in manager; when no plug-in of this name is
	 * found, populate leaves the monitor branch empty.
	 */
	private static final String NL_WEBTOOL_SOAP_SOAPPLUG_IN ="webtool.soap.SOAPPlugIn";
	/**
	 * Prefix for the firewall message that create logs when asked for a type it has no branch for.
	 */
	private static final String NL_UNEXPECTED_TYPE ="Unexpected type: ";
	private static final String NL_PUBLIC = "public";
	
	/** Determines whether this node resides within a project file or not. */
	boolean inProject;
	
    /** The scenarios settings node. */
    ScenariosNode scenarioNode;
    
    /** Plug In for this configuration. */
    protected LoadtestPlugIn ltPlugIn = LoadtestPlugIn.getPlugIn();

	/**
	 * Constructs a configuration node based with the given configuration
	 * and indicates whether this configuration is in project
	 */
	public LoadTestConfigNode( LoadTestTree tree,
		SimulatorConfiguration config, boolean inProject )
	{
		super( tree, config );
		this.inProject = inProject;
	
		// Outside a project each settings child is filled straight from the configuration; inside
		// a project the children are left as the superclass built them.
		if ( !inProject )
		{
			for ( int i = 0; i < getChildCount(); i++ )
			{
				// Every direct child is cast to SettingsNode, so this loop requires that the
				// superclass adds only settings nodes under this node.
				SettingsNode node = (SettingsNode) getChildAt( i );
				populate( node );
			}
		}
	}

	public SimulatorConfiguration getConfig()
	{
		// The user object is the configuration handed to the superclass constructor, so this cast
		// holds as long as userObject is not replaced.
		return (SimulatorConfiguration) userObject;
	}

	public void populate( SettingsNode node )
	{
		// Dispatch is on the exact description string; only Machine, Profile, Scenario, Monitor
		// and Report are handled, and any other description leaves the node unchanged.
		if ( node.getDescription().equals( "Machine" ) )
		{
			Enumeration enabledInstances = getConfig().getInstances();
           	Enumeration disabledInstances = getConfig().getDisabledInstances();
            // Enabled instances go in first and disabled ones after; addAllInstancesToNode sorts
            // after each batch, so the final sort places both kinds in one order.
            addAllInstancesToNode( node, enabledInstances );
            addAllInstancesToNode( node, disabledInstances );
        }
		else if ( node.getDescription().equals( "Profile" ) )
		{
            Enumeration profiles = getConfig().getProfiles().elements();
			
			while ( profiles.hasMoreElements() )
			{
                AgentGroup ag = (AgentGroup) profiles.nextElement();
                // Each profile is bound to this configuration and observed, so a later change to
                // it reaches update, which re-sorts this settings node.
                ag.setConfiguration( getConfig() );
                ag.addObserver( this );
				node.add( new SettingNode( ag ) );
			}

			// Sorting runs once, after every profile has been added.
			node.sort();
		}
		else if ( node.getDescription().equals( "Scenario" ) )
		{
            // Kept so the run-scenario menu action can find the SettingNode that wraps a given
            // scenario; it is set only in this branch.
            scenarioNode = (ScenariosNode) node;
			Enumeration scenarios = getConfig().getScenarios().elements();
			
			while ( scenarios.hasMoreElements() )
			{
				Scenario scenario = (Scenario) scenarios.nextElement();
				scenario.setConfiguration( getConfig() );
				scenario.addObserver( this );
                SettingNode scenarioNode = new SettingNode( scenario );
                // prepareSetting hangs a QOS child under each scenario node before the node joins
                // the tree.
                prepareSetting( scenarioNode );
				node.add( scenarioNode );
			}

			node.sort();
		}
		else if (node.getDescription().equals("Monitor")) 
		{
			// Monitors are only listed when the SOAP plug-in is present
			if(App.getAppPlugInManager().findPlugIn(NL_WEBTOOL_SOAP_SOAPPLUG_IN) == null)
				return;
			
			// Every monitor type below goes through the same steps: observe the monitor, wrap it
			// in a SettingNode, add it to its type node, give it the container's name provider for
			// that type, and attach the type node to moNode only when it holds at least one child,
			// so empty types stay hidden.
			MonitorsNode moNode = (MonitorsNode) node;
 		    MonitorContainer mc = this.getConfig().getMonitorContainer();
			MonitorsTypeNode snmpNode = moNode.getSNMPNode();    
 		    for(Iterator iter =
 		    	mc.getMonitors(MonitorContainer.MonitorType.SNMP);
 		    	iter.hasNext();) 
	   		{
	   			SNMPAgent agent = (SNMPAgent)iter.next();
	   			agent.addObserver(this);
	    		SettingNode agentNode =
	    			new SettingNode(agent);
	    		snmpNode.add(agentNode);
                // The name provider is per monitor type, so names are checked only against
                // monitors of the same kind.
                agent.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.SNMP ) );
	   		}
			
	   		if (snmpNode.getChildCount() > 0) 
	   		{
				// The type node joins the monitors node only after its children are in, and it is
				// sorted once at the end.
				moNode.add(snmpNode);
				snmpNode.sort();
			}
			
	   		MonitorsTypeNode pmNode = moNode.getPerfmonsNode();
	   		for (Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.PERFMON);
				iter.hasNext();)
   			{
				PdhPerfMon pm = (PdhPerfMon)iter.next();
				pm.addObserver(this);
	    		pmNode.add(new SettingNode(pm));
                pm.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.PERFMON ) );
	   		}
				
	   		if (pmNode.getChildCount() > 0) 
	   		{    	
	   			moNode.add(pmNode);
	   			pmNode.sort();
	   		}
				
		    MonitorsTypeNode jmxWebLogicNode = moNode.getWebLogicNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.WEBLOGIC);
				iter.hasNext();) 
   			{
				// These server-type monitors come back as plain Monitor and are cast to
				// ControlFactory for the SettingNode; a monitor of this type that is not a
				// ControlFactory would raise a ClassCastException here.
				Monitor m = (Monitor)iter.next();
				m.addObserver(this);
    			jmxWebLogicNode.add(new SettingNode((ControlFactory)m));
    			m.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.WEBLOGIC ) );
	   		}
			
	   		if (jmxWebLogicNode.getChildCount() > 0) 
	   		{	    	
				moNode.add(jmxWebLogicNode);
				jmxWebLogicNode.sort();
			}
				
	   		MonitorsTypeNode jmxWebSphereNode = moNode.getWebSphereNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.WEBSPHERE);
				iter.hasNext();) 
 		    {
				Monitor m = (Monitor) iter.next();
				m.addObserver(this);
	    		jmxWebSphereNode.add(new SettingNode((ControlFactory)m));
                m.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.WEBSPHERE ) );
 		    }
			
	   		if (jmxWebSphereNode.getChildCount() > 0) 
	   		{
				moNode.add(jmxWebSphereNode);
				jmxWebSphereNode.sort();
			}

 		    MonitorsTypeNode jmxJBossNode = moNode.getJBossTypeNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.JBOSS);
				iter.hasNext();) 
			{
				Monitor m = (Monitor) iter.next();
				m.addObserver(this);
				jmxJBossNode.add(new SettingNode((ControlFactory)m));
                m.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.JBOSS ) );
			}
		
			if (jmxJBossNode.getChildCount() > 0) 
			{
			    moNode.add(jmxJBossNode);
			    jmxJBossNode.sort();
			}
			
 		    MonitorsTypeNode jmxTomcatNode = moNode.getTomcatTypeNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.TOMCAT);
				iter.hasNext();) 
			{
				Monitor m = (Monitor) iter.next();
				m.addObserver(this);
				jmxTomcatNode.add(new SettingNode((ControlFactory)m));
                m.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.TOMCAT ) );
			}
				
			if (jmxTomcatNode.getChildCount() > 0) 
			{
			    moNode.add(jmxTomcatNode);
			    jmxTomcatNode.sort();
			}
				
			MonitorsTypeNode jmxJvmRemoteNode = moNode.getRemoteJvmTypeNode();
			for(Iterator iter =
				mc.getMonitors(MonitorContainer.MonitorType.JVMREMOTE);
			    iter.hasNext();) 
			{
				Monitor m = (Monitor) iter.next();
				m.addObserver(this);
				jmxJvmRemoteNode.add(new SettingNode((ControlFactory)m));
                m.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.JVMREMOTE ) );
			}
		
			if (jmxJvmRemoteNode.getChildCount() > 0) 
			{
			    moNode.add(jmxJvmRemoteNode);
			    jmxJvmRemoteNode.sort();
			}

	   		MonitorsTypeNode rsNode = moNode.getRstatNode();
	   		for (Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.RSTAT);
				iter.hasNext();) 
   			{
	   			RstatAgent agent = (RstatAgent) iter.next();
	   			agent.addObserver(this);
	    		SettingNode agentNode =
	    			new SettingNode(agent);
	    		rsNode.add(agentNode);
                agent.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.RSTAT ) );
	   		}
			
	   		if (rsNode.getChildCount() > 0) 
	   		{
				moNode.add(rsNode);
				rsNode.sort();
			}

		    MonitorsTypeNode custNode = moNode.getCustomNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.CUSTOM);
				iter.hasNext();) 
			{
				CustomMonitor monitor = (CustomMonitor) iter.next();
				monitor.addObserver(this);
				custNode.add(new SettingNode(monitor));
                monitor.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.CUSTOM ) );
			}
			
			if (custNode.getChildCount() > 0) 
			{
			    moNode.add(custNode);
			    custNode.sort();
			}

		    MonitorsTypeNode deployedNode = moNode.getDeployedNode();
			for(Iterator iter =
			    mc.getMonitors(MonitorContainer.MonitorType.DEPLOYABLE);
				iter.hasNext();) 
			{
				DeployableMonitorWrapper monitor = (DeployableMonitorWrapper) iter.next();
				monitor.addObserver(this);
				deployedNode.add(new SettingNode(monitor));
                monitor.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.DEPLOYABLE ) );
			}
			
			if (deployedNode.getChildCount() > 0) 
			{
			    moNode.add(deployedNode);
			    deployedNode.sort();
			}
		}
        else if ( node.getDescription().equals( "Report" ) )
        {
            // The description match means this node is expected to be a LoadTestReportsNode; a
            // different class with the same description would fail this cast.
            LoadTestReportsNode reportsNode = (LoadTestReportsNode) node;
            Iterator iter = getConfig().getComposites();
            while ( iter.hasNext() )
            {
                ReportComposite composite = (ReportComposite) iter.next();
                // For each composite a fresh tree node is added and then linked both ways with the
                // composite and with the reports node; reload runs last, once all links are in
                // place.
                ReportCompositeNode compositeNode = new ReportCompositeNode();
                node.add( compositeNode );
                compositeNode.setComposite( composite );
                composite.setCompositeNode( compositeNode );  
                composite.setReportsNode( reportsNode );
                compositeNode.reload();
            }
        }
	}

	/**
	 * Picks a builder by exact Class identity (==), so a subclass of a listed type falls through
	 * to the firewall branch. It returns null for an unknown type, for any builder that returns
	 * null, or when a SimulatorConfigurationException is caught and shown to the user; in this
	 * file only createScenario declares that exception.
	 */
	public Object create( Class type, Vector args )
	{
		try
		{
			if ( type == AgentGroup.class )
			{
				return createAgentGroup();
			}
            else if ( type == InstanceInfo.class )
            {
                return createInstance( args );
            }
            else if ( type == Scenario.class )
            {
                return createScenario( args );
            }
            else if (type == SNMPAgent .class)
            {
            	return createSNMPAgent(args);
            }
            else if ( type == PdhPerfMon.class )
            {
            	return createPerfMon(args);
            }
		     
   			else if (type == JMXAgent.class) 
   			{
   				// The JMXAgent class key is served by createJMXAgent, which builds a JMXMonitor
   				// from a JMXAgentConfig argument.
   				return createJMXAgent(args);
			}
   			else if (type == RstatAgent.class) 
   			{
   				return createRstatAgent(args);
   			}
			else if (type == CustomMonitor.class)
			{
				return createCustomMonitor(args);
			}
			else if (type == DeployableMonitorWrapper.class) 
			{
				return createDeployableMonitor(args);
			}
			else
			{
				AppLogger.firewall(NL_UNEXPECTED_TYPE + Util.debugString( type ) );
			}
		}
		catch ( SimulatorConfigurationException e )
		{
			AppLogger.showMessage( Util.getMessage( e ),
				JOptionPane.ERROR_MESSAGE );
		}

		return null;
	}

	/**
	 * Hands a newly built object to the configuration. For profiles and scenarios the order is:
	 * make the name unique, bind the object to this configuration and observe it, then call
	 * attemptAdd, so the configuration only ever sees the final name. Configuration errors are
	 * shown to the user in a dialog and are not rethrown.
	 */
	public void addSetting(Object obj)
	{
		try
		{
			if ( obj instanceof AgentGroup )
			{
                AgentGroup ag = (AgentGroup) obj;
                UniqueNameProvider unp = getConfig().getProfileNameProvider();
                String nameCandidate = ag.getName();
                // The unique-name provider receives the object itself along with the candidate,
                // and the result replaces the profile's name before any test suite is told about
                // it.
                String name = unp.getUniqueName( nameCandidate, ag );
                ag.setName( name );
                
                // Binding and observing happen only for a profile that belongs to another
                // configuration or to none; one already bound here is left as it is.
                if ( ag.getConfiguration() != getConfig() )
                {
                    ag.setConfiguration( getConfig() );
                    ag.addObserver( this );
                }
                
                // The creator's prototype decides below whether the master test is linked to this
                // profile.
                SimRunnable prototype =
                   	   ag.getAgentCreator().getPrototype();
                // Register the profile name with the master test suite
                // and the test suites it contains.
                
                NamedObjectVisitor suiteVisitor =
                	new NamedObjectVisitor( )
                	{
                 		// Adds the profile name to every TestSuite the visitor reaches; other
                 		// named objects are skipped.
                 		public void visitNamedObject(NamedObject namedObject) {
                        	if (namedObject instanceof TestSuite) 
                        	{
                        		((TestSuite)namedObject).addProfileName(ag.getName());
                        	}
                   		}
                	};
                	
                Test masterTest = 
               		getRelatedTest();
                
                // The master suite gets the name directly, and the visitor then walks it so that
                // nested suites get it too; when the related test is not a TestSuite, no suite is
                // told.
                if (masterTest instanceof TestSuite) 
                {
                	((TestSuite)masterTest).addProfileName(ag.getName());
                	suiteVisitor.visit((TestSuite)masterTest);
               	}
                
                if ( prototype instanceof LoadTestRunnable ) {
                    LoadTestRunnable lt = (LoadTestRunnable) prototype;
                    // The prototype is linked to the master test even when getRelatedTest returned
                    // null.
                    lt.setMasterTest( masterTest );
                }
                
                // This is the step that can throw SimulatorConfigurationException; by then the
                // profile is already renamed and observed.
                getConfig().attemptAddProfile( ag );
			}
            else if ( obj instanceof InstanceInfo )
            {
                // Instances are added as they are, without renaming; createInstance has already
                // given the default machine a unique name.
                getConfig().attemptAddInstance( (InstanceInfo) obj );
            }
            else if ( obj instanceof Scenario )
            {
                Scenario scen = (Scenario) obj;
                UniqueNameProvider unp = getConfig().getScenarioNameProvider();
                String nameCandidate = scen.getName();
                String name = unp.getUniqueName( nameCandidate, scen );
                scen.setName( name );
                
                if ( scen.getConfiguration() != getConfig() )
                {
                    scen.setConfiguration( getConfig() );
                    scen.addObserver( this );
                }
                
                getConfig().attemptAddScenario( (Scenario) obj );
            }
			else if (obj instanceof Monitor) {
				Monitor mon = (Monitor)obj;
				MonitorContainer mc = this.getConfig().getMonitorContainer();
				// Monitors go into the monitor container with no name-uniquing step here, then get
				// the same per-type name provider that populate gives them.
				mc.addMonitor(mon);
				mon.addObserver(this);
				// Each monitor gets the name provider of its own type, as in populate. JMX agents
				// are split by their agent config class.
				if (obj instanceof SNMPAgent) {
				    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.SNMP ) );
				} else if (obj instanceof PdhPerfMon) {
				    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.PERFMON ) );
				} else if (obj instanceof JMXAgent) {
				    JMXAgent jmxAgent = (JMXAgent)obj;
                   	// JMX monitors are sorted into types by the class of their agent config; a JMX
                   	// agent whose config matches none of these five classes is added and observed
                   	// but gets no name provider.
                   	JMXAgentConfig agentConfig = jmxAgent.getAgentWrapper().getAgentConfig();
                   	if (agentConfig instanceof JMXWebLogicConfig) {
                   	    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.WEBLOGIC ) );
                   	} else if (agentConfig instanceof JMXWebSphereConfig) {
                   	    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.WEBSPHERE ) );
                   	} else if (agentConfig instanceof JMXJBossConfig) {
                   	    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.JBOSS ) );
                   	} else if (agentConfig instanceof JMXTomcatConfig) {
                   	    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.TOMCAT ) );
                   	} else if (agentConfig instanceof JMXJvmRemoteConfig) {
                   	    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.JVMREMOTE ) );
                   	}
				} else if (obj instanceof RstatAgent) {
				    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.RSTAT ) );
				} else if (obj instanceof CustomMonitor) {
				    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.CUSTOM ) );
				} else if (obj instanceof DeployableMonitorWrapper) {
				    mon.setNamedObjectProvider( mc.getMonitorNameProvider( MonitorType.DEPLOYABLE ) );
				}
			}
            else if ( obj instanceof OutputComposite )
            {
                getConfig().addComposite( (OutputComposite) obj );
            }
			else
			{
                // An unsupported object raises IllegalArgumentException; the catch below handles
                // only SimulatorConfigurationException, so this reaches the caller.
                throw new IllegalArgumentException( Util.debugString( obj ) );
			}
		}
		catch ( SimulatorConfigurationException e )
		{
            AppLogger.showMessage( Util.getMessage( e ),
				JOptionPane.ERROR_MESSAGE );
        }
	}
    
	/**
	 * Mirrors addSetting: the object is removed from the configuration and then no longer
	 * observed. If the removal throws, the deleteObserver call after it is skipped and the error
	 * is shown. Composites are removed without any observer step, since addSetting never observes
	 * them.
	 */
	public void removeSetting(Object obj)
	{
		try
		{
			if ( obj instanceof AgentGroup )
			{
				getConfig().attemptRemoveProfile( (AgentGroup) obj );
                ((AgentGroup)obj).deleteObserver(this);                 
			}
            else if ( obj instanceof InstanceInfo )
            {
                getConfig().attemptRemoveInstance( (InstanceInfo) obj );
                ((InstanceInfo)obj).deleteObserver(this);
            }
            else if ( obj instanceof Scenario )
            {
                getConfig().attemptRemoveScenario( (Scenario) obj );
                ((Scenario)obj).deleteObserver(this);
            }
			else if (obj instanceof Monitor) {
				Monitor mon = (Monitor)obj;
			
				getConfig().getMonitorContainer().removeMonitor(mon);
				mon.deleteObserver(this);
			}
            else if ( obj instanceof OutputComposite )
            {
                getConfig().removeComposite( (OutputComposite) obj );
            }
			else
			{
                throw new IllegalArgumentException( Util.debugString( obj ) );
			}
		}
		catch ( SimulatorConfigurationException e )
		{
            AppLogger.showMessage( Util.getMessage( e ),
				JOptionPane.ERROR_MESSAGE );
        }
	}

	/**
	 * Builds the settings container for a type. The scenarios node gets the test-suite label only
	 * inside a project, and the profiles node class depends on inProject; any type not listed is
	 * left to the superclass.
	 */
	public SettingsNode createSettingsNode( Class type, String name )
	{
		if ( type == Scenario.class )
		{
			return new LoadTestScenariosNode( type, name,
				inProject ? STR_TEST_SUITE : null );
		}
		else if ( type == AgentGroup.class )
		{
            SettingsNode profilesNode;   
			if ( inProject )
			{
				profilesNode =
                	new ProfilesNode( type, name, STR_TEST_SUITE );
			}
			else
            {
                profilesNode =
                 	new LoadTestProfilesNode( type, name );
            }

            return profilesNode;
		}
        else if ( type == InstanceInfo.class )
        {
            return new MachinesNode( type, name );
        }
        else if (type == Monitor.class)
        {
            return new LoadTestMonitorsNode(type, name);
        }
        else if ( type == LoadTestReport.class )
        {
            return new LoadTestReportsNode( type, name );
        }
		else
		{
			return super.createSettingsNode( type, name );
		}
	}
    
    /**
     * Maps the description strings used in populate back to their Class, so the two methods must
     * agree on these five strings. An unknown string is logged through the firewall and gives
     * null.
     */
    public Class getTypeClass( String type )
    {
        if ( type.equals( "Profile" ) )
        {
            return AgentGroup.class;
        }    
        else if ( type.equals( "Machine" ) )
        {
            return InstanceInfo.class;
        }
        else if ( type.equals( "Scenario" ) )
        {
            return Scenario.class;
        }
        else if (type.equals( "Monitor" ))
        {
            return Monitor.class;
        }
        else if ( type.equals( "Report" ) )
        {
            return LoadTestReport.class;
        }
        else
        {
            AppLogger.firewall( type );
            return null;
        }
    }

	public void delete()
	{
		// The tab is hidden before the related test drops its load test configuration; with no
		// related test, hiding the tab is all that happens.
		unconditionallyClose();
        
		Test test = getRelatedTest();
		
		if ( test != null )
		{
			test.deleteLoadTestConfig();
		}
	}

	/**
	 * Only profiles, scenarios, instances and monitors get extra items; any other object leaves
	 * the menu unchanged.
	 */
	public void addMenuItems(JPopupMenu menu, Object obj)
	{
        if ( obj instanceof AgentGroup )
        {
            addAgentGroupMenuItems( menu, (AgentGroup) obj );
        }
        else if ( obj instanceof Scenario )
        {
            addScenarioMenuItems( menu, (Scenario) obj );
        }
        else if ( obj instanceof InstanceInfo )
        {
            addInstanceInfoMenuItems( menu, (InstanceInfo) obj );
        }
        else if (obj instanceof Monitor)
        {
        	addMonitorMenuItems(menu, (Monitor)obj);
        }
	}

	private void addAgentGroupMenuItems(JPopupMenu menu, final AgentGroup agentGroup)
	{
	    menu.addSeparator();
		// Only the action that flips the current state is offered, and that state is read when the
		// menu is built, not when the item is clicked.
		if ( agentGroup.isDisabled() )
		{
			JMenuItem enable = new JMenuItem( STR_ENABLE );
			enable.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					agentGroup.setDisabled( false );
				}
			} );

			// While the node is locked the item is shown but cannot be chosen; the same rule holds
			// for every item built in this class.
			enable.setEnabled( !isLocked() );
			menu.add( enable );
		}
		else
		{
			JMenuItem disable = new JMenuItem( STR_DISABLE );
			disable.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					agentGroup.setDisabled( true );
				}
			} );
			disable.setEnabled( !isLocked() );
			menu.add( disable );
		}
	}

	private void addScenarioMenuItems(JPopupMenu menu, final Scenario scenario)
	{
        menu.addSeparator();

        JMenuItem item = new JMenuItem( STR_RUN_SCENARIO );
        item.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The clicked scenario is matched to its tree node by identity and becomes the
                // default before the run. This relies on scenarioNode having been set by
                // populate's Scenario branch.
                for ( int i = 0; i < scenarioNode.getChildCount(); i++ )
                {
                	SettingNode s = (SettingNode) scenarioNode.getChildAt( i );
                	if ( s.getUserObject() == scenario ) {
                	    setDefaultScenario( s );
                	    break;
                	}
                }

                // The run goes to a separate thread, so the Swing event thread is not held while
                // BatchExecutor.apply works through the scenario.
                Thread worker = new Thread( new Runnable()
				{
					public void run()
					{
						AbstractLoadTestTool ltTool = new SimulatorBasedLoadTestTool();
	
						try
						{
							BatchExecutor.apply(ltTool, scenario);
						}
						catch ( InterruptedException e )
						{
							// An interrupted run is only logged, and the worker thread then ends.
							AppLogger.logException( e );
						}
					}
				});

				worker.start();
            }
        });
        item.setEnabled( !isLocked() );
        menu.add( item );
	}

    public void verifyInstance(InstanceInfo ii) {
        // Searches every instance in the configuration, enabled or not, for one whose info equals
        // ii. Each match starts its own HostCheckAction over a one-element vector, with a progress
        // view whose range is 0 to 2.
        Enumeration enumr = getConfig().getAllInstances().elements();
        while (enumr.hasMoreElements()) {
            Instance instance = (Instance) enumr.nextElement();
            if (instance.getInfo().equals(ii)) {
                Vector instToCheck = new Vector();
                instToCheck.add(instance);
                HostProgressView progressView = new HostProgressView();
                progressView.init( 0, 2 );
                HostCheckAction
                    action = new HostCheckAction
                                (null,
                                progressView,
                                STR_CHECKING_REMOTE_MACHINE,
                                getConfig().getVersion(),
                                instToCheck);
                action.start(WebtoolApp.getWebtoolApp().getConsole().getContentPane());
            }
        }        
    }

    private void addInstanceInfoMenuItems(JPopupMenu menu, final InstanceInfo ii) {
        // The master instance gets no items at all: it cannot be verified, enabled or disabled
        // from this menu.
        if (!ii.isMasterInstance()) {

            // verify option for machines other than the master instance
            menu.addSeparator();
            JMenuItem verifyItem = new JMenuItem( STR_VERIFY );
            verifyItem.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                	verifyInstance(ii);
                }
            } );

            verifyItem.setEnabled( !isLocked() );
            menu.add( verifyItem );
            if ( ii.isEnabled() ) {
                JMenuItem disableItem = new JMenuItem( STR_DISABLE );
                disableItem.setEnabled( !isLocked() );
                disableItem.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {   
                        // The configuration enables or disables the instance; the tree is updated
                        // through the observer path, not here.
                        getConfig().attemptDisableInstance( ii );
                    }
                } );
                disableItem.setEnabled( !isLocked() );
                menu.add( disableItem );
            }
            else {

                // enable the machine
                JMenuItem enableItem = new JMenuItem( STR_ENABLE );
                enableItem.setEnabled( !isLocked() );
                enableItem.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {   
                        getConfig().attemptEnableInstance( ii );
                    }
                } );
                enableItem.setEnabled( !isLocked() );
                menu.add( enableItem );
            }
        }
    }
    
    private void addMonitorMenuItems(JPopupMenu menu, final Monitor monitor)
	{
        menu.addSeparator();
        
        JMenuItem item = new JMenuItem(STR_VERIFY);
    	// Verifies just this one monitor; the action title is built from the monitor's toString
    	// value.
    	item.addActionListener(
        	new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
            	{
               	    Vector monitors = new Vector();
                    monitors.add(monitor);
				    HostProgressView progressView = new HostProgressView();
                    progressView.init( 0, 2 );
            		MonitorCheckAction action =
	                    new MonitorCheckAction(
	                        null,
	                        progressView,
							WebtoolConstants.get( "verifying.compound", monitor.toString() ),
							monitors
    	            	);
            		action.start(WebtoolApp.
                    	getWebtoolApp().getConsole().getContentPane());
		    }
    	});
        item.setEnabled(!isLocked());
        menu.add(item);
	}

	/**
	 * Tells whether editor component c shows the object held by a tree node. The user object and
	 * the view's object must be the same instance, and the view class must fit the object type.
	 * Monitors and any other objects always give false.
	 */
	public boolean matches( JComponent c, ControlFactory factory )
	{
        if ( factory instanceof DefaultMutableTreeNode )
        {
            Object o = ((DefaultMutableTreeNode) factory).getUserObject();
            if ( o instanceof AgentGroup )
            {
                if ( c instanceof AgentGroupView )
                {
                    if ( o == ((AgentGroupView) c).getAgentGroup() ) return true;
                }
            }
            else if ( o instanceof InstanceInfo )
            {
                if ( c instanceof InstanceInfoView )
                {
                    if ( o == ((InstanceInfoView) c).getInstanceInfo() ) return true;
                }
            }
            else if ( o instanceof Scenario )
            {
                if ( c instanceof ScenarioView )
                {
                    if ( o == ((ScenarioView) c).getScenario() ) return true;
                }
            }
        }
        
        return false;
	}
    
    public boolean isDeletable( ControlFactory factory ) {
       
        // The master instance can never be deleted; every other setting can.
        if ( factory instanceof InstanceInfo ) {
            return !((InstanceInfo) factory).isMasterInstance();
        }
       
        return true;
    }

    protected Test getRelatedTest()
    {
        // The master test is reached through the configuration's prototype; when that prototype is
        // not a LoadTestRunnable there is no related test and null is returned.
        SimRunnable prototype = getConfig().getPrototype();
        return ( prototype instanceof LoadTestRunnable )
        	? ( (LoadTestRunnable)prototype ).getMasterTest() : null;
    }

    /**
     * Builds a profile under the default label, makes its name unique through the profile name
     * provider, binds it to this configuration and observes it. It does not add the profile to the
     * configuration; that happens in addSetting.
     */
    protected AgentGroup createAgentGroup()
    {
    	String nameCandidate = STR_NEW_USER;
       	AgentGroup ag = AgentGroupFactory.createNamedProfile(
        	nameCandidate, getConfig() );
       	UniqueNameProvider unp = getConfig().getProfileNameProvider();
       	String name = unp.getUniqueName( nameCandidate, ag );
       	ag.setName( name );
       	ag.setConfiguration( getConfig() );
		ag.addObserver( this );
		return ag;
    }

    /**
     * Gathers the user objects shown under every MachinesNode child. The result reflects what the
     * tree holds, which may lag behind the configuration itself.
     */
    protected Vector getInstances() {
    
        Vector instances = new Vector();
        int settingsNodeCount = getChildCount();
        for ( int i = 0; i < settingsNodeCount; i++ ) {
            if ( getChildAt( i ) instanceof MachinesNode ) {
                MachinesNode mNode = (MachinesNode) getChildAt( i );
                for ( int j = 0; j < mNode.getChildCount(); j++ ) {
                    DefaultMutableTreeNode childNode =
                        (DefaultMutableTreeNode) mNode.getChildAt( j );
                    instances.addElement( childNode.getUserObject() );
                }
            }
        }
        return instances;
    }

    /**
     * Two modes depending on args. When there are exactly two elements, a String host and an
     * Integer port, a new instance is built and returned, or null if an equal instance is already
     * in the tree. Exactly two elements of other types, for example a String and a Long, also give
     * null. A null vector or any other size, for example one element, gives a default machine on
     * port 8189 with a unique name that this node observes.
     */
    protected InstanceInfo createInstance( Vector args )
    {
    	if ( args != null
        		&& args.size() == 2 )
		{
			if ( args.elementAt( 0 ) instanceof String
           			&& args.elementAt( 1 ) instanceof Integer )
			{
				String host = (String) args.elementAt( 0 );
				// Auto-unboxing of the Integer checked above; a null element would already have
				// failed that instanceof test.
				int port = (Integer) args.elementAt( 1 );
				InstanceInfo ii = new InstanceInfo( host, port );
				ii.setConfiguration( getConfig() );
	            Vector existingInstances = getInstances();
	            return existingInstances.contains(ii) ? null : ii;
			}
			return null;
		}
      else
	      {
	          String nameCandidate = STR_NEW_MACHINE;
	          InstanceInfo ii = new InstanceInfo( nameCandidate, 8189 );
	          UniqueNameProvider unp = getConfig().getInstanceNameProvider();
	          String name = unp.getUniqueName( nameCandidate, ii );
	          ii.setName( name );
	          ii.setConfiguration( getConfig() );
	          ii.addObserver(this);
	          return ii;
        	}
    }
    
 
    /**
     * args is ignored. If the creator throws a MonitorException, it is logged and null is
     * returned, and create passes that null on.
     */
    protected SNMPAgent createSNMPAgent (Vector args) 
    {
    	SNMPAgentCreator creator = SNMPAgentCreator.getInstance() ;
    	SNMPAgent agent = null;
    	try 
    	{
    		agent = creator.createAgent();
			agent.setHost(STR_NEW_HOST);
		} 
        catch (MonitorException e) 
        {	
			AppLogger.logException(e);
		}
    
        return agent;
    }
    
	protected PdhPerfMon createPerfMon(Vector args) 
	{
        // args is ignored; every new perfmon starts with the placeholder host label.
        return new PdhPerfMon(STR_NEW_HOST);
	}
	
    protected JMXMonitor createJMXAgent(Vector args) 
    {		
    	JMXMonitor monitor = null;
    	 // Accepts only a vector holding exactly one JMXAgentConfig; anything else is logged
    	 // through the firewall and gives null.
    	 if (args != null && args.size() == 1
 				&& args.firstElement() instanceof JMXAgentConfig)
 		{	    	
	    	    	
			JMXAgentConfig agentConfig = (JMXAgentConfig)args.firstElement();
     		monitor = new JMXMonitor(agentConfig);
		
 		}
 		else 
 		{
 			Log.firewall("Unexpected value");
		}

    	return monitor;
    }
    
    protected CustomMonitor createCustomMonitor(Vector args){
		return new CustomMonitor(STR_NEW_MONITOR);
	}

	protected DeployableMonitorWrapper createDeployableMonitor(Vector args) {
		DeployableMonitorWrapper monitorWrapper = null;
		// Any non-null args is used, and its first element is cast to MonitorArchive. An archive
		// that cannot be wrapped is logged as an error and gives null.
		if(args != null){
			MonitorArchive march   = (MonitorArchive) args.elementAt(0);
	        
	        try {
				monitorWrapper = new DeployableMonitorWrapper(march);
			} catch (MonitorArchiveException e) {
				String NL_ERR_PREFIX = "Failed to create monitor: ";
				Log.general().error(NL_ERR_PREFIX+e.getMessage());
			}
	        
		}else {
			Log.firewall("Unexpected value");
		}
 		
		return monitorWrapper;
	}

	/**
	 * Same flow as createSNMPAgent: args is ignored, and a creator failure is logged and gives
	 * null.
	 */
	protected Monitor createRstatAgent(Vector args) {
		RstatAgentCreator creator = RstatAgentCreator.getInstance() ;
    	Monitor agent = null;
    	try 
    	{
    		agent = creator.createAgent();
			agent.setHost(STR_NEW_HOST);
		} 
        catch (MonitorException e) 
        {	
			AppLogger.logException(e);
		}
    
        return agent;
	}

    /**
     * With exactly two args, element 0 supplies the name and element 1 is a Shapes holding points
     * under that name; each point becomes a schedule key, so points (0,1) and (10,5) give keys
     * (0,1) and (10,5). Otherwise the scenario gets the default label and a single key (0.0, 1.0).
     */
    protected Scenario createScenario( Vector args )
    	throws SimulatorConfigurationException
    {
        String scenarioName = null;
     	KeySet agentSchedule = new KeySet();

		if ( args != null
            	&& args.size() == 2 )
        {
            // The name comes from toString, so any object can serve as the first argument.
            scenarioName = args.elementAt( 0 ).toString();
            Shapes shapes = (Shapes) args.elementAt( 1 );
            Enumeration enumr = shapes.getPoints( scenarioName ).elements();

           	while ( enumr.hasMoreElements() )
		    {
		      	GraphPoint pt = (GraphPoint) enumr.nextElement();
		       	agentSchedule.addKey( new Key( pt.x, pt.y ) );
	        }
        }
        else
        {
            scenarioName = STR_NEW_SCENARIO;
            agentSchedule.addKey( new Key( (float) 0.0, (float) 1.0 ) );
        }

        ScenarioFactory factory = new ScenarioFactory();
        Scenario s = null;

        try
        {  
            SimulatorConfiguration config = getConfig(); 
            // The factory builds the scenario under the candidate name first; the unique name is
            // worked out afterwards against the built object and then set on it.
            s = factory.createNamedScenario(
            		scenarioName, config, agentSchedule );
           	UniqueNameProvider nameProvider =
            		config.getScenarioNameProvider();
            scenarioName = nameProvider.getUniqueName( scenarioName, s );
	        s.setName( scenarioName );
	        s.setConfiguration( config );
            s.addObserver( this );
        }
        catch ( SimulatorConfigurationException se )
	    {
		    // If scenario creation fails, the exception is logged and rethrown to the caller.
		    AppLogger.logException( se );
		    // The exception is rethrown after logging; create catches it and shows the message to
		    // the user.
		    throw se;
        }
  
        return s;
    }

    /**
     * Only hides the load test tab; unlike close it neither applies pending changes nor closes a
     * linked test panel.
     */
    public void unconditionallyClose() {
        final LoadTestTab ltTab = LoadTestTab.getTab();
        ltTab.setVisible(false);
    }

    /**
     * Looks through the console tabs for a provider whose panel shows the same Test instance as
     * the related test; with no related test or no such tab it returns null.
     */
    protected TestTreePanelUsableProvider getTestTreePanelUsableProvider()
    {
        Test dependentTest = getRelatedTest();
        if (dependentTest != null) 	
   		{
        	WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
            Iterator iter = console.tabIterator();
            while (iter.hasNext()) {
                Object tab = iter.next();
                if (tab instanceof TestTreePanelUsableProvider) {
                    TestTreePanel ttp = ((TestTreePanelUsableProvider) tab).getPanel();
                    if (ttp.getTest() == dependentTest) {
                        return (TestTreePanelUsableProvider) tab;
                    }
                }
            }
        }
   		return null;
	}
	
	/**
	 * Shows a file chooser limited to the given filter, since the accept-all filter is turned off.
	 * When a sticky-directory feature is present, the chooser opens there and the parent folder of
	 * an approved file becomes the new sticky folder. Cancelling or closing the dialog returns
	 * null.
	 */
	public static File getSelectedFile( String fileChooserTitle,
		String approveButtonText, ExtensionFileFilter filter )
	{
        File selection = null;
		JFileChooser chooser = new JFileChooser();

		StickyDirectoryManager manager =
            (StickyDirectoryManager) AppFeatureProvider.getAppFeature(
            StickyDirectoryManager.class );
       	    
        if ( manager != null )
       	{
            chooser.setCurrentDirectory(
               	new File( manager.getStickyDirectory() ) );
    	}
		
		chooser.setAcceptAllFileFilterUsed( false );
		chooser.setFileFilter( filter );
       	chooser.setDialogTitle( fileChooserTitle );
		int returnVal = chooser.showDialog( WebtoolApp.getWebtoolApp().getConsole(),
			approveButtonText );
				
		if ( returnVal == JFileChooser.APPROVE_OPTION )
		{
			selection = chooser.getSelectedFile();
				
			if ( manager != null )
		    {
		       	manager.setStickyDirectory( selection.getParent() );
            }	
		}

		return selection;
	}

    public void close()
    {
        // Pending console edits are applied before the linked test panel, if one is found, is
        // closed.
        WebtoolConsole.applyChanges();

         TestTreePanelUsableProvider ttp = getTestTreePanelUsableProvider();
        if ( ttp != null )
        {                	    	
            ttp.close();
        }
    }

    public String getCloseableName()
    {
        // When a linked test panel is found its name is used; otherwise the fixed configuration
        // label is returned.
        TestTreePanelUsableProvider ttp = getTestTreePanelUsableProvider();
        if ( ttp != null )
        {
            return ttp.getCloseableName();
        }
        else
        {
            return STR_LOAD_TEST_CONFIGURATION;
        }
    }

    /**
     * Only ControlFactory observables are handled. A Monitor notified with the Integer 1 only
     * makes the tree revalidate and repaint. Any other change looks up the object's SettingNode in
     * the load test tab and re-sorts its parent settings node on the Swing event thread; if there
     * is no tab or no node, nothing happens.
     */
    public void update( Observable o, Object arg )
    {
        if ( o instanceof ControlFactory )
        {
        	if (o instanceof Monitor && 
        			arg != null &&
        		    arg instanceof Integer && 
        		    ((Integer)arg).intValue() == 1) {
                tree.revalidate();
                tree.repaint();
        	} else {
                LoadTestTab tab = LoadTestTab.getTab();
                if ( tab != null )
                {
                    final SettingNode node = tab.getNode( (ControlFactory)o );
                    if ( node != null )
                    { 
                        // The parent is cast to SettingsNode, so this relies on every SettingNode
                        // that tab.getNode returns sitting directly under a settings node.
                        final SettingsNode sn = (SettingsNode)node.getParent();
                        new Thread()                 
                        {
                            public void run()
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {                                   
                                    public void run() {
                                        sn.sort();
                                    }
                                });
                            }
                        }.start();
                    }
                }
        	}
        }
    }
    
    /**
     * Finds the tree node of the configuration's current scenario by comparing node display text
     * with the scenario's name, taking the first match under any node described as Scenario. It
     * returns null when there is no current scenario or no node matches.
     */
    public SettingNode getDefaultScenario()
    {
        Scenario defaultScenario = getConfig().getCurrentScenario();
        if ( defaultScenario != null ) {
            String last = defaultScenario.getName();
            for ( int i = 0; i < getChildCount(); i++ )
            {
                SettingsNode node = (SettingsNode) getChildAt( i );
                if ( node.getDescription().equals( "Scenario" ) ) {
                    for ( int j = 0; j < node.getChildCount(); j++ )
                    {
                        SettingNode sn = (SettingNode) node.getChildAt( j );
                        if ( sn.toString().equals( last ) ) {
                            return sn;
                        }
                    }
                }
            }
        }
        else {
        	return null;
        }
        return null;
    }
    
    public void setDefaultScenario(SettingNode node) {
        super.setDefaultScenario(node);
        // The configuration's current scenario follows the node, so getDefaultScenario can find
        // the node again by name; the node's user object must be a Scenario or the cast fails.
        getConfig().setCurrentScenario((Scenario)node.getUserObject());
    }
    
    /**
     * Returns a vector holding at most one element, the root of the load test tree; it is empty
     * when there is no webtool console.
     */
    public static Vector getConfigNodes() {

        Vector configNodes = new Vector();
        WebtoolConsole console =
            WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if ( console != null )
        {
            LoadTestTab ltTab = LoadTestTab.getTab();
            LoadTestTree ltTree = ltTab.getTree();
            DefaultTreeModel model = (DefaultTreeModel) ltTree.getModel();
            DefaultMutableTreeNode root =
                (DefaultMutableTreeNode) model.getRoot();
            configNodes.add( root );
        }
        
        return configNodes;
    }
	
    /**
     * Scenario settings get a QOS child built for that scenario; settings of any other kind are
     * left unchanged.
     */
    public void prepareSetting( SettingNode setting )
    {
        if ( setting.getUserObject() instanceof Scenario ) {
            Scenario scenario = (Scenario) setting.getUserObject();
            setting.add( new SettingNode( new QOS( scenario ) ) );
        }
    }
	
    /**
     * Each instance is bound to this configuration, observed and wrapped in a SettingNode; the
     * node is sorted once after the whole enumeration has been added.
     */
    private void addAllInstancesToNode( SettingsNode node, Enumeration instances )
    {
        while ( instances.hasMoreElements() ) {
            InstanceInfo ii =
            	(InstanceInfo) instances.nextElement();
            ii.setConfiguration( getConfig());
            ii.addObserver(this);
            node.add( new SettingNode( ii ) );
        }
        node.sort();
    }
}
