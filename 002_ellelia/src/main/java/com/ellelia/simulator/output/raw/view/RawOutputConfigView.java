/*
 * Builds a Swing panel that edits a RawOutputConfiguration: two check boxes for recording graphs
 * and individual hits, stacked above a nested RunnableOutputConfigView that edits the
 * configuration's runnable-output settings. The check boxes are seeded from the configuration once
 * in init and written back only in apply(), while validation and enabling are passed down to the
 * nested view.
 */
package com.ellelia.simulator.output.raw.view;

import com.ellelia.simulator.output.raw.RawOutputConfiguration;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RawOutputConfigView
    extends ApplyableView
{
    private static final String STR_RECORD_GRAPHS =
        ResourceBundleManager.getString("record.graphs");

    private static final String STR_RECORD_HITS =
        ResourceBundleManager.getString("record.hits");

    /**
     * Configuration being edited; its values are read when the check boxes are built and
     * overwritten from them in apply().
     */
    protected RawOutputConfiguration roConfig;
    protected JCheckBox recordGraphs;
    protected JCheckBox recordHits;
    /**
     * Third row of the panel; it edits the RunnableOutputConfig taken from roConfig.
     */
    protected RunnableOutputConfigView runnableConfigView;

    public RawOutputConfigView(RawOutputConfiguration config)
    {
        this.roConfig = config;
        // Runs after roConfig is assigned because init reads the initial check box states from it.
        init();
    }

    protected void init()
    {
        setLayout(new BorderLayout());

        JPanel reportSettingsPanel = new JPanel(new GridBagLayout());
        reportSettingsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagLayout bag = (GridBagLayout) reportSettingsPanel.getLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;

        // gridy is incremented before each add, so the rows land at 1, 2 and 3 and row 0 stays
        // empty.
        c.gridy++;
        recordGraphs = new JCheckBox(STR_RECORD_GRAPHS);
        recordGraphs.setSelected(roConfig.getCreateOutput());
        bag.setConstraints(recordGraphs, c);
        reportSettingsPanel.add(recordGraphs);
        c.gridy++;
        recordHits = new JCheckBox(STR_RECORD_HITS);
        recordHits.setSelected(roConfig.getRecordIndividualHits());
        bag.setConstraints(recordHits, c);
        reportSettingsPanel.add(recordHits);

        c.gridy++;
        runnableConfigView = new RunnableOutputConfigView(roConfig.getRunnableOutputConfig());
        bag.setConstraints(runnableConfigView, c);
        reportSettingsPanel.add(runnableConfigView);

        // Placing the panel at NORTH keeps it at its preferred height instead of stretching
        // vertically.
        add(reportSettingsPanel, BorderLayout.NORTH);
    }

    public RunnableOutputConfigView getOutputConfigView()
    {
        return runnableConfigView;
    }

    /**
     * When enabled is true, the nested view restores its own computed states rather than enabling
     * all of its controls.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.recordGraphs.setEnabled(enabled);
        this.recordHits.setEnabled(enabled);
        this.runnableConfigView.setEnabled(enabled);
    }

    /**
     * Returns whatever the nested view returns, which is always null for RunnableOutputConfigView.
     */
    public String canApply()
    {
        return runnableConfigView.canApply();
    }

    /**
     * Only the two check boxes need copying here; the nested view writes its settings from its
     * listeners as the user changes them.
     */
    public void apply()
    {
        roConfig.setCreateOutput(recordGraphs.isSelected());
        roConfig.setRecordIndividualHits(recordHits.isSelected());
        runnableConfigView.apply();
    }
}
