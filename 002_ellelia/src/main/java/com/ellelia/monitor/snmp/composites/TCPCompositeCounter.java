/*
 * A counter belonging to a TCP composite that remembers which socket state its value is filed
 * under. It persists that state after the base counter fields.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

@SuppressWarnings("serial")
public class TCPCompositeCounter extends SNMPCompositeCounter {

	/**
	 * Written first by writeExternal; readExternal accepts only version 1.
	 */
	private static int VERSION = 1;
	
	private int _socketState;		
	
	/**
	 * Leaves the socket state at 0 until readExternal fills it.
	 */
	public TCPCompositeCounter() {
	}
	
	public TCPCompositeCounter(String id,
			String title,
			SNMPComposite composite,
			int socketState) {
		super(id, title, composite);
		_socketState = socketState;
	}

	
	public int getSocketState() {
		return _socketState;
	}
	
	@Override
	public String getDetails() {		
		return SNMPAgentResourceBundleUtil.getString("number.of.connections.in.state", new Object[] {getName()}); //$NON-NLS-1$
	}

	@Override
	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
        // Reads in the same order that writeExternal writes: version, then base fields, then
        // state. An unknown version throws only after the base fields have already been read.
        int version = in.readIntVersion();
        super.readExternal(in);
        switch (version) {
        	case 1:
        		_socketState = in.readInt("socketState", 0); //$NON-NLS-1$
        		return;
            default:
                throw new UnsupportedVersion(version);
        }
	}

	@Override
	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		out.writeIntVersion(VERSION);
        super.writeExternal(out);
        out.writeInt(_socketState, "socketState", 0); //$NON-NLS-1$
	}
	
}
