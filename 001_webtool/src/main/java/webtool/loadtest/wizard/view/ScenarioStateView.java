/*
 * Builds a wizard page where the user picks one scenario from a list, sets its load mode, run
 * duration and peak value, and sees a thumbnail of its load graph. Combo and peak field events and
 * duration changes from the time selector go through applyScenario. It writes the controls' values
 * into the scenario whose name the ScenarioState holds as current, then redraws the thumbnail.
 * Picking another radio button only switches that current name and syncs the peak field and
 * picture. apply() finally stores the current scenario as a one-element scenario list in the
 * state.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.GraphThumbnail;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TextTimeSelector;
import com.ellelia.simulator.view.TimeSelectorListener;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.wizard.ScenarioState;

/**
 * Serves as the ActionListener for the combo box, the peak field and every radio button, and as
 * the TimeSelectorListener for the duration selector.
 */
public class ScenarioStateView extends WizardPanel implements TimeSelectorListener, ActionListener {
    
    private static final String STR_CONTROLLED_PARAMETER = ResourceBundleManager.getString("controlled.parameter"); //$NON-NLS-1$
    private static final String STR_NUMBER_OF_AGENTS = ResourceBundleManager.getString("number.of.agents"); //$NON-NLS-1$
    private static final String STR_HITS_PER_SECOND = ResourceBundleManager.getString("hits.per.second"); //$NON-NLS-1$
    private static final String STR_HITS_PER_MINUTE = ResourceBundleManager.getString("hits.per.minute"); //$NON-NLS-1$
    private static final String STR_HITS_PER_HOUR = ResourceBundleManager.getString("hits.per.hour"); //$NON-NLS-1$
    private static final String STR_HITS_PER_DAY = ResourceBundleManager.getString("hits.per.day"); //$NON-NLS-1$
    private static final String STR_SCHEDULE = ResourceBundleManager.getString("schedule"); //$NON-NLS-1$
    private static final String STR_DISTRIBUTION = ResourceBundleManager.getString("distribution"); //$NON-NLS-1$
    private static final String STR_SCENARIO_INFO = ResourceBundleManager.getString("scenario.info"); //$NON-NLS-1$
    private static final String STR_LOAD_TEST_MODE = ResourceBundleManager.getString("load.test.mode"); //$NON-NLS-1$
    private static final String STR_PEAK_VALUE = ResourceBundleManager.getString("peak.value"); //$NON-NLS-1$

    private static final String NL_INFO_ICON = "info"; //$NON-NLS-1$

    /**
     * Created in getDistributionComp only when the selected scenario is found; applyScenario and
     * changeScenario read it afterwards.
     */
    private WholeNumberField peakField;
    private JComboBox paramChooser;
    /**
     * Must exist before updatePicture runs, so getDistributionComp creates it before the first
     * update.
     */
    private JLabel picture;
    /**
     * Shared wizard state: supplies the known scenarios, the current scenario name and the latest
     * duration, and receives the final scenario list.
     */
    private ScenarioState state;


    /**
     * The state is assigned before init because building the controls reads the current scenario
     * name and latest duration from it.
     */
    public ScenarioStateView(Vector scenarios, ScenarioState state) {
        this.state = state;
        init(scenarios);
    }
    
