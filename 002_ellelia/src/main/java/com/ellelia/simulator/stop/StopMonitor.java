/*
 * Checks a running load test on each output snapshot with a user-written stop script, and
 * serializes that script with the simulator configuration. On each apply(), it gathers the cluster
 * output into StopMonitorData and then runs the script. If the script returns a
 * LoadTestScriptAction of type 1, it records the action's description and starts one background
 * stopAndWait. reset() must be called between runs to clear the script's context and the one-stop
 * guard. It stores itself as a version number, a flag and the optional user method; readFrom()
 * rebuilds it from the stored class name.
 */
package com.ellelia.simulator.stop;

import com.ellelia.api.loadtest.LoadTestScriptAction;
import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.scripting.SingleObjectUserCodeArguments;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.javascript.JavaScriptCode;
import com.ellelia.scripting.jython.JythonCode;
import com.ellelia.simulator.ScriptContext;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class StopMonitor implements ParasoftExternalizable, Branch {
	private static final int VERSION = 1;

	private static final String STR_STOP_ACTION_COMMENTS
		= ResourceBundleManager.getString( "stop.action.comments" );

	private SimulatorConfiguration config;
	private UserMethod stopMethod;
	private StopMonitorData data = new StopMonitorData();
	private ScriptContext scriptContext = new ScriptContext();
	/**
	 * Set once a script-requested stop has begun and cleared only by reset(), so later snapshots
	 * in the same run cannot start a second stop thread.
	 */
	protected boolean customStopActionStarted = false;
	
	public StopMonitor() {
	}

	public StopMonitor(SimulatorConfiguration config) {
		this.config = config;
		createUserMethod(STR_STOP_ACTION_COMMENTS);
	}
	
	public void reset() {
		scriptContext = new ScriptContext();
		customStopActionStarted = false;
	}
	
	public boolean apply(ClusterOutput clout, OutputSnapshot snap) {
		boolean stop = false;
		data.analyzeOutput(clout);
		runUserScript(snap);
		// The returned flag stays false; a stop the script asks for is started inside
		// runUserScript instead.
		return stop;
	}
	
	public void setUserMethod(UserMethod stopMethod) {
		this.stopMethod = stopMethod;
		this.stopMethod.setParentBranch(this.config);
	}
	
	public UserMethod getUserMethod() {
		return this.stopMethod;
	}
	
	public StopMonitorData getMonitorData() {
		return data;
	}
	
	public void setSimulatorConfiguration(SimulatorConfiguration config) {
		this.config = config;
	}
	
	/**
	 * A missing method or unnamed method skips the script. Any exception is logged and swallowed,
	 * so a failing script does not interrupt apply().
	 */
	protected void runUserScript(OutputSnapshot snap) {
		final Simulator sim = (Simulator) config.getSimulator();
		if (stopMethod != null && stopMethod.getName() != null) {
			try {
				final LoadTestOutput out = new LoadTestOutputImpl(sim.getOutput(), snap, this);
				LoadTestScriptArgs scriptArgs = new LoadTestScriptArgs() {
					@Override
					public LoadTestOutput getOutput() {
						return out;
					}
				};
				
				// The parent is set again before each call because the configuration may have been
				// replaced through setSimulatorConfiguration after the method was assigned.
				stopMethod.setParentBranch(this.config);
				
				// The same scriptContext is reused on every snapshot until reset(), so the
				// script's state carries over between calls.
				Object ret = stopMethod.invoke(new SingleObjectUserCodeArguments(scriptArgs), scriptContext);
				if(ret != null) {
					boolean checkStop = false;
					if (ret instanceof LoadTestScriptAction) {
						LoadTestScriptAction action = (LoadTestScriptAction)ret;
						// action type 1 requests a stop
						if(action.getActionType() == 1) {
							checkStop = true;
							sim.getOutput().getDescriptor().setCustomStopDescription(action.getActionDescription());
						}
					}			
					if(checkStop && !customStopActionStarted) {
						customStopActionStarted = true;
						// The stop runs on its own thread so apply() returns without waiting for
						// the simulator to shut down.
						new Thread(new Runnable() {
							public void run() {
								sim.stopAndWait();
							}}).start();
					}
				}		
			} catch (Exception e) {
				Log.root().error(e.getMessage(), e);
			}
		}
	}

	protected UserMethod createUserMethod(String exampleCode) {
        // This first method is built only to learn the default code type. Jython gets the example
        // comments, JavaScript gets empty code, and any other type keeps its code. The returned
        // method has no parent branch yet; runUserScript and writeExternal set it before use.
        stopMethod = new UserMethod();
        stopMethod.setParentBranch(config);
		UserCode code = stopMethod.getUserCode();
		if (code instanceof JythonCode) {
			code = new JythonCode(exampleCode);
		} else if (code instanceof JavaScriptCode) {
			code = new JavaScriptCode("");
		}
		stopMethod = new UserMethod(code);
        return stopMethod;
	}

	// ------- serialization -----------
	
	public Branch getParentBranch() {
		return config;
	}
	
	/**
	 * Stored as the version, then a stopMethodDefined flag, then the method only when the flag is
	 * true.
	 */
	public synchronized void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		if(stopMethod != null) {
			out.writeBoolean(true, "stopMethodDefined");
			stopMethod.setParentBranch(this.config);
			stopMethod.writeOn(out);
		} else {
			out.writeBoolean(false, "stopMethodDefined");
		}
	}

	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
		case 1:
			if(in.readBoolean("stopMethodDefined")) {
				stopMethod = (UserMethod)UserMethod.readFrom(in, this);
			}
			break;

		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * The stored class is built with its no-argument constructor, and any failure becomes an
	 * IOException with only the message. The configuration is set before readExternal, so the user
	 * method read there can reach it through getParentBranch().
	 */
	public static StopMonitor readFrom(SerializationInput in, SimulatorConfiguration config) throws IOException, ClassNotFoundException {
		StopMonitor stopMonitor = null;
		in.startClass();
		String className = in.readClassName();
		try {
			stopMonitor = (StopMonitor)Class.forName(className).newInstance();
			stopMonitor.setSimulatorConfiguration(config);			
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		stopMonitor.readExternal(in);
		in.endClass();
		return stopMonitor;
	}
	/**
	 * Writes the class header and name ahead of the fields in the order readFrom expects.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
}
