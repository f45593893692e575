/*
 * Builds the branching wizard step for adding a QOS metric, with one child state for every metric
 * type code from MetricState.LO to MetricState.HI.
 */
package webtool.loadtest.sim.qos.view.wizard;

import com.ellelia.gui.DeprecatedDefaultBranchingWizardState;
import com.ellelia.simulator.view.ResourceBundleManager;

public class NewMetricState extends DeprecatedDefaultBranchingWizardState {
    private static final String STR_ADD_METRIC = ResourceBundleManager.getString("add.metric");
    private static final String STR_ADD_NEW_QOS_METRIC = ResourceBundleManager.getString("add.new.qos.metric");
    private static final String NL_ADD_METRIC = "AddMetric";

    public NewMetricState() {
        super(STR_ADD_METRIC, STR_ADD_NEW_QOS_METRIC, NL_ADD_METRIC);
        // The inclusive loop relies on the codes having no gaps; each code yields one child, added
        // in ascending code order.
        for (int i = MetricState.LO; i <= MetricState.HI; ++i) {
            addWizardState(MetricState.createState(i));
        }

    }

}
