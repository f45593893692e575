/*
 * Wraps a legacy user method as a QOSMetric. The method is called with script arguments whose
 * getOutput returns a load test output and is expected to return a Vector of QOSMetric objects;
 * apply copies the first one's name, notes, status and details into this metric.
 * extractDeprecatedMetric and invoke run the method once to decide whether to wrap it. method must
 * be set, through setMethod or readExternal, before createControl, apply or writeExternal is used.
 */
package com.ellelia.simulator.qos;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.gui.Applyable;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.simulator.ScriptContext;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a metric backed by a legacy user method
 * that returns a vector of <code>QOSMetric</code> objects.
 *
 */
public class DeprecatedCustomMetric extends QOSMetric {

	
	/**
	 * Format version written after the superclass state; readExternal accepts only 1.
	 */
	private static final int VERSION = 1;

	private UserMethod method;
	
	
	/** @see com.ellelia.simulator.qos.QOSMetric#createControl(com.ellelia.util.Branch) */
    public MetricView createControl(Branch parentView) {
		// The method's control must implement both Applyable and Component, since it is cast to
		// each.
		final Applyable methodControl = (Applyable)method.createControl();
		MetricView view = new MetricView(new BorderLayout()) {
			// Returns null in every state, while apply just forwards to the method's control.
			public String canApply() {
				return null;
			}
			public void apply() {
				methodControl.apply();
			}
		};
		view.add((Component)methodControl);
		return view;
    }


    /** @see com.ellelia.simulator.qos.QOSMetric#apply(com.ellelia.api.loadtest.output.LoadTestOutput) */
    public void apply(final LoadTestOutput output) {
		Vector metrics = new Vector();
		final LoadTestScriptArgs args = new LoadTestScriptArgs() {
			public LoadTestOutput getOutput() {
				return output;
			}
		};
		try {
			UserCodeArguments arguments = new UserCodeArguments() {
				protected Object[] getInputArgs() {
					return new Object[] { args };
				}
			};
			metrics = (Vector)method.invoke(arguments, new ScriptContext());
			// An empty result fails here with an out-of-range error, caught below before any field
			// of this metric is set.
			QOSMetric metric = (QOSMetric)metrics.elementAt(0);
			String warningMsg = "";
			// With three returned metrics the warning reports 2 ignored ones and is appended to
			// the first metric's details.
			if (metrics.size() > 1) {
				warningMsg = ResourceBundleManager.getString("warning.ignoring.metrics.compound", 
					new Object[] { new Integer(metrics.size() - 1) });
			}
			setName(metric.getName());
			notes = metric.getNotes();
			status = metric.getStatus();
			setDetails(metric.getDetails() + warningMsg);
		} catch (Exception e) {
			// Any failure, including a null or wrong-typed result, is shown to the user and this
			// metric keeps its previous values.
			AppLogger.showMessage(e.getLocalizedMessage());
			metrics = null;
		}
    }
    
    public void setMethod(UserMethod method) {
    	this.method = method;
    }
    
	/** @see com.ellelia.simulator.qos.QOSMetric#readExternal(com.ellelia.util.SerializationInput) */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Superclass state comes first, mirroring the order used by writeExternal.
		int version = in.readIntVersion();
		switch (version) {
			case 1:
				method = UserMethod.readFrom(in); 
				return;
			default:
				throw new UnsupportedVersion(version);
		}
	}


	/** @see com.ellelia.simulator.qos.QOSMetric#writeExternal(com.ellelia.util.SerializationOutput) */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.startBufferingWrites();
		super.writeExternal(out);
		out.stopBufferingWrites();
		out.writeIntVersion(VERSION);
		method.writeOn(out);
	}

    
    /**
     * Creates a <code>DeprecatedCustomMetric</code> instance
     * from an <code>oldQos</code> of the <code>UserMethod</code> type.
     * <code>oldQos</code>'s method is invoked once with a default simulation
     * output. <code>DeprecatedCustomMetric</code> is returned 
     * if the result of the invocation is either <code>null</code>
     * or it contains at least one element.
     * 
     * @return an instance of the <code>DeprecatedCustomMetric</code>
     */
	public static final DeprecatedCustomMetric extractDeprecatedMetric(UserMethod oldQos) {
		DeprecatedCustomMetric deprecatedQos = null;
		if (oldQos.isReady()) {
			try {
				// invoke returns null when the call throws, so a failing method is still wrapped;
				// null comes back for a method that is not ready, an empty result, or an exception
				// in this block.
				Vector metrics = invoke(oldQos, new FileSimulationOutput());
				if (metrics == null || !metrics.isEmpty()) {
					deprecatedQos = new DeprecatedCustomMetric();
					deprecatedQos.setMethod(oldQos);
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return deprecatedQos;
	}
    
    /**
     * Runs method against a load test output built from so and returns its result as a Vector:
     * empty when the method is not ready, null when the call throws or the result is not a Vector.
     */
    public static Vector invoke(UserMethod method, SimulationOutput so) {
		Vector metrics = new Vector();
		if (method.isReady()) {
			final LoadTestOutput output = new LoadTestOutputImpl(so);
			final LoadTestScriptArgs scriptArgs = new LoadTestScriptArgs() {
				public LoadTestOutput getOutput() {
					return output;
				}
			};
			UserCodeArguments arguments = new UserCodeArguments() {
				protected Object[] getInputArgs() { 
					return new Object[] {  scriptArgs };
				}
			};
			try {
				metrics = (Vector)method.invoke(arguments, new ScriptContext());
			} catch (Exception e) {
				AppLogger.logException(e);
				metrics = null;
			}
		}
		return metrics;
    }
}
