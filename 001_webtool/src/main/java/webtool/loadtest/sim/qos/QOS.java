/*
 * Wraps a Scenario as a control factory: the metrics and the scenario are read straight from it,
 * and the toString label comes from the resource bundle.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.gui.ControlFactory;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.util.Vector;

import webtool.loadtest.sim.qos.view.QOSView;

public class QOS implements ControlFactory {
    private QOSView control = null;
    private Scenario scenario;

    public QOS(Scenario scenario) {
        this.scenario = scenario;
    }

    public Component createControl() {
        // The view is built on the first call only; later calls return that same instance instead
        // of building a new view over the scenario's metrics.
        if (control == null) {
            control = new QOSView(scenario.getMetrics(), null);
        }

        return control;
    }

    public Vector getMetrics() {
        return scenario.getMetrics();
    }

    public String toString() {
        return ResourceBundleManager.getString("qos");
    }

    public Scenario getScenario() {
        return scenario;
    }
}
