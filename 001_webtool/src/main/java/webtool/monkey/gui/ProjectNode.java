/*
 * Shows a web project as a node of the load test tree and keeps its child settings nodes in step
 * with the project's Virtual User data held in a MonkeyInfo. populate fills a settings node
 * according to its description (Machine, Profile, Scenario or Monitor). Create, add and remove
 * requests are routed by the object's type into the MonkeyInfo and its monitor container, and
 * other types go to the optional LoadTestConfigNode set by add(SimulatorConfiguration). Popup menu
 * items start verify, train and run actions, and training and running start on new threads. The
 * node observes each monitor it registers and refreshes itself in the tree when a monitor reports
 * event 1.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentCreator;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.starter.view.HostProgressView;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.MonitorsNode;
import webtool.loadtest.MonitorsTypeNode;
import webtool.loadtest.ProfilesNode;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.MonitorCheckAction;
import webtool.loadtest.sim.view.tree.LoadTestConfigNode;
import webtool.loadtest.tool.MonkeyBasedLoadTestTool;
import webtool.monkey.MachineProfile;
import webtool.monkey.MachineProfileListener;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;
import webtool.project.WebProject;
import webtool.test.TestSuite;

/**
	Node for a Loadtest Project, which is mainly a container for the Virtual User
	stuff.  However, all properties of the Load Tests are embedded in here.
 */
public class ProjectNode extends LoadTestNode implements Observer
{
	private static final String STR_VIRTUAL_USER = WebtoolConstants.get("virtual.user2");
	private static final String STR_NEW_PROFILE = WebtoolConstants.get("new.profile");
	private static final String STR_NEW_SCENARIO = WebtoolConstants.get("new.scenario");
	private static final String STR_NEW_MACHINE = WebtoolConstants.get("new.machine");
	private static final String STR_VERIFY_SERVER = WebtoolConstants.get("verify.server");
	private static final String STR_TRAIN_PROFILE = WebtoolConstants.get("train.profile");
	private static final String STR_RUN_SCENARIO = WebtoolConstants.get("run.scenario");
	private static final String STR_VERIFY = WebtoolConstants.get("verify");
	private static final String STR_VERIFYING = WebtoolConstants.get("verifying");
	private static final String STR_PROJECT = WebtoolConstants.get("project");
	private static final String STR_DO_YOU_WANT = WebtoolConstants.get("do.you.want.to12");
	private static final String STR_DELETE_LOAD_TEST = WebtoolConstants.get("delete.load.test.configuration");
	private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
	private static final String STR_NEW_HOST = WebtoolConstants.get("new.host");
	private static final String STR_NEW_MONITOR = WebtoolConstants.get("new.monitor");
	private static final String NL_UNEXPECTED_TYPE = "Unexpected type: ";
	private static final String NL_PUBLIC = "public";

	/**
	 * Handles the setting types this node does not know itself. It stays null until
	 * add(SimulatorConfiguration) sets it, and clearTests resets it to null, so every delegating
	 * method checks it before use.
	 */
	LoadTestConfigNode testConfig = null;
	WebProject project;

	/**
		The Virtual User settings of the project
	 */
	MonkeyInfo info;

	/**
		Construct a new node for the given project
		@param tree LoadTestTree this node is in
		@param project WebProject to represent
	 */
	public ProjectNode(LoadTestTree tree, WebProject project)
	{
		// The children walked below are whatever exist once the superclass constructor returns, so
		// info must be assigned before the loop because populate reads it.
		super(tree, project);

		this.project = project;
		info = MonkeyPlugIn.getInfo(project);

		// add the settings for any machines that exist
		for (int i = 0; i < getChildCount(); i++)
		{
			// The cast assumes every child is a SettingsNode; any other child type throws
			// ClassCastException here.
			SettingsNode node = (SettingsNode) getChildAt(i);
			populate(node);
		}
	}

