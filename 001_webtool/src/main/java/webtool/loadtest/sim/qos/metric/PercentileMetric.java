/*
 * Passes or fails a load test by the execution time at a chosen percentile of its hits. apply
 * collects the hits through the inherited getHits and sorts them by execution time. It asks
 * StatsUtil for the value at percentile, rounds it up to a whole number and compares it with
 * exeTimeLimit. The outcome is kept in _lastResult and shown as details, and the two settings are
 * stored through readExternal and writeExternal.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.stats.StatsUtil;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.metric.view.PercentileMetricView;

public class PercentileMetric extends FilterableMetric {

    /**
     * Holds the rounded percentile time from the most recent apply; getLastResult returns null
     * before the first apply.
     */
    public class ApplyResult {
        int _exeTime;

        public ApplyResult() {
        }

        public int getExeTime() {
            return _exeTime;
        }
    }

    private static final short VERSION = 1;

    private static final String STR_TYPE_NAME = ResourceBundleManager.getString("percentile.metric.type.name");
    private static final String STR_SUMMARY = ResourceBundleManager.getString("percentile.metric.summary");

    public static final String TYPE_NAME = STR_TYPE_NAME;
    public static final String SUMMARY = STR_SUMMARY;
    public static final String NL_ICON = "PercentileMetric";

    /**
     * Stored as a fraction, so 0.95 stands for the 95th percentile.
     */
    private double percentile;
    private int exeTimeLimit;

    private ApplyResult _lastResult;

    public ApplyResult getLastResult()
    {
        return _lastResult;
    }

    public void apply(LoadTestOutput output) {

        // The output must be a LoadTestOutputImpl, because the simulation output decides how hits
        // are filtered.
        LoadTestOutputImpl ltOut = (LoadTestOutputImpl)output;

        Vector<SingleOutput> hits = new Vector<SingleOutput>();

        // filter the hits only when runnable output paths are available
        SimulationOutput simOutput = ltOut.getOutput();
        if (simOutput.getSimulationOutputHelper().hasRunnableOutputPaths()) {
            hits = getHits(output, true);
        } else {
            hits = getHits(output, false);
        }

        SingleOutput[] outputs = createSortedSingleOutputs(hits);
        _lastResult = new PercentileMetric.ApplyResult();
        // The percentile value is rounded up, so 499.2 becomes 500.
        _lastResult._exeTime = (new Double(Math.ceil(StatsUtil.getPercentile(percentile, outputs)))).intValue();

        // Only a time strictly above the limit fails; with a limit of 500, a rounded time of 500
        // passes and 501 fails.
        if (new Integer(_lastResult._exeTime).compareTo(new Integer(exeTimeLimit)) > 0) {
            status = false;
        } else {
            status = true;
        }

        setDetails(ResourceBundleManager.getString("percentile.equals.compound",
                        new Object[] {
                             new Integer(getPercentilePercent()),
                             new Integer(_lastResult._exeTime)
                        }));

    }

    /**
     * Creates and sorts an array of SingleOutput objects
     * from the given Vector.
     */
    private SingleOutput[] createSortedSingleOutputs(Vector hits)
    {
        // Orders hits by ascending execution time, computed by subtraction.
        Sorter sorter = new Sorter()
        {
            public int compare(Object first, Object second)
            {
                SingleOutput outputA = (SingleOutput)first;
                SingleOutput outputB = (SingleOutput)second;
                
                return outputA.getExeTime() - outputB.getExeTime();
            }
        };
        
        SortableVector sortedOutputs = new SortableVector();
        
        for (int c = 0; c < hits.size(); c++)
        {
            sortedOutputs.insert(sorter, hits.get(c));
        }
        
        sortedOutputs.sort(sorter);
        
        SingleOutput[] outputs = new SingleOutput[sortedOutputs.size()];
        outputs = (SingleOutput[])sortedOutputs.toArray(outputs);
        return outputs;
    }

    public MetricView createControl(Branch parent) {
        return new PercentileMetricView(this, parent);
    }

    public int getExeTimeLimit() {
        return exeTimeLimit;
    }

    public void setExeTimeLimit(int exeTimeLimit) {
        this.exeTimeLimit = exeTimeLimit;
    }

    public double getPercentile() {
        return percentile;
    }

    public void setPercentile(double percentile) {
        this.percentile = percentile;
    }

    /**
     * Converts the fraction through float and rounds to a whole percent, so 0.95 gives 95 and
     * 0.999 gives 100.
     */
    public int getPercentilePercent() {
        return Math.round((new Float(getPercentile())).floatValue() * 100); 
    }

    /**
     * Adds this metric to the master's percentile subgroup; other group types are ignored.
     */
    public void joinGroup(Group master) {
        if(master instanceof MetricGroup) {
          ((MetricGroup) master).percentile.addMember(this);
        }
    }

    /**
     * The limit is passed as a Double here, while apply passes the measured time as an Integer.
     */
    public String getDescription() {
        return ResourceBundleManager.getString("percentile.must.be.compound",
            new Object[] {new Integer(getPercentilePercent()), new Double(getExeTimeLimit())});
    }

    /**
     * Superclass data comes first, then a short version and the two settings, the same order that
     * writeExternal uses.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        short version = in.readShortVersion();

        switch(version) {
            case VERSION:
                percentile = in.readDouble("percentile");
                exeTimeLimit = in.readInt("exeTimeLimit");
                break;

            default: throw new UnsupportedVersion(version);
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.startBufferingWrites();
        super.writeExternal(out);
        out.stopBufferingWrites();

        out.writeShortVersion(VERSION);
        out.writeDouble(percentile, "percentile");
        out.writeInt(exeTimeLimit, "exeTimeLimit");
    }
}
