/*
 * Judges latency by the percentage of selected hits whose execution time meets the boundary
 * condition against a millisecond limit. That percentage then passes or fails against a target
 * percent under a comparison operator. apply builds a fresh Evaluator from boundary and latency,
 * feeds it every hit chosen by FilterableMetric's nested or flat hit filter, and compares the
 * result to percent. The outcome goes to the inherited status and details, and the percentage is
 * kept for getLastResult. These settings are streamed after the filter state.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.Evaluator;
import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.view.LatencyMetricView;

public class LatencyMetric extends FilterableMetric implements OperatorConstants
{
    private static final int VERSION = 1;

    private final static String STR_SUMMARY = ResourceBundleManager.getString("latency.metric.summary");

    private final static String STR_MS = ResourceBundleManager.getString("ms");

    private final static String STR_PERCENT_OF_HITS_EXECUTING = ResourceBundleManager.getString("percent.of.hits.executing");

    public final static String SUMMARY = STR_SUMMARY;

    private int latency = 0;

    private int percent = 0;

    private String operator = "";

    private String boundary = "";

    /**
     * Transient and replaced on each apply, so samples from an earlier run never mix into the next
     * count.
     */
    private transient Evaluator evaluator;

    /**
     * Null until apply first runs.
     */
    private ApplyResult _lastResult;

    public class ApplyResult
    {
        int _percent;

        public int getPercent()
        {
            return _percent;
        }
    }

    public ApplyResult getLastResult()
    {
        return _lastResult;
    }

    public MetricView createControl( Branch control )
    {
        return new LatencyMetricView( this, control );
    }

    public void apply( LoadTestOutput output )
    {
        // The evaluator receives every hit's execution time and is then asked for a percent given
        // the total hit count.
        this.evaluator = new Evaluator( boundary, latency );

        Vector allHits = sampleAllHits( (LoadTestOutputImpl) output );

        _lastResult = new ApplyResult();
        _lastResult._percent = evaluator.evaluate( allHits.size() );

        // Example: an evaluated 92 with operator ">=" and percent 90 sets status true; an operator
        // outside these six leaves status as it was.
        if ( "<".equals( operator ) )
        {
            status = _lastResult._percent < percent;
        }
        else if ( ">".equals( operator ) )
        {
            status = _lastResult._percent > percent;
        }
        else if ( "==".equals( operator ) )
        {
            status = _lastResult._percent == percent;
        }
        else if ( "<=".equals( operator ) )
        {
            status = _lastResult._percent <= percent;
        }
        else if ( ">=".equals( operator ) )
        {
            status = _lastResult._percent >= percent;
        }
        else if ( "!=".equals( operator ) )
        {
            status = _lastResult._percent != percent;
        }

        // Details show the percentage label, latency, ms label and boundary, then the measured
        // value, as in "= 92%".
        setDetails( STR_PERCENT_OF_HITS_EXECUTING + " " + latency + " " + STR_MS + " " + boundary + " = "
                        + _lastResult._percent + "%" );
    }

    private Vector sampleAllHits( LoadTestOutputImpl output )
    {
        Vector<SingleOutput> hits = new Vector<SingleOutput>();
        
        SimulationOutput simOutput = output.getOutput();
        // Nested hit filtering is chosen exactly when the simulation output has runnable output
        // paths, mirroring FilterableMetric.getReports.
        if ( simOutput.getSimulationOutputHelper().hasRunnableOutputPaths() ) {
            hits = getHits( output, true );
        } else {
            hits = getHits( output, false );
        }
        
        for ( int i = 0; i < hits.size(); i++ )
        {
            SingleOutput out = hits.elementAt( i );
            // Each hit's execution time is sampled; the returned Vector's size becomes the
            // denominator passed to evaluate.
            evaluator.sample( out.getExeTime() );
        }

        return hits;
    }

    /**
     * @return Returns the operator.
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * @param operator
     *            The operator to set.
     */
    public void setOperator( String operator )
    {
        this.operator = operator;
    }

    /**
     * @return Returns the latency.
     */
    public int getLatency()
    {
        return latency;
    }

    /**
     * @param threshold
     *            The latency to set.
     */
    public void setLatency( int threshold )
    {
        this.latency = threshold;
    }

    /**
     * @return Returns the percent.
     */
    public int getPercent()
    {
        return percent;
    }

    /**
     * @param percent
     *            The percent to set.
     */
    public void setPercent( int percent )
    {
        this.percent = percent;
    }

    public void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
    {
        super.readExternal( in );
        int version = in.readIntVersion();
        switch ( version )
        {
        // Read order must match writeExternal: latency, percent, operator, boundary.
        case 1:
            this.latency = in.readInt( "latency" );
            this.percent = in.readInt( "percent" );
            this.operator = in.readUTF( "operator" );
            this.boundary = in.readUTF( "boundary" );
            break;
        default:
            throw new UnsupportedVersion( version );
        }
    }

    public void writeExternal( SerializationOutput out ) throws IOException
    {
        out.startBufferingWrites();
        super.writeExternal( out );
        out.stopBufferingWrites();
        out.writeIntVersion( VERSION );

        out.writeInt( latency, "latency" );
        out.writeInt( percent, "percent" );
        out.writeUTF( operator, "operator" );
        out.writeUTF( boundary, "boundary" );
    }

    /**
     * @return boundary
     */
    public String getBoundary()
    {
        return boundary;
    }

    /**
     * @param boundary
     *            boundary
     */
    public void setBoundary( String boundary )
    {
        this.boundary = boundary;
    }

    public String getSummary()
    {
        return STR_SUMMARY;
    }

    public void joinGroup( Group master )
    {
        // Adds this metric to a MetricGroup's latency members; any other group type is ignored.
        if ( master instanceof MetricGroup )
        {
            ( (MetricGroup) master ).latency.addMember( this );
        }
    }

    public String getDescription()
    {
        // Builds text like the details line, but with the operator and target percent in place of
        // the measured value.
        String description = STR_PERCENT_OF_HITS_EXECUTING + " " + latency; 
        description += " " + STR_MS + " " + boundary + " " + STR_MUST_BE + " ";
        description += operator + " " + percent + "%";
        return description;
    }
}
