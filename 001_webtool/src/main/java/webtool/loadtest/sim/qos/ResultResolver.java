/*
 * Accumulates values through sample and reports one summary number through resolveResult.
 */
package webtool.loadtest.sim.qos;

public interface ResultResolver {
    public double resolveResult();

    public void sample(double value, long executionCount);

    public String getResultType();
}