	/**
		Fill the given settings node with the matching Virtual User settings
		@param node SettingsNode to fill
	 */
	public void populate(SettingsNode node)
	{
		// The choice rests on the node's description string, so a description other than these
		// four adds nothing.
		if (node.getDescription().equals("Machine"))
		{
			for (Enumeration enumr = info.getMachineProfiles(); enumr.hasMoreElements();)
			{
				MachineProfile profile = (MachineProfile) enumr.nextElement();
				node.add(new SettingNode(profile));

				// Checking containsListener keeps one load test listener per profile when populate
				// runs more than once for the same machine.
				MachineProfileListener l = getTestsLoadtestListener();
				if (!profile.containsListener(l))
					profile.addListener(l);
			}

			// Sorting once after all children are added orders the whole group in a single pass.
			node.sort();
		}
		else if (node.getDescription().equals("Profile"))
		{
			for (Enumeration enumr = info.getProfiles(); enumr.hasMoreElements();)
			{
				MonkeyProfile profile = (MonkeyProfile) enumr.nextElement();
				node.add(new SettingNode(profile));
			}
			node.sort();
		}
		else if (node.getDescription().equals("Scenario"))
		{
			for (Iterator it = info.getScenarios().iterator(); it.hasNext();)
			{
				Scenario scenario = (Scenario) it.next();
				node.add(new SettingNode(scenario));
			}
			node.sort();
		}
		else if (node.getDescription().equals("Monitor"))
		{
			// Requires a Monitor-described node to be a MonitorsNode, which is the type
			// createSettingsNode returns for Monitor.class.
			MonitorsNode moNode = (MonitorsNode)node;

			MonitorsTypeNode snmpNode = moNode.getSNMPNode();
			MonitorContainer mc = info.getMonitorContainer();
			Iterator snmpAgents = mc.getMonitors(MonitorContainer.MonitorType.SNMP);
			while (snmpAgents.hasNext())
			{
				SNMPAgent agent = (SNMPAgent) snmpAgents.next();
				// Observing the agent lets update() refresh this node; removeSetting deletes the
				// observer again.
				agent.addObserver(this);
				snmpNode.add(new SettingNode(agent));
				agent.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.SNMP));
			}
			// A type group is attached only when it holds at least one agent, so an empty SNMP
			// group never shows in the tree.
			if (snmpNode.getChildCount() > 0)
			{
				moNode.add(snmpNode);
				snmpNode.sort();
			}

