/*
 * Builds a Swing panel that edits a StopSequenceConfig in place: a combo box chooses between quick
 * and formal stop and shows the matching description, and a check box with minute and second
 * fields turns a forced-stop delay on and sets it. Every listener writes straight into the shared
 * stopConfig, so each change reaches the config at once with no separate apply step. The config
 * must be supplied at construction, because init reads it for the initial selection, check state
 * and field values.
 */
package com.ellelia.simulator.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.StopSequenceConfig;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * View for configuring the stop sequence that will end the current scenario when running.
 */
public class StopSequenceConfigView
    extends JPanel
{
    //declarations for GUI
    private static final String STR_QUICK_STOP = ResourceBundleManager.getString("quick.stop");
    private static final String STR_FORMAL_STOP = ResourceBundleManager.getString("formal.stop");
    private static final String STR_QUICK_STOP_DESCRIPTION = ResourceBundleManager.getString("quick.stop.description");
    private static final String STR_FORMAL_STOP_DESCRIPTION = ResourceBundleManager.getString("formal.stop.description");
    private static final String STR_LAUNCH_FORCED_STOP = ResourceBundleManager.getString("launch.forced.stop");
    private static final String STR_LAUNCH_FORCED_STOP_MINUTES = ResourceBundleManager.getString("launch.forced.stop.minutes");
    private static final String STR_LAUNCH_FORCED_STOP_SECONDS = ResourceBundleManager.getString("launch.forced.stop.seconds");

    /** The StopSequenceConfig object for storing the stop sequence parameters */
    protected StopSequenceConfig stopConfig;

    /**
     * Constructs an instance of StopSequenceConfigView
     * @param stopConfig the paramters for configuring the stop sequence represented by this view.
     */
    public StopSequenceConfigView(StopSequenceConfig stopConfig)
    {
        this.stopConfig = stopConfig;
        // stopConfig is assigned before init() because init reads it for every initial widget
        // state and every listener writes to it.
        init();
    }

    protected void init()
    {
        setLayout(new BorderLayout());
        JPanel contents = new JPanel(new BorderLayout());
        // create the panel for selecting the stop sequence
        JPanel stopSelectionPanel = new JPanel();
        JComboBox stopSelection = new JComboBox();
        stopSelection.addItem(STR_QUICK_STOP);
        stopSelection.addItem(STR_FORMAL_STOP);
        stopSelectionPanel.add(stopSelection);
        stopSelectionPanel.setBorder(new EmptyBorder(0,5,0,5));
        // Declared final so the anonymous listener can refill it; it holds only the description of
        // the current choice.
        final JPanel stopDescriptionPanel = new JPanel();
        stopSelectionPanel.add(stopDescriptionPanel);
        stopSelection.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clearing first keeps a single description label in the panel; without it each
                // selection would stack another label.
                stopDescriptionPanel.removeAll();
                Object selection = stopSelection.getSelectedItem();
                // Any item other than the quick-stop string is treated as formal stop, which holds
                // because only these two items are added.
                if (selection.equals(STR_QUICK_STOP)) {
                    stopConfig.setStopType(StopSequenceConfig.StopType.QUICK_STOP);
                    stopDescriptionPanel.add(new JLabel(STR_QUICK_STOP_DESCRIPTION));
                } else {
                    stopConfig.setStopType(StopSequenceConfig.StopType.FORMAL_STOP);
                    stopDescriptionPanel.add(new JLabel(STR_FORMAL_STOP_DESCRIPTION));
                }
                // revalidate lays out the swapped child and repaint redraws it, since the children
                // changed after the panel was shown.
                stopDescriptionPanel.revalidate();
                stopDescriptionPanel.repaint();
            }
        });
        // set the default configuration type for the stop sequence.
        switch (stopConfig.getStopType()) {
        case FORMAL_STOP:
            stopSelection.setSelectedItem(STR_FORMAL_STOP);
            break;
        case QUICK_STOP:
            stopSelection.setSelectedItem(STR_QUICK_STOP);
            break;
        }
        // add the enable/disable and forcible termination delay panel for the user
        JPanel forcedStopPanel = new JPanel();
        forcedStopPanel.setBorder(new EmptyBorder(0,5,0,5));
        JCheckBox forcedStopCheck = new JCheckBox();
        JLabel forcedStop = new JLabel(STR_LAUNCH_FORCED_STOP);
        final WholeNumberField min = new WholeNumberField(stopConfig.getForcedStopDelayMin(), 0, 59, null);
        JLabel forcedStopMin = new JLabel(STR_LAUNCH_FORCED_STOP_MINUTES);
        final WholeNumberField sec = new WholeNumberField(stopConfig.getForcedStopDelaySec(), 0, 59, null);
        JLabel forcedStopSec = new JLabel(STR_LAUNCH_FORCED_STOP_SECONDS);
        forcedStopPanel.add(forcedStopCheck);
        forcedStopPanel.add(forcedStop);
        forcedStopPanel.add(min);
        forcedStopPanel.add(forcedStopMin);
        forcedStopPanel.add(sec);
        forcedStopPanel.add(forcedStopSec);
        forcedStopCheck.setSelected(stopConfig.isEnableForcedStop());
        // Editability follows the enabled flag, so the delay can be edited only while a forced
        // stop is on.
        min.setEditable(stopConfig.isEnableForcedStop());
        sec.setEditable(stopConfig.isEnableForcedStop());
        forcedStopCheck.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                // Only editability and the flag change here; the stored minute and second values
                // in stopConfig stay as they were while the forced stop is off.
                min.setEditable(forcedStopCheck.isSelected());
                sec.setEditable(forcedStopCheck.isSelected());
                stopConfig.setEnableForcedStop(forcedStopCheck.isSelected());
            }
        });
        //add listeners for updates on the forced stop delay time values.
        min.addCustomListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                // Minutes and seconds are stored separately; for example a delay of 1 min 30 s is
                // kept as min = 1 and sec = 30, not as 90 seconds.
                stopConfig.setForcedStopDelayMin(min.getValue());
            }
        });
        sec.addCustomListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                stopConfig.setForcedStopDelaySec(sec.getValue());
            }
        });
        contents.add(stopSelectionPanel, BorderLayout.NORTH);
        contents.add(forcedStopPanel, BorderLayout.WEST);
        // contents sits on the WEST edge, so the whole form keeps its preferred width instead of
        // stretching across the panel.
        add(contents, BorderLayout.WEST);
    }
}
