/*
 * Gives the QoS output its own view: all display behaviour comes from CommonSimulationOutputView,
 * and this class only supplies a localized title.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;

public class QOSOutputView extends CommonSimulationOutputView {

    private static final String STR_QOS_OUTPUT_VIEW = ResourceBundleManager.getString("qos.output.view");

    public QOSOutputView(SimulationOutput output) {
        super(output);
    }

    @Override
    public String getTitle() {
        return STR_QOS_OUTPUT_VIEW;
    }
}
