/*
 * Stacks the machines table above the profiles table in a vertical split and forwards validation
 * and apply to both, machines first. canApply stops at the first non-null message. refresh
 * discards both tables and rebuilds them from the current scenario, keeping the divider position.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.StaticScenarioView;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JSplitPane;

public class WeightedScenarioTableView extends ApplyableView {

    protected Scenario scenario;
    protected StaticScenarioView parentView;
    protected WeightedMachinesTableView machinesView;
    protected WeightedProfilesTableView profilesView;
    protected JSplitPane split;

    public WeightedScenarioTableView(Scenario scenario, StaticScenarioView parentView) {
        this.scenario = scenario;
        this.parentView = parentView;

        init();
    }

    protected void init() {
        setLayout(new BorderLayout());

        machinesView = new WeightedMachinesTableView(scenario, this);
        profilesView = new WeightedProfilesTableView(scenario, this);

        // On the first call from the constructor split is still null, so the divider starts at
        // half the parent's preferred height, falling back to 200 when that half rounds to 0, as
        // it does for a height of 1.
        JSplitPane oldSplit = split;
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, machinesView, profilesView);
        if (oldSplit != null) {
            split.setDividerLocation(oldSplit.getDividerLocation());
        } else {
            int tableViewHeight = parentView.getPreferredSize().height / 2;
            if (tableViewHeight == 0) {
                tableViewHeight = 200;
            }
            split.setDividerLocation(tableViewHeight);
        }
        split.setDividerSize(2);
        split.setPreferredSize(new Dimension(parentView.getPreferredSize().width - 100, parentView.getPreferredSize().height - 100));
        add(split, BorderLayout.CENTER);
    }

    public void refresh() {
        // The old split is removed before init adds the new one; otherwise both would stay
        // children of this panel.
        remove(split);
        init();
        revalidate();
        repaint();
    }

    public StaticScenarioView getParentView() {
        return parentView;
    }

    public String canApply() {
        String errMsg = null;
        errMsg = machinesView.canApply();
        if (errMsg == null) {
            errMsg = profilesView.canApply();
        }
        return errMsg;
    }

    public void apply() {
        machinesView.apply();
        profilesView.apply();
    }
}
