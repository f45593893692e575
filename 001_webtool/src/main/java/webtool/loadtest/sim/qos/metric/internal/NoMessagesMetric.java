/*
 * Passes a run only when its output reports no internal messages, writing the count to the
 * details. getMetric runs apply straight away, and apply sets status itself, so no prior status is
 * needed. The stored form holds only the superclass state plus a version tag.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class NoMessagesMetric extends QOSMetric {

  private static final int VERSION = 1;

  private static final String NL_DETAILS = "Error message count = ";

  private static final String NL_DESCRIPTION = "Error message count must be == 0";

  public static QOSMetric getMetric(LoadTestScriptArgs scriptArgs) {
    NoMessagesMetric metric = new NoMessagesMetric();
    metric.apply(scriptArgs.getOutput());
    return metric;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    status = output.getInternalMessageCount() == 0;
    setDetails(NL_DETAILS + output.getInternalMessageCount());
  }

  public String getDescription() {
    return NL_DESCRIPTION;
  }

  /**
   * Reads the superclass state first, then the version tag; any version other than 1 throws
   * UnsupportedVersion.
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);

    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Mirrors readExternal: superclass state is written while buffering, then the version tag after
   * it.
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();

    super.writeExternal(out);

    out.stopBufferingWrites();

    out.writeIntVersion(VERSION); // VERSION 1
  }
}
