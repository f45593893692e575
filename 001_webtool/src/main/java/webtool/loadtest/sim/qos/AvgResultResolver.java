/*
 * Computes a count-weighted mean: each sample adds value times its execution count to the sum, so
 * a value sampled three times weighs three times as much.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.simulator.view.ResourceBundleManager;

public class AvgResultResolver implements ResultResolver{
    private final static String STR_AVG = ResourceBundleManager.getString("avg");
    private double sum = 0.0;
    private long count = 0;
    public AvgResultResolver() {
    }
    public double resolveResult() {
        // Returns 0 instead of dividing by zero when no executions were sampled; samples (10, 1)
        // and (20, 3) give 70 / 4 = 17.5.
        return count > 0? sum / count : 0;
    }
    
    public void sample(double value, long executionCount) {
        count += executionCount;
        sum += value * executionCount;
    }
    public String getResultType(){
            return STR_AVG;
    }

}