    /**
     * Stacks the mode, schedule and distribution panels in one column; only the tip row gets
     * vertical weight, so spare height goes to it and the tip sits at the bottom.
     */
    private void init(Vector scenarios) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        JComponent modeComp = getModeComp();      
        add(modeComp, c);
        c.gridy++;
        JComponent timeComp = getScheduleComp();
        add(timeComp, c);
        c.gridy++;
        JComponent scheduleComp = getDistributionComp(scenarios);
        add(scheduleComp, c);
        c.gridy++;
        c.weighty = 1;
        c.anchor = GridBagConstraints.SOUTH;       
        add(getTipComp(), c);
    }

    private JComponent getModeComp() {
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;       
        c.gridx = 0;
        c.gridy = 0;
        JLabel paramLbl = new JLabel(STR_CONTROLLED_PARAMETER);
        paramChooser = new JComboBox(new String[] { STR_NUMBER_OF_AGENTS, STR_HITS_PER_SECOND, STR_HITS_PER_MINUTE, STR_HITS_PER_HOUR, STR_HITS_PER_DAY });
        // Preselects the entry matching the current scenario's stored settings; for example,
        // controlled parameter 1 with mode 2 selects the hits-per-hour entry. With no current
        // scenario the combo keeps its first item.
        Scenario s = findScenario(state.getCurrentScenarioName());
        if (s != null) {
            String mode = getParameter(s.getControlledParameter(), s.getInvocationMode());
            paramChooser.setSelectedItem(mode);
        }
        paramChooser.setMinimumSize(paramChooser.getPreferredSize());
        // The listener is added after the preselection, so the initial setSelectedItem does not
        // trigger applyScenario.
        paramChooser.addActionListener(this);
               
        c.insets.right = 5;
        comp.add(paramLbl, c);
        c.insets.right = 0;
        c.gridx++;
        comp.add(paramChooser, c);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(STR_LOAD_TEST_MODE));
        panel.add(comp, BorderLayout.WEST);
        return panel;
    }
    
    private JComponent getScheduleComp() {
        // The selector starts from the state's latest duration and reports edits through
        // timeValueChanged.
        TextTimeSelector comp = new TextTimeSelector(state.getLatestDuration());
        comp.addListener(this);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(STR_SCHEDULE));
        panel.add(comp, BorderLayout.WEST);
        return panel;
    }
    
    private JComponent getDistributionComp(Vector scenarios) {
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets.right = 20;
        c.gridx = 0;
        c.gridy = 0;
        ButtonGroup group = new ButtonGroup();
        // One radio button per scenario, with the scenario name as its action command so a click
        // can be mapped back through findScenario; the button whose name equals the current
        // scenario name starts selected.
        for (int i = 0; i < scenarios.size(); i++) {
            Scenario s = (Scenario)scenarios.get(i);
            JRadioButton rb = new JRadioButton(s.getName());
            rb.setActionCommand(s.getName());
            rb.setSelected(s.getName().equals(state.getCurrentScenarioName()));
            rb.addActionListener(this);
            comp.add(rb, c);
            group.add(rb);
            c.gridy++;
        }      
        // The selected button's name is resolved back to a scenario, which seeds both the
        // thumbnail and the peak field.
        Scenario s = findScenario(group.getSelection().getActionCommand());
        picture = new JLabel();
        picture.setBorder(new LineBorder(Color.LIGHT_GRAY));
        updatePicture(s);
        JLabel peakLabel = new JLabel(STR_PEAK_VALUE);
        if (s != null) {
            int peak = s.getCombinedMaximum();
            // The peak field starts at the scenario's combined maximum.
            peakField = new WholeNumberField(peak, 1, 1000, null);
        }
        // actionPerformed recognises this field as the event source and reapplies the scenario.
        peakField.addCustomListener(this);
        peakField.setColumns(4);
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.insets.right = 5;
        c.insets.left = 4;
        c.insets.bottom = 5;
        c.gridwidth = 1;
        comp.add(peakLabel, c);
        c.insets.right = 20;
        c.insets.left = 0;
        c.gridx++;
        comp.add(peakField, c);
        // The picture starts at row 0 and spans the remaining rows in the column right of the peak
        // field, so it sits beside the radio buttons.
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridy = 0;
        c.gridx++;
        c.insets.right = 0;
        comp.add(picture, c);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(STR_DISTRIBUTION));
        panel.add(comp, BorderLayout.WEST);
        return panel;
    }
    
    private JComponent getTipComp() {
        Icon icon = WebtoolApp.getApp().getIcon(NL_INFO_ICON);
        JLabel label = new JLabel(STR_SCENARIO_INFO, icon, SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setBorder(new EmptyBorder(4, 4, 0, 4));
        label.setIconTextGap(6);
        return label;
    }
    
    /**
     * Pushes the controls into the current scenario, then hands the state a list holding only that
     * scenario; the other known scenarios are not passed on.
     */
    public void apply() {
        Vector scenarios = new Vector();
        Scenario scenario = findScenario(state.getCurrentScenarioName());
        applyScenario();
        scenarios.add(scenario);
        state.setScenarios(scenarios);
    }

    /**
     * The new duration is stored first because applyScenario reads it back from the state.
     */
    public void timeValueChanged(long newValue) {
        state.setLatestDuration(newValue);
        applyScenario();
    }

    // 0 = number of agents, 1 = hits per time unit
    private int getControlledParameter() {
        // Defaults to 1, so every hits-per-unit entry maps to 1 and only the agents entry maps to
        // 0.
        int param = 1;
        String selection = (String)paramChooser.getSelectedItem();
        if (STR_NUMBER_OF_AGENTS.equals(selection)) {
            param = 0;
        }
        return param;
    }

    // 0 = per second, 1 = per minute, 2 = per hour, 3 = per day
    private int getInvocationMode() {
        // Defaults to 0, which covers both the hits-per-second entry and the number-of-agents
        // entry.
        int invocationMode = 0;
        String selection = (String)paramChooser.getSelectedItem();
        if (STR_HITS_PER_MINUTE.equals(selection)) {
            invocationMode = 1;
        } else if (STR_HITS_PER_HOUR.equals(selection)) {
            invocationMode = 2;
        } else if (STR_HITS_PER_DAY.equals(selection)) {
            invocationMode = 3;
        }
        return invocationMode;
    }
    
    /**
     * Inverse of the two getters above: any controlled parameter other than 1 yields the agents
     * entry whatever the mode, and with 1 a mode outside 0..3 also leaves the agents entry.
     */
    public String getParameter(int controlledParameter, int mode) {
        String parameter = STR_NUMBER_OF_AGENTS;
        if (controlledParameter == 1) {
            switch (mode) {
                case 0:
                    parameter = STR_HITS_PER_SECOND;
                    break;
                case 1:
                    parameter = STR_HITS_PER_MINUTE;
                    break;
                case 2:
                    parameter = STR_HITS_PER_HOUR;
                    break;
                case 3:
                    parameter = STR_HITS_PER_DAY;
                    break;
            }
        }
        return parameter;
    }
    
    public void actionPerformed(ActionEvent e) {
        // Combo and peak field events reapply the settings; any other event comes from a scenario
        // radio button, whose action command is the scenario name.
        if (e.getSource() == peakField || e.getSource() == paramChooser) {
            applyScenario();
        } else {
            Scenario s = findScenario(e.getActionCommand());
            changeScenario(s);
        }
    }
    
    /**
     * Works on the scenario named as current in the state and does nothing if no known scenario
     * matches.
     */
    private void applyScenario() {
        Scenario s = findScenario(state.getCurrentScenarioName());
        if (s != null) {
            // An empty peak field leaves the schedulers' combined maximum unchanged instead of
            // reading a value from it.
            if (StringUtil.hasContent(peakField.getText())) {
                SimpleStaticAgentScheduler.setCombinedMaximum(s.getAgentSchedulers(), peakField.getValue());   
            }
            long latestDuration = state.getLatestDuration();
            // The duration is narrowed with intValue, which keeps only the low 32 bits, for the
            // schedulers' max x, while setDurationSec receives the full long.
            SimpleStaticAgentScheduler.setMaxX(s.getAgentSchedulers(), new Long(latestDuration).intValue());
            s.setDurationSec(latestDuration);

            s.setInvocationMode(getInvocationMode());
            s.setControlledParameter(getControlledParameter());

            // Redrawn after all values are set so the thumbnail shows the new peak, duration and
            // mode.
            updatePicture(s);
        }
    }
    
    /**
     * Switching writes nothing into either scenario. The current name is set before the peak field
     * is changed, so if that change fires an event, applyScenario acts on the new scenario. The
     * field is set only when it differs from the new scenario's combined maximum.
     */
    private void changeScenario(Scenario s) {
        if (s != null) {
            updatePicture(s);
            state.setCurrentScenarioName(s.getName());
            if (peakField.getValue() != s.getCombinedMaximum()) {
                peakField.setValue(s.getCombinedMaximum());
            }
        }
    }
    
    private void updatePicture(Scenario s) {
        GraphThumbnail thumbnail = LoadTestUtil.createScenarioImage(s);
        picture.setIcon(new ImageIcon(thumbnail.getImage()));
    }
    
    /**
     * Linear search over the state's known scenarios; returns null when no name matches, and the
     * last match when several share a name.
     */
    private Scenario findScenario(String name) {
        Scenario s = null;
        Vector scenarios = state.getKnownScenarios();
        for (int i = 0; i < scenarios.size(); i++) {
            Scenario candidate = (Scenario)scenarios.get(i);
            if (StringUtil.equals(candidate.getName(), name)) {
                s = candidate;
            }
        }
        return s;
    }
}
