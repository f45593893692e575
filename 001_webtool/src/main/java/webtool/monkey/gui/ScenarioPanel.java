/*
 * A Swing editor for one Scenario, with a name field, tabbed graphs of user counts and profile
 * weights, and a duration chooser. The constructor finds the scenario's setting node through
 * LoadTestTab and reads MonkeyInfo from the ProjectNode two levels above it. setGraphs rebuilds
 * every tab from the current machine and profile lists, setValues writes graph points back into
 * the scenario, and setTime rescales the x of every point in place. Each rebuild replaces the
 * graph fields, so edits survive only if setValues runs first, as setMachineIndependent does.
 */
package webtool.monkey.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.Legend;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NameChanger;
import com.ellelia.gui.PieChart;
import com.ellelia.gui.TimeChooser;
import com.ellelia.gui.TimeProvider;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.LazyJTabbedPane;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.NotYetImplementedException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolConstants;
import webtool.gui.ConfigurationMatcher;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MachineProfile;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;

public class ScenarioPanel extends GradientPanel implements Applyable, Lockable, NameChanger, TimeProvider, ConfigurationMatcher {
	
	private static final String STR_NEW_SCENARIO = WebtoolConstants.get("new.scenario");
	private static final String STR_NAME = WebtoolConstants.get("name2");
	private static final String STR_USERS = WebtoolConstants.get("users2");
	private static final String STR_PROFILES = WebtoolConstants.get("profiles");
	private static final String STR_ALL_MACHINES = WebtoolConstants.get("all.machines");
	private static final String STR_SELECT_GRAPH_RETAIN = WebtoolConstants.get("select.graph.to.retain");
	private static final String STR_MACHINES = WebtoolConstants.get("machines");
	private static final String NL_DURATION = "Duration";
	private static final String NL_WEST = "West";
	private static final String NL_CENTER = "Center";
	private static final String NL_NORTH = "North";
	private static final String NL_SOUTH = "South";
	private static final String NL_EAST = "East";

	/**
	 * The last x-axis extent; setTime divides the new extent by it to get the scale factor. The
	 * constructor overwrites 3600 through setGraphs.
	 */
	double maxX = 3600;

	MonkeyInfo info;
	JTextField name;
	TimeChooser timeChooser;
	LazyJTabbedPane tabPane;
	LoadGraph usersGraph = null;
	LoadGraph[] ratiosGraph = null;
	/**
	 * Filled by setGraphs in the order MonkeyInfo returns them; setValues relies on index j here
	 * matching the index of the graph's point series.
	 */
	Vector machines; // MachineProfile
	Vector profiles; // MonkeyProfile
	SettingNode node;
	Scenario scenario;
	boolean locked = false;
	
