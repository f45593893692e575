package com.ellelia.monitor.custom;

import com.ellelia.api.UserMethodException;
import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.custom.view.CustomMonitorView;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.simulator.ScriptContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;

/**
 * A monitor whose counters are all CustomChannels. Its name is kept in the host field.
 */
public class CustomMonitor extends Monitor implements NamedObject, ControlFactory {
	private static final int VERSION = 1;
	
	/**
	 * One script context is shared by every channel invocation of this monitor.
	 */
	protected ScriptContext context = new ScriptContext();
	
	public CustomMonitor() {
	}
	
	public CustomMonitor(String name) {
		host = name;
	}

	/**
	 * Calls each channel's method once and reports one value per channel. A failing channel still
	 * yields 0.0, and its state is set to 1.
	 */
	public MonitorOutput collect() {
		MonitorOutput mo = new MonitorOutput();
		mo.setID(getName());
		
		Iterator iter = counters.iterator();
		while(iter.hasNext()) {
			CustomChannel channel = (CustomChannel)iter.next();
			UserMethod channelMethod = channel.getChannelMethod();
			
			CounterValue cv = new CounterValue();
			cv.setID(channel.getID());
			cv.setTitle(channel.getID());
			cv.setValue(0.0);
			
			try {
				Object result = channelMethod.invoke(new EmptyUserCodeArguments(), context);
				
				//set successful status.
				channel.setState(2);
				
				// Long is matched before Number so it reaches the long setter. Any other Number
				// goes through doubleValue().
				if(result instanceof Long) {
					cv.setValue(((Long)result).longValue());
				} else if(result instanceof Number) {
					cv.setValue(((Number)result).doubleValue());
				} else {
					// A non-numeric result, including null, leaves the value at 0.0 and sets state
					// 1.
					channel.setState(1);
					final String NL_MSG = "CustomMonitor method return value is not a Number.";
					AppLogger.firewall(NL_MSG);
				}
			} catch(UserMethodException e) {
				channel.setState(1);
				AppLogger.logException(e);
			} catch(Throwable t) {
				channel.setState(1);
				AppLogger.logException(t);
			}
			
			mo.addValue(cv);
		}
		
		// This runs after every channel has been tried, so the monitor state reflects this pass.
		updateState();
		
		return mo;
	}
	
	//derives the monitor state from the states of its channels.
	protected void updateState() {
		int available = 0;	//accessible channel count
		
		Iterator iter = counters.iterator();
		
		while(iter.hasNext()) {
			CustomChannel channel = (CustomChannel)iter.next();
			if(channel.getState() == 2) {
				available ++;
			}
		}
		
		// With no channels the state is 5. Example: if 1 of 3 channels is in state 2, the state is
		// 2; 3 of 3 gives state 1 and 0 of 3 gives state 3.
		if(counters.size() == 0) {
			setState(5, null);
		} else if(available == counters.size()) {
			//all channels are accessible
			//available channel count == total channel count
			setState(1, null);
		} else if(available == 0) {
			//all channels are inaccessible.
			//available channel count == 0
			setState(3, null);
		} else {
			//partial successful state
			//available channel count is more than 0, but less than total channel count
			setState(2, null);
		}
	}

	public MonitorView getView() {
		return new CustomMonitorView(this);
	}
	
	/**
	 * The name and the host are the same field.
	 */
	public String getName() { return host; }
	
	public void setName(String name) { this.host = name; }

	public Component createControl() {
		return getView();
	}
	
	public String toString() {
		return getName();
	}

	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();		
		super.readExternal(in);
		switch(version) {
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public synchronized void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
	}
}
