/*
 * Evaluates a quality-of-service check against a monitor's samples in a load-test output. apply
 * builds a fresh resolver from resultType, feeds it every sample for monitorID, then compares the
 * resolved average, minimum or maximum with threshold using operator, setting status and a details
 * line. The monitor, operator, threshold and result type are set through accessors or the view
 * from createControl, and readExternal and writeExternal persist them in the same field order.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.AvgResultResolver;
import webtool.loadtest.sim.qos.MaxResultResolver;
import webtool.loadtest.sim.qos.MinResultResolver;
import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.ResultResolver;
import webtool.loadtest.sim.qos.ResultResolverConstants;
import webtool.loadtest.sim.qos.metric.view.MonitorMetricView;

/**
 * A metric using the results of a monitor executing in the load test. A
 * monitor metric can use the minimum, maximum, or average result of a monitor.
 */
public class MonitorMetric 
    extends QOSMetric 
    implements ResultResolverConstants, OperatorConstants {
    
    /**
     * Written before this class's fields; readExternal rejects any other number with
     * UnsupportedVersion.
     */
    private static final int VERSION = 1;

    private static final String STR_NONE_AVAILABLE = ResourceBundleManager.getString("none.available");
    private static final String STR_UNRECOGNIZED = ResourceBundleManager.getString("unrecognized.result.type");
    private static final String STR_SUMMARY = ResourceBundleManager.getString("monitor.metric.summary");
    private static final String STR_NOT_AVAILABLE = ResourceBundleManager.getString("monitor.metric.not.available");

    public static final String SUMMARY = STR_SUMMARY;
    public static final String NONE_AVAILABLE = STR_NONE_AVAILABLE;
    
    /**
     * Values are compared at four decimal places, rounded to the nearest whole number. For example, result
     * 1.23454 gives 12345 and threshold 1.2345 gives 12345, so "==" holds.
     */
    private static final double ACCURRACY = 10000.0;

    private String monitorID = "";
    private String operator = "";
    private double threshold = 0;

    private static final int DEFAULT_RESULT_TYPE = 0;
    /**
     * Selects the resolver in resetResolver and the RESULT_TYPES label in getDescription: 0 is
     * average, 1 minimum, 2 maximum.
     */
    private int resultType = DEFAULT_RESULT_TYPE;

    /**
     * Transient and rebuilt at the start of each apply, so samples from an earlier run never carry
     * over.
     */
    private transient ResultResolver resolver;          
    
    public MonitorMetric() {
    }
    
    public MetricView createControl(Branch parent) {
        return new MonitorMetricView(this, parent);
    }

    public void apply(LoadTestOutput output) {
            
        // The placeholder shown when no monitor exists is treated as unavailable; only the details
        // change and status is left as it was.
        if(monitorID.equals(STR_NONE_AVAILABLE)) {
            setDetails(STR_NOT_AVAILABLE);
            return;
        }
        
        // An unset monitor leaves both status and details untouched.
        if(monitorID.equals("")) {
            return;
        }
        
        resetResolver();
        
        Vector values = output.getMonitorOutputs(monitorID);
        
        for(int i = 0; i < values.size(); i++) {
            // Each sample is given weight 1, and every element must be a Double or the cast fails.
            resolver.sample(((Double) values.elementAt(i)).doubleValue(), 1);
        }
        
        double result = resolver.resolveResult();
        
        // compare as scaled whole numbers to avoid floating-point equality issues
        long wholeResult = Math.round(result * ACCURRACY);     
        long wholeThreshold = Math.round(threshold * ACCURRACY);
        // Example: operator "<=" with threshold 2.5 and result 2.49996 gives 24999.6, which rounds
        // to 25000 against 25000, so status is true. An operator outside this chain leaves status
        // unchanged.
        if("<".equals(operator)) {                 
            status = wholeResult < wholeThreshold;
        }
        else if(">".equals(operator)) {
            status = wholeResult > wholeThreshold;
        }
        else if("==".equals(operator)) {
            status = wholeResult == wholeThreshold;
        }
        else if("<=".equals(operator)) {
            status = wholeResult <= wholeThreshold;
        }
        else if(">=".equals(operator)) {
            status = wholeResult >= wholeThreshold;            
        }
        else if("!=".equals(operator)) {
            status = wholeResult != wholeThreshold;
        }
        
        // The details text uses the resolver's own type label and the tidied result, not the
        // scaled whole number used for the comparison.
        double prettyResult = makePrettyDouble(result);
        setDetails(monitorID + " " + resolver.getResultType() + " = " + Double.toString(prettyResult));
    }

    private void resetResolver() {
        
        switch(resultType) {
            
            // Unknown codes are logged and fall back to average, matching DEFAULT_RESULT_TYPE, so
            // apply still produces a result.
            case 0: resolver = new AvgResultResolver(); break;
            case 1: resolver = new MinResultResolver(); break;
            case 2: resolver = new MaxResultResolver(); break;
            
            default: 
                AppLogger.logException(new IllegalArgumentException(STR_UNRECOGNIZED));
                resolver = new AvgResultResolver(); 
                break;
        }
    }

    public String getMonitorID() {
        return monitorID;
    }
    
    public void setMonitorID(String monitorID) {
        this.monitorID = monitorID;
    }
    
    public String getOperator() {
        return operator;
    }
    
    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    public double getThreshold() {
        return threshold;
    }
    
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
    
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        
        int version = in.readIntVersion();
        
        switch(version) {
            
            case VERSION: break;
            default: throw new UnsupportedVersion(version);
        }
        
        monitorID = in.readUTF("monitorID");
        operator = in.readUTF("operator");
        threshold = in.readDouble("threshold");
        // resultType is read last with DEFAULT_RESULT_TYPE as a fallback; the order of these reads
        // must match the writes in writeExternal.
        resultType = in.readByte("resultType", DEFAULT_RESULT_TYPE);
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        
        // The superclass fields are written while buffering is on, and they come before this
        // class's version number and fields.
        out.startBufferingWrites();
        super.writeExternal(out);
        out.stopBufferingWrites();
        
        out.writeIntVersion(VERSION);
        out.writeUTF(monitorID, "monitorID");
        out.writeUTF(operator, "operator");
        out.writeDouble(threshold, "threshold");
        out.writeByte(resultType, "resultType", DEFAULT_RESULT_TYPE);
    }

    public int getResultType() {
        return resultType;
    }
    
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
    
    public String getSummary() {
        return STR_SUMMARY;
    }

    public void joinGroup(Group master) {
        // A MetricGroup is joined through its monitor member; any other group is ignored.
        if(master instanceof MetricGroup) {
          ((MetricGroup) master).monitor.addMember(this);
        }
    }

    public String getDescription() {
        String description = monitorID + " ";
        // Example: monitor cpu, type 1, operator "<" and threshold 80.0 give cpu, the lower-cased
        // RESULT_TYPES[1] label, STR_MUST_BE, <, and 80.0, each separated by a space.
        description += ((String) RESULT_TYPES[resultType]).toLowerCase() + " ";
        description += STR_MUST_BE + " ";
        description += operator + " ";
        description += threshold;
        return description;
    }
}
