/*
 * Measures loss as failed runs over all runs across the reports FilterableMetric.getReports
 * selects. That percentage passes or fails against an integer threshold under a comparison
 * operator. apply sums run and failure counts from execution mode 0 reports. It then checks
 * whether execution mode 1 yields any reports, to decide whether the details carry the
 * verified-results-only note. The percentage is kept for getLastResult and reflected in the
 * inherited status and details.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.view.LossMetricView;

public class LossMetric extends FilterableMetric implements OperatorConstants
{
    private static final int VERSION = 1;

    private final static String STR_LOSS = ResourceBundleManager.getString("loss");

    private final static String STR_SUMMARY = ResourceBundleManager.getString("loss.metric.summary");

    private final static String STR_PERCENT_OF_TOTAL_LOSS = ResourceBundleManager.getString("percent.of.total.loss");

    public final static String SUMMARY = STR_SUMMARY;

    private final static String STR_VERIFIED_RESULTS_ONLY = ResourceBundleManager.getString("verified.results.only");

    private String operator = "";

    private int threshold = 0;

    /**
     * Null until apply first runs.
     */
    private ApplyResult _lastResult;

    public class ApplyResult
    {
        double _result = 0;

        /**
         * @return result
         */
        public double getResult()
        {
            return _result;
        }
    }

    public ApplyResult getLastResult()
    {
        return _lastResult;
    }

    public MetricView createControl( final Branch parent )
    {
        return new LossMetricView( this, parent );
    }

    public void apply( final LoadTestOutput output )
    {
        // Long counters keep sums over many reports from overflowing int.
        long runCount = 0;
        long failureCount = 0;
        boolean verifiedResultsOnly = false;

        // Only reports for this mode feed the run and failure counts.
        Vector<SimRunnableOutput> verifiedReports = getReports( output, new ExecutionMode( 0 ) );
        for( SimRunnableOutput out : verifiedReports )
        {
            runCount += out.getRunCount();
            failureCount += out.getFailureCount();
        }

        String more = "";
        Vector<SimRunnableOutput> reports = getReports( output, new ExecutionMode( 1 ) );
        // The mode 1 reports serve only this emptiness check, never the counts.
        if ( reports.size() > 0 )
        {
            verifiedResultsOnly = true;
            more = STR_VERIFIED_RESULTS_ONLY;
        }

        _lastResult = new ApplyResult();
        // Example: 5 failures in 200 runs give 2.5; with zero runs the loss is 0 rather than a
        // division by zero.
        _lastResult._result = runCount > 0 ? (failureCount * 100d / runCount) : 0;

        // The double result is compared with the integer threshold, so 2.5 passes "<" with
        // threshold 3, and "==" needs exactly 3.0. An unknown operator leaves status unchanged.
        if ( "<".equals( operator ) )
        {
            status = _lastResult._result < threshold;
        }
        else if ( ">".equals( operator ) )
        {
            status = _lastResult._result > threshold;
        }
        else if ( "==".equals( operator ) )
        {
            status = Double.compare( _lastResult._result, threshold ) == 0;
        }
        else if ( "<=".equals( operator ) )
        {
            status = _lastResult._result <= threshold;
        }
        else if ( ">=".equals( operator ) )
        {
            status = _lastResult._result >= threshold;
        }
        else if ( "!=".equals( operator ) )
        {
            status = Double.compare( _lastResult._result, threshold ) != 0;
        }

        {
            // Only the displayed value passes through makePrettyDouble; the stored result and
            // status use the value before it.
            double prettyResult = makePrettyDouble( _lastResult._result );

            setDetails( STR_LOSS + " = " + prettyResult + "%" + " " + (verifiedResultsOnly ? more : "") );
        }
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
    public void setOperator( final String operator )
    {
        this.operator = operator;
    }

    public int getThreshold()
    {
        return threshold;
    }

    public void setThreshold( final int threshold )
    {
        this.threshold = threshold;
    }

    public void readExternal( final SerializationInput in ) throws IOException, ClassNotFoundException
    {
        super.readExternal( in );
        int version = in.readIntVersion();
        switch ( version )
        {
        // Reads operator, then threshold, the order writeExternal writes them.
        case 1:
            this.operator = in.readUTF( "operator" );
            this.threshold = in.readInt( "threshold" );
            break;
        default:
            throw new UnsupportedVersion( version );
        }
    }

    public void writeExternal( final SerializationOutput out ) throws IOException
    {
        out.startBufferingWrites();
        super.writeExternal( out );
        out.stopBufferingWrites();
        out.writeIntVersion( VERSION );

        out.writeUTF( operator, "operator" );
        out.writeInt( threshold, "threshold" );
    }

    public String getSummary()
    {
        return STR_SUMMARY;
    }

    public void joinGroup( final Group master )
    {
        // Adds this metric to a MetricGroup's loss members; other group types are ignored.
        if ( master instanceof MetricGroup )
        {
            ( (MetricGroup) master ).loss.addMember( this );
        }
    }

    public String getDescription()
    {
        String description = STR_PERCENT_OF_TOTAL_LOSS + " " + operator + " ";
        description += threshold + "%";
        return description;
    }
}