			MonitorsTypeNode pmNode = moNode.getPerfmonsNode();
			Iterator perfMons = mc.getMonitors(MonitorContainer.MonitorType.PERFMON);
			while (perfMons.hasNext())
			{
				PdhPerfMon pm = (PdhPerfMon) perfMons.next();
				pm.addObserver(this);
				pmNode.add(new SettingNode(pm));
				pm.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.PERFMON));
			}
			// As with SNMP, the perfmon group appears only with one or more monitors.
			if (pmNode.getChildCount() > 0)
			{
				moNode.add(pmNode);
				pmNode.sort();
			}

			MonitorsTypeNode custNode = moNode.getCustomNode();
			Iterator custMonitors = mc.getMonitors(MonitorContainer.MonitorType.CUSTOM);
			while (custMonitors.hasNext())
			{
				CustomMonitor monitor = (CustomMonitor) custMonitors.next();
				monitor.addObserver(this);
				custNode.add(new SettingNode(monitor));
				monitor.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.CUSTOM));
			}
			// The custom group follows the same rule: it is attached and sorted only when it is
			// not empty.
			if (custNode.getChildCount() > 0)
			{
				moNode.add(custNode);
				custNode.sort();
			}
		}
	}

	/**
		@return WebProject this node represents
	 */
	public WebProject getProject()
	{
		// Reads the tree node's user object rather than the project field.
		return (WebProject) getUserObject();
	}

	/**
		@see LoadTestNode#createSettingsNode
	 */
	public SettingsNode createSettingsNode(Class type, String name)
	{
		// Comparing Class objects with == matches exact types only, so a subclass of any of these
		// falls through to the superclass.
		if (type == MonkeyProfile.class)
			return new ProfilesNode(type, name, STR_VIRTUAL_USER);
		else if (type == Scenario.class)
			return new MonkeyScenariosNode(type, name, STR_VIRTUAL_USER);
		else if (type == MachineProfile.class)
			return new MonkeyMachinesNode(type, name);
		else if (type == Monitor.class)
			return new MonitorsNode(type, name);
		else
			return super.createSettingsNode(type, name);
	}

	/**
		@see LoadTestNode#getTypeClass
	 */
	public Class getTypeClass(String type)
	{
		// Machine always maps to a class. Profile, Scenario and Monitor map to one only when the
		// project has an HTTP connection, and a null return makes createVirtualDefaults and
		// add(SimulatorConfiguration) skip that node. Unknown names are logged and give null.
		if (type.equals("Machine"))
			return MachineProfile.class;
		else if (type.equals("Profile"))
		{
			if (getProject().hasHTTPConnection())
				return MonkeyProfile.class;
			else
				return null;
		}
		else if (type.equals("Scenario"))
		{
			if (getProject().hasHTTPConnection())
				return Scenario.class;
			else
				return null;
		}
		else if (type.equals("Monitor"))
		{
			if (getProject().hasHTTPConnection())
				return Monitor.class;
			else
				return null;
		}
		else
		{
			AppLogger.firewall(type);
			return null;
		}
	}

	/**
		@see LoadTestNode#create
	 */
	public Object create(Class type, Vector args)
	{
		if (type == MonkeyProfile.class)
		{
			MonkeyProfile profile = new MonkeyProfile();
			profile.setName(STR_NEW_PROFILE);
			return profile;
		}
		else if (type == MachineProfile.class)
		{
			return createMachineProfile(args);
		}
		else if (type == Scenario.class)
		{
			String shapeName = STR_NEW_SCENARIO;

			// Exactly one argument names the new scenario. For example, args ["Peak"] calls
			// info.createScenario("Peak"), while empty args use the default new-scenario text.
			// args must be non-null here.
			if (args.size() == 1)
				shapeName = args.elementAt(0).toString();

			return info.createScenario(shapeName);
		}
		else if (type == SNMPAgent.class)
			return createSNMPAgent(args);
		else if (type == PdhPerfMon.class)
			return createPerfMon(args);
		else if (type == CustomMonitor.class)
			return createCustomMonitor(args);
		else if (testConfig != null)
			return testConfig.create(type, null);
		else
		{
			AppLogger.firewall(NL_UNEXPECTED_TYPE + Util.debugString(type));
			return null;
		}
	}

	/**
		Create a new MachineProfile from a list of args (host and port).
		@param args Vector of args
		@return new MachineProfile, or null if the args are invalid or the
		machine already exists
	 */
	protected MachineProfile createMachineProfile(Vector args)
	{
		// Null args or any count other than two give a placeholder machine named with the
		// new-machine text. Two args of the wrong types return null.
		if (args == null || args.size() != 2)
			return new MachineProfile(STR_NEW_MACHINE);
		else
		{
			MachineProfile mp = null;
			if (args.elementAt(0) instanceof String && args.elementAt(1) instanceof Integer)
			{
				String host = (String) args.elementAt(0);
				int port = ((Integer) args.elementAt(1)).intValue();
				mp = new MachineProfile(host);
				mp.setPort(port);

				// Duplicates are found by host and port together. For example, ("web1", 8080)
				// returns null when a machine web1 on port 8080 is already in the tree, but
				// ("web1", 8081) returns a new profile.
				for (Iterator iter = getMachineProfiles().iterator(); iter.hasNext();)
				{
					MachineProfile existing = (MachineProfile) iter.next();
					if (existing.getName().equals(host) && existing.getPort() == port)
					{
						mp = null;
						break;
					}
				}
			}

			return mp;
		}
	}

	/**
		Get the machine profiles held by the {@link MonkeyMachinesNode} children.
		@return Vector of MachineProfiles
	 */
	protected Vector getMachineProfiles()
	{
		// Reads the user objects of the children of every MonkeyMachinesNode child. The duplicate
		// check therefore reads what the tree shows, not the MonkeyInfo.
		Vector machines = new Vector();

		int settingsNodeCount = getChildCount();
		for (int i = 0; i < settingsNodeCount; i++)
		{
			if (getChildAt(i) instanceof MonkeyMachinesNode)
			{
				MonkeyMachinesNode mNode = (MonkeyMachinesNode) getChildAt(i);
				for (int j = 0; j < mNode.getChildCount(); j++)
				{
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)mNode.getChildAt(j);
					machines.addElement(childNode.getUserObject());
				}
			}
		}

		return machines;
	}

	/**
		@see LoadTestNode#addSetting
	 */
	public void addSetting(Object obj)
	{
		if (obj instanceof MonkeyProfile)
			info.addProfile((MonkeyProfile) obj);
		else if (obj instanceof MachineProfile)
		{
			MachineProfile mp = (MachineProfile) obj;
			// The profile is stored in info before the listener is told of it. It is then attached
			// so that the listener also sees later changes.
			info.addMachineProfile(mp);

			MachineProfileListener mpListener = getTestsLoadtestListener();
			mpListener.machineCreated(mp.getName(), mp.getPort());

			((MachineProfile)obj).addListener(mpListener);
		}
		else if (obj instanceof Scenario)
		{
			info.addScenario((Scenario) obj);
		}
		else if (obj instanceof Monitor)
		{
			Monitor mon = (Monitor)obj;

			// A new monitor joins the shared container and is observed by this node. It then gets
			// the name provider for its concrete type; a Monitor of any other type gets none.
			MonitorContainer mc = info.getMonitorContainer();
			mc.addMonitor(mon);
			mon.addObserver(this);

			if (obj instanceof SNMPAgent)
			{
				mon.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.SNMP));
			}
			else if (obj instanceof PdhPerfMon)
			{
				mon.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.PERFMON));
			}
			else if (obj instanceof CustomMonitor)
			{
				mon.setNamedObjectProvider(mc.getMonitorNameProvider(MonitorContainer.MonitorType.CUSTOM));
			}
		}
		else if (testConfig == null)
			throw new IllegalArgumentException(Util.debugString(obj));
		else
			testConfig.addSetting(obj);
	}

	/**
		@see LoadTestNode#removeSetting
	 */
	public void removeSetting(Object obj)
	{
		if (obj instanceof MonkeyProfile)
			info.removeProfile((MonkeyProfile) obj);
		else if (obj instanceof MachineProfile)
		{
			MachineProfile mp = (MachineProfile) obj;
			info.removeMachineProfile(mp);

			MachineProfileListener mpListener = getTestsLoadtestListener();
			// The listener is told the name and port of the machine that was removed, using the
			// values read from the profile as it stands now.
			mpListener.machineRemoved(mp.getName(), mp.getPort());
		}
		else if (obj instanceof Scenario)
			info.removeScenario((Scenario) obj);
		else if (obj instanceof Monitor)
		{
			Monitor mon = (Monitor)obj;
			MonitorContainer mc = info.getMonitorContainer();
			// Removing the observer means later monitor events no longer refresh this node.
			mc.removeMonitor(mon);
			mon.deleteObserver(this);
		}
		else if (testConfig != null)
			testConfig.removeSetting(obj);
		else
			AppLogger.firewall(Util.debugString(obj));
	}

	/**
		@see LoadTestNode#addMenuItems
	 */
	public void addMenuItems(JPopupMenu menu, Object obj)
	{
		if (obj instanceof MachineProfile)
		{
			final MachineProfile p = (MachineProfile) obj;

			// Machines with port 0 get no verify item, and isDeletable also treats port 0 as the
			// case that cannot be deleted.
			if (p.getPort() != 0)
			{
				menu.addSeparator();
				JMenuItem item = new JMenuItem(STR_VERIFY_SERVER);
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						p.verify();
					}
				});
				if (App.isAppLocked())
				{
					 item.setEnabled(false);
				}
				menu.add(item);
			}
		}
		else if (obj instanceof MonkeyProfile)
		{
			final MonkeyProfile profile = (MonkeyProfile) obj;
			menu.addSeparator();

			JMenuItem item = new JMenuItem(STR_TRAIN_PROFILE);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Runnable r = new Runnable()
					{
						public void run()
						{
							// Pending console edits are applied before the profile's forms are
							// reset and the tool is started. Inside run, this is the Runnable,
							// which is passed as the action source.
							WebtoolConsole.applyChanges();
							profile.resetForms();

							BatchExecutor.doActionPerformed(new MonkeyBasedLoadTestTool(), this, profile);
						}
					};

					// Starting a new thread lets actionPerformed return at once instead of running
					// the tool on the Swing event thread.
					Thread t = new Thread(r);
					t.start();
				}
			});
			// Training is offered only when the application is not locked and the profile type is
			// 0.
			if (App.isAppLocked() || profile.getType() != 0)
			{
				item.setEnabled(false);
			}
			menu.add(item);
		}
		else if (obj instanceof Scenario)
		{
			final Scenario scenario = (Scenario) obj;
			menu.addSeparator();

			JMenuItem item = new JMenuItem(STR_RUN_SCENARIO);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Runnable r = new Runnable()
					{
						public void run()
						{
							BatchExecutor.doActionPerformed(new MonkeyBasedLoadTestTool(), this, scenario);
						}
					};

					Thread t = new Thread(r);
					t.start();
				}
			});
			if (App.isAppLocked())
			{
				 item.setEnabled(false);
			}
			menu.add(item);
		}
		else if (obj instanceof SettingsNode)
		{
			SettingsNode sn = (SettingsNode) obj;

			// With a licence limit of one virtual user, the Machine group's menu is searched for
			// an item whose text equals the new-machine text, and that item is disabled. Items
			// with other text are left as they are.
			if (sn.getType() == MachineProfile.class
			    && AppLicenseValidator.getMaxVirtualUsers() == 1)
			{
				for (int i = 0; i < menu.getComponentCount(); i++)
				{
					Component c = menu.getComponent(i);

					if (c instanceof JMenuItem)
					{
						JMenuItem item = (JMenuItem) c;

						if (item.getText().equals(STR_NEW_MACHINE))
							item.setEnabled(false);
					}
				}
			}
		}
		else if (obj instanceof Monitor)
		{
			final Monitor monitor = (Monitor)obj;

			menu.addSeparator();
			JMenuItem item = new JMenuItem(STR_VERIFY);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Checks this single monitor through a MonitorCheckAction that reports to a
					// fresh HostProgressView and is started against the console's content pane.
					Vector monitors = new Vector();
					monitors.add(monitor);
					HostProgressView progressView = new HostProgressView();
					progressView.init(0, 2);
					new MonitorCheckAction(null, progressView,
						STR_VERIFYING + " " + monitor.toString() + "...",
						monitors).start(WebtoolApp.getWebtoolApp().getConsole().getContentPane()
						);
				}
			});
			// Unlike the other items, this one follows the node's own isLocked rather than
			// App.isAppLocked.
			item.setEnabled(!isLocked());
			menu.add(item);
		}
		else if (testConfig != null)
			testConfig.addMenuItems(menu, obj);
		else if (! (obj instanceof MachineProfile))
			AppLogger.firewall(Util.debugString(obj));
	}

	/**
		@see LoadTestNode#matches
	 */
	public boolean matches(JComponent c, ControlFactory factory)
	{
		// A scroll pane is unwrapped to its view first, so a panel inside a scroll pane still
		// matches. A view that is not a JComponent gives false.
		if (c instanceof JScrollPane)
		{
			Component c2 = ((JScrollPane) c).getViewport().getView();
			if (! (c2 instanceof JComponent))
				return false;
			else
				c = (JComponent) c2;
		}

		// Matching compares node identity with the panel's node field. A component that is not the
		// expected panel class falls through to testConfig, or to false when there is none.
		if (factory instanceof SettingsNode)
		{
			if (c instanceof ProjectPanel)
			{
				if (factory == ((ProjectPanel) c).node)
					return true;
				else
					return false;
			}
		}
		else if (factory instanceof DefaultMutableTreeNode)
		{
			Object o = ((DefaultMutableTreeNode) factory).getUserObject();

			if (o instanceof MonkeyProfile)
			{
				if (c instanceof MonkeyProfilePanel)
				{
					if (factory == ((MonkeyProfilePanel) c).node)
						return true;
					else
						return false;
				}
			}
			else if (o instanceof MachineProfile)
			{
				if (c instanceof MachineProfilePanel)
				{
					if (factory == ((MachineProfilePanel) c).node)
						return true;
					else
						return false;
				}
			}
			else if (o instanceof Scenario)
			{
				if (c instanceof ScenarioPanel)
				{
					if (factory == ((ScenarioPanel) c).node)
						return true;
					else
						return false;
				}
			}
		}

		if (testConfig != null)
			return testConfig.matches(c, factory);
		else
			return false;
	}

	/**
		@see LoadTestNode#isDeletable
	 */
	public boolean isDeletable(ControlFactory factory)
	{
		// Only a machine profile on port 0 is protected. For example, a profile on port 80 returns
		// true, and every other factory also returns true.
		if (factory instanceof MachineProfile)
		{
			MachineProfile profile = (MachineProfile) factory;
			if (profile.getPort() != 0)
				return true;
			else
				return false;
		}
		else
			return true;
	}

	/**
		@see LoadTestNode#close
	 */
	public void close()
	{
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		// Closing this node closes the whole application project.
		app.closeProject(true);
	}

	/**
		@see LoadTestNode#getCloseableName
	 */
	public String getCloseableName()
	{
		return STR_PROJECT;
	}

	/**
		Get the node of the last executed scenario
		@return SettingNode of that scenario, or null if none is found
	 */
	public SettingNode getDefaultScenario()
	{
		// The match is made on the node's text against the last executed name. The first matching
		// scenario node wins, and a name with no match, or a null name, gives null.
		String last = info.getLastExecuted();

		for (int i = 0; i < getChildCount(); i++)
		{
			SettingsNode node = (SettingsNode) getChildAt(i);

			if (node instanceof MonkeyScenariosNode)
			{
				for (int j = 0; j < node.getChildCount(); j++)
				{
					SettingNode sn = (SettingNode) node.getChildAt(j);
					if (sn.toString().equals(last))
						return sn;
				}
			}
		}

		return null;
	}

	/**
		Make the node holding the given scenario the default scenario
		@param scenario Scenario to find
	 */
	public void setDefaultScenario(Scenario scenario)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			SettingsNode node = (SettingsNode) getChildAt(i);

			if (node instanceof MonkeyScenariosNode)
			{
				for (int j = 0; j < node.getChildCount(); j++)
				{
					SettingNode sn = (SettingNode) node.getChildAt(j);
					// Matches by identity of the user object. A scenario that is not in the tree
					// leaves the default unchanged.
					if (sn.getUserObject() == scenario)
					{
						setDefaultScenario(sn);
						return;
					}
				}
			}
		}
	}

	/**
		@see LoadTestNode#setDefaultScenario
	 */
	public void setDefaultScenario(SettingNode node)
	{
		super.setDefaultScenario(node);
		// The superclass runs first, then the choice is stored in info. The node's user object
		// must be a Scenario or the cast throws.
		info.setLastExecuted((Scenario) node.getUserObject());
	}

	/**
		Create a {@link LoadTestConfigNode} for the given configuration and add
		its Profile and Scenario settings nodes as children of this node.

		@param config SimulatorConfiguration to use
	 */
	public void add(SimulatorConfiguration config)
	{
		// The configuration gets this project's monitor container before testConfig is built, so
		// both share one set of monitors.
		config.setMonitorContainer(info.getMonitorContainer());
		testConfig = new LoadTestConfigNode(tree, config, true);
		String[] names = new String[]{"Profile", "Scenario"};

		for (int i = 0; i < names.length; i++)
		{
			Class type = testConfig.getTypeClass(names[i]);
			if (type != null)
			{
				// The Profile and Scenario groups come from testConfig and are filled by it, but
				// they are appended as children of this node.
				SettingsNode node = testConfig.createSettingsNode(type, names[i]);
				add(node);
				testConfig.populate(node);
			}
		}

		tree.updateUI();
	}

	/**
		Get the {@link LoadTestConfigNode} represented by this node
		@return testConfig field
	 */
	public LoadTestConfigNode getLoadTestConfigNode()
	{
		return testConfig;
	}

	/**
		@see ControlFactory#delete
	 */
	public void delete()
	{
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebtoolConsole console = app.getWebtoolConsole();
		WebProject project = app.getProject();

		// Any answer other than Yes, including closing the dialog, returns with nothing changed.
		if (JOptionPane.showConfirmDialog(console, STR_DO_YOU_WANT,
		  STR_DELETE_LOAD_TEST, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}

		// The node leaves the tree first. The stored MonkeyInfo data is then cleared, the test
		// suite's load test configuration is deleted if tests exist, and the project tab is shown.
		// The project used here is the application's current one.
		tree.remove(this);
		project.clearProjectData("MonkeyInfo");
		TestSuite tests = project.getTests(false);
		if (tests != null)
			tests.deleteLoadTestConfig();
		console.showTab(TabsInterface.STR_PROJECT);
	}

	/**
		Remove all test suite child nodes from this node
	 */
	public void clearTests()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			SettingsNode node = (SettingsNode) getChildAt(i);
			if (node.toString().startsWith(STR_TEST_SUITE))
			{
				remove(i);
				// Stepping i back makes up for the shift after a removal. For example, with
				// children [A, TS1, TS2], TS1 is removed at i=1 and i returns to 0, then becomes 1
				// again so TS2 is checked.
				i--;
			}
		}

		testConfig = null;
		tree.updateUI();

		// When only one child is left after clearing, the project itself is removed from the tree.
		if (getChildCount() == 1)
			tree.remove(getProject());
	}

	/**
		Create the Virtual User Profile and Scenario {@link SettingsNode}s.
	 */
	public void createVirtualDefaults()
	{
		String[] names = new String[]{"Profile", "Scenario"};

		for (int i = 0; i < names.length; i++)
		{
			Class type = getTypeClass(names[i]);
			if (type != null)
			{
				SettingsNode node = createSettingsNode(type, names[i]);
				// Inserting at i + 1 places Profile at index 1 and Scenario at index 2, after the
				// first child. A skipped Profile still leaves Scenario at index 2.
				insert(node, i + 1);
				populate(node);
			}
		}

		tree.updateUI();
	}

	/**
		Remove all Virtual User child nodes from this node
	 */
	public void clearSites()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			SettingsNode node = (SettingsNode) getChildAt(i);
			if (node.toString().startsWith(STR_VIRTUAL_USER))
			{
				// Removal follows the same index step-back as clearTests, here for children whose
				// text starts with the Virtual User label.
				remove(i);
				i--;
			}
		}

		tree.updateUI();

		if (getChildCount() == 1)
			tree.remove(getProject());
	}

	protected MachineProfileListener getTestsLoadtestListener()
	{
		// The load test plugin is looked up on every call and its machine profile listener is
		// returned. The cast requires the plugin found to be a LoadtestPlugIn.
		LoadtestPlugIn ltPlugIn = (LoadtestPlugIn)WebtoolApp.getWebtoolApp().getPlugInManager().findPlugIn(LoadtestPlugIn.class);
		return ltPlugIn.getMachineProfileListener();
	}

	protected SNMPAgent createSNMPAgent(Vector args)
	{
		SNMPAgent snmpAgent = null;
		try
		{
			// The agent gets the new-host text as its host and "public" as its community. If
			// creation throws MonitorException the error is logged and null is returned.
			snmpAgent = SNMPAgentCreator.getInstance().createAgent();
			snmpAgent.setHost(STR_NEW_HOST);
			snmpAgent.setCommunity(NL_PUBLIC);
		}
		catch (MonitorException e)
		{
			AppLogger.firewall(e.getMessage());
		}
		return snmpAgent;
	}

	protected PdhPerfMon createPerfMon(Vector args)
	{
		return new PdhPerfMon(STR_NEW_HOST);
	}

	protected CustomMonitor createCustomMonitor(Vector args)
	{
		return new CustomMonitor(STR_NEW_MONITOR);
	}

	/**
	 * Refreshes this node in the tree when an observed Monitor reports
	 * an event of type 1.
	 */
	public void update(Observable o, Object arg)
	{
		// Events from anything other than a Monitor, or with an argument that is not an Integer,
		// are ignored. Only type 1 leads to a refresh.
		if (!(o instanceof Monitor) || !(arg instanceof Integer))
				return;
		int eventType = ((Integer)arg).intValue();
		if (eventType == 1)
		{
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			// Marks this project node, not the monitor's own node, as changed, then repaints the
			// tree's parent container.
			model.nodeChanged(this);
			tree.getParent().repaint();
		}
	}

}
