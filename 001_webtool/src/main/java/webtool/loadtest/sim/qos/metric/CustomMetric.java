package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.javascript.JavaScriptCode;
import com.ellelia.scripting.jython.JythonCode;
import com.ellelia.simulator.ScriptContext;
import com.ellelia.simulator.access.metric.DynamicMetricProgress;
import com.ellelia.simulator.access.metric.DynamicMetricReport;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.qos.DynamicMetric;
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

import webtool.loadtest.sim.qos.metric.view.CustomMetricStateView;

/**
 * Its result comes from a user script that returns a QOSMetric. This metric copies status and
 * details from that result.
 */
public class CustomMetric extends QOSMetric
	implements DynamicMetric {
	private static final int VERSION = 2;
	private static final String STR_COMMENTS = 
		ResourceBundleManager.getString("custom.metric.comments");
	private static final String STR_SUMMARY = 
		ResourceBundleManager.getString("custom.metric.summary");
	public static final String SUMMARY = STR_SUMMARY;
	private UserMethod method;
	
  /**
   * Jython code is replaced by code holding the comments text and JavaScript code by empty code.
   * Other code kinds keep the default. The rebuilt UserMethod needs its parent branch set again.
   */
  private static UserMethod createUserMethod(String comments, Branch parent){
     UserMethod method = new UserMethod(parent);
     Object userCode = method.getUserCode();

     if(userCode instanceof JythonCode) {
      userCode = new JythonCode(comments);
    }else if(userCode instanceof JavaScriptCode) {
      userCode = new JavaScriptCode("");
    }
    method = new UserMethod((UserCode)userCode);
    method.setParentBranch(parent);
    return method;
  }

	private QOSMetric metric = null;
	private QOSMetricState lastKnownState;
	private DynamicMetricProgress progress = 
		new DynamicMetricProgress();

	public CustomMetric() {
		super();
		this.method = createUserMethod(STR_COMMENTS, parentBranch);
	}
	/**
	 * @return true if this metric is usable; false otherwise
	 */
	public boolean isReady() {
		// A missing method counts as not ready.
		return method != null ? method.isReady() : false;
	}
	/**
	 * @return latest metric values
	 */
	public QOSMetric getMetric() {
		return metric;
	}
	/**
	 * @return object containing the last-known runtime values
	 */
	public QOSMetricState getLastKnownState() {
		return lastKnownState;
	}
	/**
	 * @returns a new view for this metric
	 * @param parent designates the parent branch of the view
	 */
	public MetricView createControl(Branch parent) {
		return new CustomMetricStateView(this, parent);
	}
	/**
	 * Return the metric's progress object for charting
	 * @return object containing metric report progress data
	 */
	public DynamicMetricProgress getProgress() {
		// The name is refreshed on every call so the chart follows renames.
		progress.setName(getName());
		return progress;
	}
	/**
	 * Reset the metric progress report
	 */
	public void reset() {
		// Callers still holding the previous progress object keep the old reports.
		progress = new DynamicMetricProgress();
	}
	/**
	 * The script gets the cluster output as its only argument. On success only a timestamped
	 * report is pushed, and status and details stay untouched.
	 */
	public void apply(ClusterOutput clOut, OutputSnapshot snapShot) {
		// create our own user code arguments
		UserCodeArguments args = new UserCodeArguments() {
			protected Object[] getInputArgs() {
				return new Object[] { clOut };
			}
		};
		try {
			metric = (QOSMetric)method.invoke(args, new ScriptContext());
			if (metric != null) {
				DynamicMetricReport newReport;
				newReport = new DynamicMetricReport(
					metric.getStatus() ? 
						DynamicMetricReport.State.SUCCESS : DynamicMetricReport.State.FAILURE,
					System.currentTimeMillis());
				progress.pushReport(newReport);
			}
		}
		catch (Exception e) {
			// Any script failure drops the cached metric and fails this metric with the exception
			// message.
			AppLogger.showMessage(e.getLocalizedMessage());
			AppLogger.firewall(e.toString());
			metric = null;
			status = false;
			setDetails(e.getLocalizedMessage());
		}
	}
	/**
	 * Apply results to determine if this metric was achieved.
	 * @param output contains results of execution
	 */
	public void apply(LoadTestOutput output) {
		LoadTestScriptArgs scriptArgs = new LoadTestScriptArgs() {
			public LoadTestOutput getOutput() {
				return output;
			}
		};
		try {
			LoadTestScriptUserCodeArguments args = new LoadTestScriptUserCodeArguments(scriptArgs);
			metric = (QOSMetric)method.invoke(args, new ScriptContext());
			if (metric != null) {
				status = metric.getStatus();
				setDetails(metric.getDetails());
				// Kept so a description can still be given once the script result is gone.
				lastKnownState = new QOSMetricState(metric, group);
			}
		}
		catch (Exception e) {
			AppLogger.showMessage(e.getLocalizedMessage());
			AppLogger.firewall(e.toString());
			metric = null;
			status = false;
			setDetails(e.getLocalizedMessage());
		}
	}
	/** 
	 * Read this metric's data from the SerializationInput
	 * @throws IOException if i/o problem is encountered
	 */
	public void readExternal(SerializationInput si) 
		throws IOException, ClassNotFoundException {
		// Version 1 has no state flag, while version 2 reads the flag and then the state. The
		// method is read last for every version, matching writeExternal.
		super.readExternal(si);
		int ver = si.readIntVersion();
		switch (ver) {
			case 1:
			  break;
			case 2:
			  if (si.readBoolean("lastKnownState")){
          this.lastKnownState = 
            (QOSMetricState)QOSMetricState.readFrom(si, parentBranch);
          // Links the restored state back to this metric.
          lastKnownState.setStateMetric(this);
			  }
			  break;
			default: throw new UnsupportedVersion(ver);
		}
    this.method = UserMethod.readFrom(si, parentBranch);
	}
	/**
	 * Write the state of this object to the SerializationOutput
	 * @throws IOException if i/o problem is encountered
	 */
	public void writeExternal(SerializationOutput so) throws IOException {
		so.startBufferingWrites();
		super.writeExternal(so);
		so.stopBufferingWrites();
		so.writeIntVersion(2);
		// This flag tells readExternal whether a state follows.
		so.writeBoolean(lastKnownState != null, "lastKnownState");
		if (lastKnownState != null) lastKnownState.writeOn(so);
		method.writeOn(so);
	}
   /**
    * @return An object-description or summary string
    */
   public String getSummary() {
      return STR_SUMMARY;
   }
	/**
	 * @return The UserMethod associated with this object
	 */
	public com.ellelia.scripting.UserMethod getMethod() {
		return method;
	}
   public void joinGroup(Group master) {
    if(master instanceof MetricGroup)
      ((MetricGroup)master).custom.addMember(this);
  }
  /**
   * @returns verbal description of the metric
   */
  public String getDescription(){
    // This may run the script with empty arguments just to obtain a description, and failures are
    // ignored. Fallback order is the script result, then the last known state, then the notes.
    if(metric == null){
      try{
        metric = (QOSMetric)method.invoke(new EmptyUserCodeArguments(), new ScriptContext());
      }catch(Exception e){}
    }
    String theDescription = getNotes();
    if (metric != null){
      theDescription = metric.getDescription();
    } else if (lastKnownState != null){
      theDescription = lastKnownState.getDescription();
    } 
      
    return theDescription;
  }

}
