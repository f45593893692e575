/*
 * Checks a run count or failure count from load-test output against a threshold. apply asks
 * applyResult for a total, then compares it with threshold using the operator string, and stores
 * the outcome in status and details. applyResult reads reports for execution modes 0 and 1 through
 * getReports and adds them up through countReports. _lastResult keeps the most recent total for
 * callers. writeExternal and readExternal handle version 1 of counter, operator and threshold, in
 * that order, after the superclass data.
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
import webtool.loadtest.sim.qos.metric.view.CountMetricView;

public class CountMetric extends FilterableMetric implements OperatorConstants {
   private static final int VERSION = 1;
   private static final String STR_SUMMARY = 
      ResourceBundleManager.getString("count.metric.summary");
   private static final String STR_VERIFIED_RESULTS_ONLY = 
      ResourceBundleManager.getString("verified.results.only");
   public static final String SUMMARY = STR_SUMMARY;
   
   /**
    * Holds the outcome of one evaluation: the summed count and a note that apply appends to the
    * details text.
    */
   public class ApplyResult{
      long _count = 0;
      String _extraDescripton = "";
      
      public long getCount() {
         return _count;
      }
   }
   
   /**
    * Only "Run Count" and "Failure Count" make countReports add anything; any other value leaves
    * the total at 0.
    */
   private String counter = "";
   private String operator = "";
   private int threshold = 0;
   private ApplyResult _lastResult;
   
   public ApplyResult getLastResult(){
      return _lastResult;
   }

  public MetricView createControl(Branch parent) {
     return new CountMetricView(this, parent);
  }
  
  /**
   * An operator other than the six compared strings assigns nothing, so status keeps its earlier
   * value. For example, a total of 7 with ">=" and threshold 5 gives status true and details "Run
   * Count = 7 ".
   */
  public void apply(LoadTestOutput output) {
     _lastResult = applyResult(output);
     
     if ("<".equals(operator)) {
        status = _lastResult._count < threshold;
     } else if (">".equals(operator)) {
        status = _lastResult._count > threshold;
     } else if ("==".equals(operator)) {
        status = _lastResult._count == threshold;
     } else if ("<=".equals(operator)) {
        status = _lastResult._count <= threshold;
     } else if (">=".equals(operator)) {
        status = _lastResult._count >= threshold;
     } else if ("!=".equals(operator)) {
        status = _lastResult._count != threshold;
     }
                  
     setDetails(counter + " = " + Long.toString(_lastResult._count) + " " + _lastResult._extraDescripton);     
  }
  
  /**
   * Mode 0 reports are always counted. For "Failure Count", mode 1 reports are not added; if any
   * exist, only the verified-results note is set. For example, failures of 2 in mode 0 and 4 in
   * mode 1 give a total of 2 plus that note.
   */
  protected ApplyResult applyResult(LoadTestOutput output) {
     ApplyResult result = new ApplyResult();
     
     Vector<SimRunnableOutput> vObjs =
        getReports(output, new ExecutionMode(0));
     countReports(vObjs, result);
     
     vObjs = getReports(output, new ExecutionMode(1));
     if(counter.equals("Failure Count")){
        if(vObjs.size() > 0) result._extraDescripton = STR_VERIFIED_RESULTS_ONLY;
     }else{
        countReports(vObjs, result);
     }
   
     return result;              
  }
  
  /**
   * Adds to result._count rather than replacing it, so the two calls from applyResult add up
   * across both modes.
   */
  private void countReports(Vector<SimRunnableOutput> vObjs, ApplyResult result){  
     for (SimRunnableOutput out : vObjs) {
        if(counter.equals("Run Count")){
           result._count += out.getRunCount();
        }else if(counter.equals("Failure Count")){
           result._count += out.getFailureCount();
        }
     }
  }

  public String getCounter() {
    return counter;
  }
  public void setCounter(String counter) {
    this.counter = counter;
  }

  public void readExternal(SerializationInput si) 
    throws IOException, ClassNotFoundException {
      super.readExternal(si);
      // Any version other than 1 throws UnsupportedVersion; the field reads must follow the order
      // of writeExternal.
      int ver = si.readIntVersion();
      switch (ver) {
      case 1:
        counter = si.readUTF("counter");
        this.operator = si.readUTF("operator");
        this.threshold = si.readInt("threshold");
        break;
      default: throw new UnsupportedVersion(ver);
      }
    }

  public void writeExternal(SerializationOutput so) 
    throws IOException {
    // The superclass state is written inside the buffering bracket, before this class's version
    // marker and fields.
    so.startBufferingWrites();
      super.writeExternal(so);
    so.stopBufferingWrites();
      so.writeIntVersion(1);
    so.writeUTF(counter, "counter");
    so.writeUTF(this.operator, "operator");
    so.writeInt(this.threshold, "threshold");
    }

  public String getOperator() {
    return this.operator;
  }
  public void setOperator(String operator) {
    this.operator = operator;
  }

  public int getThreshold() {
    return this.threshold;
  }
  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }
  public String getSummary() {
    return STR_SUMMARY;
  }

  /**
   * Registers only with a MetricGroup's count member; other Group types are ignored.
   */
  public void joinGroup(Group master) {
    if(master instanceof MetricGroup) 
      ((MetricGroup)master).count.addMember(this);
  }
  /**
   * @returns verbal description of the metric
   */
  public String getDescription() {
    // For example, counter "Run Count", operator ">=" and threshold 5 give "Run Count",
    // STR_MUST_BE, ">=" and "5", joined by spaces.
    String description = counter + " " + STR_MUST_BE + " " + operator;
    description += " " + threshold;
    return description;
  }
}
