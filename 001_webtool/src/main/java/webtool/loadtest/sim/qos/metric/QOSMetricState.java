/*
 * Freezes a QOS metric's result as a separate metric: the constructor copies the source's name,
 * its status as text, its notes and its details, and keeps references to the source and its group.
 * apply does nothing, so the copied values never change.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.loadtest.sim.qos.metric.view.QOSMetricStateView;

public class QOSMetricState extends QOSMetric {
	
    private static final int VERSION = 1;
    
    private QOSMetric stateMetric;

    public QOSMetricState() {
    }
    
    /**
     * Status is passed as a string, so true becomes "true".
     */
    public QOSMetricState(QOSMetric metric, Group group) {
    	super(metric.getName(), String.valueOf(metric.getStatus()), metric.getNotes(), metric.getDetails());    	
        this.stateMetric = metric;
        this.group = group;
    }
    
    public void apply(LoadTestOutput output) {
        	// do nothing
    }
    
    public MetricView createControl(Branch parent) {
        return new QOSMetricStateView(this);
    }
    
    public QOSMetric getStateMetric() {
        return stateMetric;
    }
    
    public void setStateMetric(QOSMetric stateMetric) {
        this.stateMetric = stateMetric;
    }
    
    /**
     * The version is read before the superclass data because writeExternal writes it first. This
     * order is the reverse of the other metrics, so both methods must change together. stateMetric
     * is not part of the stream.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        
        int version = in.readIntVersion();
        super.readExternal(in);
        
        switch(version) {
            
            case VERSION: break;
            default: throw new UnsupportedVersion(version);
        }
    }
    
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
    }
}
