/*
 * Tracks the largest sampled value and ignores execution counts; until a sample arrives,
 * resolveResult returns negative infinity.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.simulator.view.ResourceBundleManager;

public class MaxResultResolver implements ResultResolver{
    private final static String STR_MAX = ResourceBundleManager.getString("max");
    /**
     * Seeded with negative infinity so any finite first sample replaces it.
     */
    private double max = Double.NEGATIVE_INFINITY;
    public MaxResultResolver() {
    }
    public double resolveResult() {
        return max;
    }
    
    public void sample(double value, long executionCount) {
        max = Double.compare(value, max) > 0 ? value : max;
    }
    public String getResultType(){
        return STR_MAX;
    }


}
