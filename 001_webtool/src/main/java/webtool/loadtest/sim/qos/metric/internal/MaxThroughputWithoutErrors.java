/*
 * Computes a load-test quality metric: the highest completion rate seen before the error-rate
 * graph first goes above zero. apply walks the two timeline graphs side by side, builds a readable
 * details string and stores the peak as the numeric status, while serialization adds only a
 * version number after the superclass state.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.qos.QOSNumberMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.util.TimeInterval;
import com.ellelia.util.Branch;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class MaxThroughputWithoutErrors extends QOSNumberMetric implements TimeConstants {
  private static final int VERSION = 1;
  private boolean reportFirstErrorTime = false;
  private boolean reportMaxHpsTime = false;
  
  public MaxThroughputWithoutErrors() {
  }

  public MetricView createControl(Branch parent) {
    return null;
  }
  
  public void apply(LoadTestOutput output) {
    // Clears details from any earlier run before new ones are built.
    setDetails(null);

    // timeline graphs
    Map outputs = output.getGraphOutputs(null, null);

    Vector errs, hits;
    errs = (Vector)outputs.get("Test Error Rate");
    hits = (Vector)outputs.get("Test Completion Rate");

    GraphPoint err = null;
    GraphPoint hit = null;
    int maxHps = 0;
    long maxHpsTimeMs = 0;
    long firstErrorTimeMs = -1;
    
    // Indexes both graphs by the error graph's length, so the completion graph must have at least
    // as many points.
    for (int i = 0; i < errs.size(); i++) {
      err = (GraphPoint)errs.get(i);
      hit = (GraphPoint)hits.get(i);
      
      // Looking for the first error
      if(err.y > 0.0) {
        firstErrorTimeMs = (long)err.x;
        break;
      }
      
      // Looking for max throughput in the prefix of graph stream (there were no errors encountered so far)
      if(hit.y >= maxHps) {
        maxHps = (int)hit.y;
        maxHpsTimeMs = (long)hit.x;
      }
    }
    
    StringBuffer buf;
    String workBuf;
    buf = new StringBuffer();
        
    // Max. HPS
    workBuf = NL_MAX + maxHps + NL_HPS;
    buf.append(workBuf);

    // firstErrorTimeMs stays -1 when no point had errors, so no first-error sentence is added
    // then.
    if(reportFirstErrorTime && firstErrorTimeMs >= 0) {    
      // First error at 
      workBuf = NL_FIRST_ERR;

      TimeInterval firstErrorTime = new TimeInterval(firstErrorTimeMs);

      workBuf += firstErrorTime;

      buf.append(workBuf);

      buf.append(NL_PERIOD);
    }
    
    if(reportMaxHpsTime) {
      // Max. HPS at 
      workBuf = NL_MAX_HPS_TIME;

      TimeInterval maxHpsTime =  new TimeInterval(maxHpsTimeMs);

      workBuf += maxHpsTime;

      buf.append(workBuf);

      buf.append(NL_PERIOD);
    }

    setDetails(buf.toString());

    // hit is null only when errs is empty. Otherwise numericStatus is the maximum error-free
    // completion rate found above.
    if(hit != null) {
      numericStatus = new Integer(maxHps);
    } else {
      Log.firewall("Unexpected value");
    }
    // Marked as evaluated even when no graph points existed.
    status = true;
  }

  private static final String NL_MAX = "Max. ";
  private static final String NL_FIRST_ERR = " First error at ";
  private static final String NL_HPS = " HPS";
  private static final String NL_MAX_HPS_TIME = "Max. HPS at ";
  private static final String NL_PERIOD = ".";
  public String getDescription() {
    return NL_DESC;
  }

  private static final String NL_DESC = "Max. throughput without errors.";
  
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int version = in.readIntVersion();
    switch (version) {
    // Version 1 carries no fields of its own, so nothing more is read.
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();

    // Written after the superclass state, matching the order readExternal reads it back.
    out.writeIntVersion(VERSION); // VERSION 1
  }
}
