/*
 * Tracks the smallest sampled value and ignores execution counts; with no samples, resolveResult
 * returns Double.MAX_VALUE.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.simulator.view.ResourceBundleManager;

public class MinResultResolver implements ResultResolver{
    private final static String STR_MIN = ResourceBundleManager.getString("min");
    /**
     * Seeded with the largest finite double so any smaller first sample replaces it.
     */
    private double min = Double.MAX_VALUE;
    public MinResultResolver() {
    }
    public double resolveResult() {
        return min;
    }
    public void sample(double value,long executionCount) {
        min = Double.compare(value, min) < 0 ? value : min;
    }
    public String getResultType(){
       return STR_MIN;
    }


}
