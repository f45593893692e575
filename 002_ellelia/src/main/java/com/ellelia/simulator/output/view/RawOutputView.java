/*
 * Gives the raw simulation output its own view: display behaviour is inherited from
 * CommonSimulationOutputView, and this class adds only a localized title.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;

public class RawOutputView extends CommonSimulationOutputView {

    private static final String STR_RAW_OUTPUT = ResourceBundleManager.getString("raw.output");

    public RawOutputView(SimulationOutput output) {
        super(output);
    }

    public void showFilterTreeView(boolean b) {
    }

    @Override
    public String getTitle() {

        return STR_RAW_OUTPUT;
    }
}
