/*
 * Builds a read-only panel summarizing one simulation run from a SimOutputDescriptor. The
 * constructor joins four text blocks (header, scenario, instances, profiles) in one text area and,
 * when the schedule data can be plotted, adds a thumbnail graph. The text builders and the
 * thumbnail builder are public static, so other code can build the same summary without creating
 * the panel. Popup menus come from an optional parent chain link, which must be set through
 * setParentPopupMenuLink before a menu is requested.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.gui.GraphThumbnail;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.GraphPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SimulationInfoView extends ApplyableView implements PopupMenuChainLink {

    private static final String STR_PROJECT                   = ResourceBundleManager.getString("project");
    private static final String STR_STARTED                   = ResourceBundleManager.getString("started");
    private static final String STR_FINISHED                  = ResourceBundleManager.getString("finished");
    private static final String STR_AGENTS                    = ResourceBundleManager.getString("agents");
    private static final String STR_HITS_PER_SECOND           = ResourceBundleManager.getString("hits.per.second");
    private static final String STR_HITS_PER_MINUTE           = ResourceBundleManager.getString("hits.per.minute");
    private static final String STR_HITS_PER_HOUR             = ResourceBundleManager.getString("hits.per.hour");
    private static final String STR_HITS_PER_DAY              = ResourceBundleManager.getString("hits.per.day");
    private static final String STR_USER_STOP_ACTION          = ResourceBundleManager.getString("user.stop.action");
    private static final String STR_CONTROLLED_PARAMETER      = ResourceBundleManager.getString("controlled.parameter");
    private static final String STR_NUMBER_OF_AGENTS          = ResourceBundleManager.getString("number.of.agents");
    private static final String STR_SCENARIO                  = ResourceBundleManager.getString("scenario");
    private static final String STR_INSTANCES                 = ResourceBundleManager.getString("instances");
    private static final String STR_PROFILES                  = ResourceBundleManager.getString("profiles");
    private static final String STR_DELAY                     = ResourceBundleManager.getString("delay");
    private static final String STR_MS                        = ResourceBundleManager.getString("ms");
    private static final String STR_TEST_INFORMATION          = ResourceBundleManager.getString("test.information");


    /**
     * Indent unit for nested lines: one TAB for each item, two for a profile's properties, three
     * for each line of a property value.
     */
    protected static final String           TAB               = "    ";
    /**
     * Created empty and given the header font in the constructor, so any text set on it later
     * matches the summary above it.
     */
    protected JLabel qosDescription = new JLabel();

    protected SimOutputDescriptor descriptor;
    /**
     * When null, getPopupMenu falls back to an empty menu.
     */
    protected PopupMenuChainLink parentPopupMenuLink;

    /**
     * The descriptor is stored before any text is built, and every text block is computed once
     * here, so later changes to the descriptor do not show until a new view is made.
     */
    protected SimulationInfoView(SimOutputDescriptor descriptor) {
        this.descriptor = descriptor;

        setLayout(new BorderLayout());

        JPanel northPanel = new JPanel(new BorderLayout(10, 10));
        JTextArea headerText = new JTextArea();
        JTextArea scenarioText = new JTextArea();
        // The text area's own background is reused for every panel, so the thumbnail and the label
        // sit on the same color as the text.
        Color color = headerText.getBackground();
        northPanel.setBackground(color);
        headerText.setEditable(false);
        scenarioText.setEditable(false);
        headerText.setBackground(color);
        scenarioText.setBackground(color);

        // Order of blocks: header, scenario, instances, profiles, each started on a new line after
        // the previous block's trailing newline.
        headerText.setText(getDescriptionHeader(descriptor));
        headerText.append("\n" + getScenarioDescription(descriptor));
        headerText.append("\n" + getInstancesDescription(descriptor));
        headerText.append("\n" + getProfilesDescription(descriptor));

        northPanel.add(headerText, BorderLayout.CENTER);

        qosDescription.setFont(headerText.getFont());
        northPanel.add(qosDescription, BorderLayout.SOUTH);
        // The thumbnail is optional: createScenarioImage returns null when the duration or
        // parameter properties are missing or not numeric, and then the east panel is never added.
        GraphThumbnail thumbnail = createScenarioImage(descriptor);
        if (thumbnail != null) {
            ImageIcon icon = new ImageIcon(thumbnail.getImage());
            JLabel scenarioGraph = new JLabel(icon);
            JPanel eastPanel = new JPanel(new BorderLayout());
            eastPanel.setBackground(color);
            eastPanel.add(scenarioGraph, BorderLayout.NORTH);
            northPanel.add(eastPanel, BorderLayout.EAST);
        }

        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.setBackground(color);

        // Each adapter gets this view and the component it watches, so clicks on the text or the
        // surrounding panel reach the same popup logic.
        headerText.addMouseListener(new InfoViewMouseAdapter(this, headerText));
        scenarioText.addMouseListener(new InfoViewMouseAdapter(this, scenarioText));
        mainPanel.addMouseListener(new InfoViewMouseAdapter(this, mainPanel));

        // Scroll bars appear only when the summary and thumbnail are larger than the visible area.
        JScrollPane scroll = new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Turns each agent schedule, a KeySet, into a Vector of GraphPoint built from each Key's arg
     * and value, one Vector per schedule in enumeration order. It then reads the duration and
     * controlled parameter from the scenario properties. It returns null when either is missing or
     * any number fails to parse.
     */
    public static GraphThumbnail createScenarioImage(SimOutputDescriptor descriptor) {
        Enumeration enumr = descriptor.getAgentSchedules().elements();
        Vector agentSchedules = new Vector();

        while (enumr.hasMoreElements()) {
            KeySet keySet = (KeySet) enumr.nextElement();
            Iterator iter = keySet.getIterator();

            Vector points = new Vector();
            while (iter.hasNext()) {
                Key key = (Key) iter.next();
                GraphPoint gp = new GraphPoint(key.getArg(), key.getValue());
                points.add(gp);
            }

            agentSchedules.add(points);
        }

        // Copies the schedules into an array in the same order, so index i of the array is the
        // i-th schedule enumerated.
        Vector[] pointArray = new Vector[agentSchedules.size()];
        for (int i = 0; i < pointArray.length; i++) {
            pointArray[i] = (Vector) agentSchedules.elementAt(i);
        }

        Properties pps = descriptor.getScenarioProperties();
        String durationStr = pps.getProperty(SimOutputDescriptor.SCENARIO_DURATION);
        String paramStr = pps.getProperty(SimOutputDescriptor.SCENARIO_PARAM);
        // Both properties must be present; otherwise there is no axis length or title, and no
        // thumbnail is drawn.
        if(durationStr != null && paramStr != null)
        {
        	try {
        		long duration = Long.parseLong(durationStr);
        		int param = Integer.parseInt(paramStr);
        		String title = "";
        		// Parameter 0 labels the graph with the agent count. Any other value reads the
        		// invocation mode instead: 0 to 3 map to hits per second, minute, hour and day.
        		// Any other mode leaves the title empty.
        		if (param == 0) {
        			title = STR_AGENTS;
        		} else {
        			// When this property is missing, Integer.parseInt(null) throws
        			// NumberFormatException, so the catch below returns null as well.
        			paramStr = pps.getProperty("scenario-invocation-mode");
        			param = Integer.parseInt(paramStr);
        			if (param == 0) {
        				title = STR_HITS_PER_SECOND;
        			} else if (param == 1) {
        				title = STR_HITS_PER_MINUTE;
        			} else if (param == 2) {
        				title = STR_HITS_PER_HOUR;
        			} else if (param == 3) {
        				title = STR_HITS_PER_DAY;
        			}
        		}
        		// The cast keeps only the low 32 bits of the duration, so a duration above
        		// Integer.MAX_VALUE reaches the thumbnail as a different number.
        		GraphThumbnail gt = new GraphThumbnail(pointArray, (int) duration, title);
        		
        		return gt;
        	} catch (NumberFormatException e) {
        		Log.general().error(e.getMessage(), e);
        		return null;
        	}
        }
        else return null;
    }

    /**
     * Lists the project, start and stop times one per line, then a user stop description when
     * present. A missing project name prints as an empty value rather than "null".
     */
    public static String getDescriptionHeader(SimOutputDescriptor descriptor) {
        StringBuffer header = new StringBuffer();

        String projectName = descriptor.getOutputProperties().getProperty(SimOutputDescriptor.OUTPUT_PROJECT);
        if (projectName == null) {
            projectName = "";
        }
        header.append(STR_PROJECT + ":  " + projectName + "\n");
        header.append(STR_STARTED + ":  " + descriptor.getStartTime() + "\n");
        header.append(STR_FINISHED + ": " + descriptor.getStopTime() + "\n");

        // The stop block is set off by a blank line and appears only when the descriptor has a
        // custom stop description.
        String stopDesc = descriptor.getCustomStopDescription();
        if (stopDesc != null) {
            header.append("\n" + STR_USER_STOP_ACTION + ": " + stopDesc + "\n");
        }

        return new String(header);
    }

    /**
     * Lists every available instance first and then every unavailable one, each on its own
     * indented line. Unavailable ones carry the unavailable marker in parentheses, so an empty
     * descriptor yields only the heading line.
     */
    public static String getInstancesDescription(SimOutputDescriptor descriptor) {
        StringBuffer id = new StringBuffer();
        id.append(STR_INSTANCES);
        id.append(":\n");

        Enumeration instances = descriptor.getAvailableInstances().elements();
        while (instances.hasMoreElements()) {
            InstanceInfo ii = (InstanceInfo) instances.nextElement();
            id.append(TAB + ii.toString());
            id.append("\n");
        }

        instances = descriptor.getUnavailableInstances().elements();
        while (instances.hasMoreElements()) {
            InstanceInfo ii = (InstanceInfo) instances.nextElement();
            id.append(TAB + ii.toString() + " (" + Instance.STR_UNAVAILABLE + ")");
            id.append("\n");
        }

        return new String(id);
    }

    /**
     * Writes the scenario name, then one indented line naming the controlled parameter, chosen the
     * same way as the thumbnail title.
     */
    public static String getScenarioDescription(SimOutputDescriptor descriptor) {
        Properties scenarioProps = descriptor.getScenarioProperties();
        StringBuffer sd = new StringBuffer();

        sd.append(STR_SCENARIO);
        // A missing name is concatenated as the text "null".
        sd.append(": " + scenarioProps.getProperty(SimOutputDescriptor.SCENARIO_NAME) + "\n");

        // Describe parameter controlled by this scenario
        try {
            // With no parameter property, parseInt(null) throws, the catch swallows it, and only
            // the name line and a newline remain. If the parameter is nonzero but the invocation
            // mode is missing or invalid, the "controlled parameter:" label has already been
            // appended and stays without a value.
            String paramStr = scenarioProps.getProperty(SimOutputDescriptor.SCENARIO_PARAM);
            int param = Integer.parseInt(paramStr);

            String paramDesc = STR_CONTROLLED_PARAMETER + ": ";
            sd.append(TAB + paramDesc);
            
            if (param == 0) {
                sd.append(STR_NUMBER_OF_AGENTS);
            } else {
                paramStr = scenarioProps.getProperty("scenario-invocation-mode");
                param = Integer.parseInt(paramStr);
                if (param == 0) {
                    sd.append(STR_HITS_PER_SECOND);
                } else if (param == 1) {
                    sd.append(STR_HITS_PER_MINUTE);
                } else if (param == 2) {
                    sd.append(STR_HITS_PER_HOUR);
                } else if (param == 3) {
                    sd.append(STR_HITS_PER_DAY);
                }
            }
        } catch (NumberFormatException nfe) {
            // ok, no param is controlled
        }
        // Always closes the scenario block with a newline, whether or not a parameter line was
        // written.
        sd.append("\n");

        return new String(sd);
    }

    /**
     * Splits a string on '\n' and drops the empty piece after a final newline. For example,
     * "a\nb\n" gives [a, b], "a\n\nb" gives [a, "", b], and "" gives an empty Vector.
     */
    protected static Vector extractLines(String str) {
        Vector lines = new Vector();
        int pos = 0;
        int newPos;
        // Each pass stores the text up to the next newline and moves pos just past it; the loop
        // stops when no newline remains.
        while (pos < str.length() && pos >= 0 && (newPos = str.indexOf('\n', pos)) != -1) {
            lines.add(str.substring(pos, newPos));
            pos = newPos + 1;
        }
        // Keeps the tail after the last newline only when it is non-empty.
        if (pos >= 0 && pos < str.length()) {
            lines.add(str.substring(pos));
        }
        return lines;
    }

    /**
     * For each profile's Properties, writes its name, then its delay in ms when set, then every
     * other property as "key:" followed by its value's lines, each indented one level deeper.
     */
    public static String getProfilesDescription(SimOutputDescriptor descriptor) {
        StringBuffer pd = new StringBuffer();
        pd.append(STR_PROFILES + ":");

        // Profiles are listed in the order the descriptor's collection enumerates them.
        Enumeration profilesProps = descriptor.getProfileProperties().elements();
        while (profilesProps.hasMoreElements()) {
            Properties pps = (Properties) profilesProps.nextElement();

            // write profile name
            pd.append("\n" + TAB + pps.getProperty(SimOutputDescriptor.PROFILE_NAME));

            // Write delay, if the profile has one
            String delay = pps.getProperty(SimOutputDescriptor.PROFILE_DELAY_MS);
            // Profiles without a delay property get no delay line.
            if (delay != null) {
                pd.append("\n" + TAB + TAB + STR_DELAY + ": " + delay + " " + STR_MS);
            }

            // Write remaining profiles properties, except few special ones
            Enumeration keys = pps.propertyNames();
            // Keys come in the order propertyNames returns, which Properties does not sort; they
            // include keys from any defaults. Name and delay are skipped because they were already
            // written above.
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                if (!key.equals(SimOutputDescriptor.PROFILE_DELAY_MS) && !key.equals(SimOutputDescriptor.PROFILE_NAME)) {
                    String value = pps.getProperty(key);
                    pd.append("\n" + TAB + TAB + key + ":");

                    // Write value of this property, split into lines
                    Vector lines = extractLines(value);
                    // A multi-line value becomes several lines at triple indentation; an empty
                    // value leaves only the "key:" line.
                    for (int i = 0; i < lines.size(); i++) {
                        pd.append("\n" + TAB + TAB + TAB + lines.elementAt(i).toString());
                    }
                }
            }
        }
        pd.append("\n");

        return new String(pd);
    }

    public String getTitle() {
        return SimulationInfoView.STR_TEST_INFORMATION;
    }

    public String canApply() {
        return null;
    }

    public void apply() {
    }

    /**
     * The args are not used. With a parent link set, the parent's menu is returned, built with
     * null args; otherwise a new empty menu is returned.
     */
    public JPopupMenu getPopupMenu(Hashtable args) {
        JPopupMenu popup = null;
        if (parentPopupMenuLink != null) {
            popup = parentPopupMenuLink.getPopupMenu(null);
        } else {
            popup = new JPopupMenu();
        }

        return popup;
    }

    /**
     * Must be called before the first right-click for the parent's menu items to appear.
     */
    public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
        parentPopupMenuLink = parentLink;
    }

}