	public ScenarioPanel(Scenario _scenario) {
		super(new BorderLayout());

		LoadTestTab tab = LoadTestTab.getTab();
		node = tab.getNode(_scenario);
		scenario = _scenario;
		// Assumes the node sits exactly two levels below a ProjectNode; any other tree shape
		// throws ClassCastException.
		ProjectNode pn = (ProjectNode)node.getParent().getParent();
		info = pn.info;
		
		timeChooser = new TimeChooser(NL_DURATION, this);
		timeChooser.setMinimumSize(timeChooser.getPreferredSize());

		JPanel chooser = new JPanel(new BorderLayout(5, 5));
		chooser.setBorder(new EmptyBorder(1, 5, 1, 5));
		name = new JTextField(40);
		ClipboardUtil.addMenu(name);
		name.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Selects the default name so typing replaces it instead of appending.
				if (name.getText().startsWith(STR_NEW_SCENARIO)) {
					name.selectAll();
				}
			}
			// Both losing focus and pressing Enter commit the name.
			public void focusLost(FocusEvent e) {
				applyName();
			}
		});
		name.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				applyName();
			}
		});
		name.setText(scenario.getName());

		chooser.add(new JLabel(STR_NAME), NL_WEST);
		chooser.add(name, NL_CENTER);

		add(NL_NORTH, chooser);
		
		tabPane = new LazyJTabbedPane();
		// false: no weights tab is forced to the front when the panel first opens.
		setGraphs(false);

		add(NL_CENTER, tabPane);

		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(NL_CENTER, timeChooser);
		add(NL_SOUTH, p);
	}

	/**
	 * Name first, then graph points into the scenario.
	 */
	public void apply() {
		applyName();
		setValues();
	}

	/**
	 * Clears every tab and rebuilds. The users tab appears only with at least one machine; weights
	 * tabs appear only with more than one profile, as one shared tab or one tab per machine
	 * depending on getShareWeights. selectWeightsTab brings the first weights tab added to the
	 * front.
	 */
	void setGraphs(boolean selectWeightsTab) {
		tabPane.removeAll();
		maxX = getMaxX();
		setMaxTime();
		machines = new Vector();
		Enumeration enumr = info.getMachineProfiles();
		while (enumr.hasMoreElements()) {
			MachineProfile mp = (MachineProfile) enumr.nextElement();
			machines.addElement(mp);
		}
		if (machines.size() > 0) {
			usersGraph = new LoadGraph(this, machines, null);
			tabPane.addTab(STR_USERS, null, createGraph(usersGraph, machines, false));
		}
		profiles = new Vector();
		ratiosGraph = null;
		enumr = info.getProfiles();
		while (enumr.hasMoreElements()) {
			profiles.addElement(enumr.nextElement());
		}
		if (profiles.size() > 1) {
			if (!scenario.getShareWeights()) {
				ratiosGraph = new LoadGraph[info.getMachineProfilesCount()];
				for (int i = 0; i < info.getMachineProfilesCount(); i++) {
					String machine = info.getMachineProfileAt(i).getLabel();
					ratiosGraph[i] = new LoadGraph(this, profiles, machine);
					JPanel p = createGraph(ratiosGraph[i], profiles, true);

					tabPane.addTab(machine, null, p);
					if (selectWeightsTab) {
						tabPane.setSelectedComponent(p);
						// Cleared so that only the first machine's tab is selected, not the last.
						selectWeightsTab = false;
					}
				}
			} else {
				ratiosGraph = new LoadGraph[1];
				// This label is also the key setValues uses for shared weights, so the two strings
				// must stay identical.
				ratiosGraph[0] = new LoadGraph(this, profiles, "same weights for all");
				JPanel p = createGraph(ratiosGraph[0], profiles, true);

				tabPane.addTab(STR_PROFILES, null, p);
				if (selectWeightsTab) {
					tabPane.setSelectedComponent(p);
				}
			}
		}
		revalidate();
	}

	/**
	 * Places the graph in the centre, with a side column holding a pie chart (weights only), a
	 * legend and the graph's control panel. When users are shared across more than one machine,
	 * the legend shows a single all-machines entry instead of the machine list.
	 */
	JPanel createGraph(LoadGraph lg, Vector v, boolean weightsGraph) {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
		panel.add(NL_CENTER, lg);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		if (weightsGraph) {
			JPanel p1 = new JPanel(new BorderLayout());
			p1.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			PieChart pc = lg.getPieChart();
			p1.add(NL_CENTER, pc);
			p.add(NL_NORTH, p1);
		}
		if (!weightsGraph && scenario.getShareUsers() && machines.size() > 1) {
			v = new Vector();
			v.add(STR_ALL_MACHINES);
		}
		p.add(NL_CENTER, new Legend(v, lg));
		p.add(NL_SOUTH, lg.controlPanel());
		panel.add(NL_EAST, p);
		return panel;
	}

	Scenario getScenario() {
		return scenario;
	}

	/**
	 * Saves the current points before toggling so the rebuilt graphs keep edits; it returns early
	 * when the requested state already holds. Turning on shared users while the machine curves
	 * differ is deferred through invokeLater to a dialog that picks the curve to keep.
	 */
	void setMachineIndependent(String machine, boolean sel, boolean weightsGraph) {
		setValues();
		if (weightsGraph) {
			if (scenario.getShareWeights() == sel) return;
			scenario.setShareWeights(info, machine, sel);
			setGraphs(true);
		} else {
			if (scenario.getShareUsers() == sel) return;
			if (sel && !usersGraph.identicalGraphs()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectUsersGraph();
					}
				});
			} else {
				scenario.setShareUsers(sel);
				setGraphs(false);
			}
		}
	}

	/**
	 * Asks which machine's curve to keep and copies it to every other machine. On cancel, or when
	 * that machine has no stored users, it rebuilds without enabling sharing.
	 */
	void selectUsersGraph() {
		String[] labels = new String[machines.size()];
		for (int i = 0; i < machines.size(); i++) {
			labels[i] = ((MachineProfile)machines.elementAt(i)).getLabel();
		}
    		String l = (String)JOptionPane.showInputDialog(this,
    			STR_SELECT_GRAPH_RETAIN,
    			STR_MACHINES,
    			JOptionPane.PLAIN_MESSAGE, null, labels, labels[0]);
    			if (l == null) {
    				setGraphs(false);
    				return;
    			}
    		Vector v = scenario.getUsers(l);
    		if (v == null) {
    			setGraphs(false);
    			return;
    		}
    		for (int i = 0; i < labels.length; i++) {
    			if (labels[i].equals(l)) continue;
    			// Each machine gets its own Vector; clone is shallow, so the GraphPoint objects
    			// themselves are still shared.
    			scenario.setUsers(labels[i], (Vector)v.clone());
    		}
		scenario.setShareUsers(true);
		setGraphs(false);
	}

	/**
	 * With shared users, every machine receives series 0; otherwise machine j receives series j.
	 * Shared weights are stored under the common key, per-machine weights under machine i and
	 * profile j.
	 */
	void setValues() {
		for (int j = 0; j < machines.size(); j++) {
			MachineProfile mp = (MachineProfile) machines.elementAt(j);
			if (scenario.getShareUsers()) {
				scenario.setUsers(mp.getLabel(), (Vector)usersGraph.getPoints()[0]);
			} else {
				scenario.setUsers(mp.getLabel(), (Vector)usersGraph.getPoints()[j]);
			}
		}
		if (ratiosGraph != null) {
			if (scenario.getShareWeights()) {
				for (int j = 0; j < profiles.size(); j++) {
					MonkeyProfile prof = (MonkeyProfile) profiles.elementAt(j);
					scenario.setWeights(info, "same weights for all", prof.getName(), (Vector)ratiosGraph[0].getPoints()[j]);
				}
				return;
			}
			for (int i = 0; i < info.getMachineProfilesCount(); i++) {
				for (int j = 0; j < profiles.size(); j++) {
					MonkeyProfile prof = (MonkeyProfile) profiles.elementAt(j);
					scenario.setWeights(info, 
						(info.getMachineProfileAt(i)).getLabel(), prof.getName(), (Vector)ratiosGraph[i].getPoints()[j]);
				}
			}
			return;
		}
	}

	/**
	 * Pushes the scenario's stored duration into the chooser.
	 */
	void setMaxTime() {
		timeChooser.setTime(getTime());
	}

	/**
	 * Stores the duration, then scales every point's x by the ratio of new to old extent. Example:
	 * a duration of 90 gives an extent of 120; changing it to 300 gives 300, a factor of 2.5, so a
	 * point at x=60 moves to 150.
	 */
	public void setTime(long t) {
		// The cast to int truncates any duration beyond the int range.
		scenario.setDuration((int)t);
		
		double newMaxX = getMaxX();
		double factor = newMaxX / maxX;
		maxX = newMaxX;
		
		if (usersGraph != null) {
			Vector[] v = (Vector[])usersGraph.getPoints();
			for (int i = 0; i < v.length; i++) {
    				Iterator it = v[i].iterator();
    				while (it.hasNext()) {
    					GraphPoint gp = (GraphPoint)it.next();
    					gp.x *= factor;
    				}
			}
		}
		if (ratiosGraph != null) {
			for (int j = 0; j < ratiosGraph.length; j++) {
				Vector[] v = (Vector[])ratiosGraph[j].getPoints();
				for (int i = 0; i < v.length; i++) {
    					Iterator it = v[i].iterator();
    					while (it.hasNext()) {
    						GraphPoint gp = (GraphPoint)it.next();
    						gp.x *= factor;
    					}
				}
			}
		}
		repaint();
	}

	public long getTime() {
		return scenario.getDuration();
	}

	public double getMaxX() {
		long t = getTime();
		// Rounds up to a multiple of 60: 3600 stays 3600, 61 becomes 120, and 0 stays 0.
		return (t%60) == 0 ? t : 60 * (1 + t/60);
	}

	public void addNameChangeListener(NameChangeListener listener) {
		throw new NotYetImplementedException();
	}

    /**
     * Blank text falls back to the default name. The parent SettingsNode makes the name unique
     * among its siblings and the result is echoed back into the field. The scenario is renamed,
     * and a sibling sort is scheduled, only if the final name really differs.
     */
    public void applyName() {
        String scenarioName = name.getText().trim();
        if (scenarioName.length() == 0) scenarioName = STR_NEW_SCENARIO;
        if (!scenarioName.equals(scenario.getName())) {
            SettingsNode sn = (SettingsNode)node.getParent();
            scenarioName = sn.getUniqueName(scenarioName, 
                scenario);
            name.setText(scenarioName);
            if (!scenarioName.equals(scenario.getName())) {
                scenario.setName(scenarioName);
                // The thread only posts the sort to the event queue, so the sort runs after the
                // current event finishes.
                new Thread() {
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                sn.sort();
                            }
                        });
                    }
                }.start();
            }
        }
    }

	/**
	 * Disables the name field, the chooser, the tabs and every graph; unlock reverses each step.
	 */
	public void lock() {
		locked = true;
		name.setEnabled(false);
		timeChooser.lock();
		tabPane.lock();
		if (usersGraph != null) {
			usersGraph.lock();
		}
		if (ratiosGraph != null) {
			for (int i = 0; i < ratiosGraph.length; i++) {
				ratiosGraph[i].lock();
			}
		}
	}
	public void unlock() {
		locked = false;
		name.setEnabled(true);
		timeChooser.unlock();
		tabPane.unlock();
		if (usersGraph != null) {
			usersGraph.unlock();
		}
		if (ratiosGraph != null) {
			for (int i = 0; i < ratiosGraph.length; i++) {
				ratiosGraph[i].unlock();
			}
		}
	}
	/**
	 * Identity match against this panel's node or scenario; equal but distinct objects do not
	 * match.
	 */
	public boolean matches(Object o) {
		if (o != node && o != scenario) return false;
		return true;
	}
}
