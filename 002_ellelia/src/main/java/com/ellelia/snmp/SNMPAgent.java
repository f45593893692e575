/*
 * Holds an SNMP host, community string and a list of counters, and copies them into a monitor-side
 * SNMP agent through setUp. Each stored counter is turned into a fresh monitor counter: a first
 * child of a new composite for CPU, memory and network, a matching TCP child for the TCP collector
 * type, or a plain SNMPCounter otherwise. Serialization reads stream versions 1 to 3 and writes
 * version 3.
 */
package com.ellelia.snmp;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.monitor.snmp.composites.SNMPCompositeCounter;
import com.ellelia.monitor.snmp.composites.TCPComposite;
import com.ellelia.monitor.snmp.composites.TCPCompositeCounter;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.snmp.composites.CPUComposite;
import com.ellelia.snmp.composites.MemoryComposite;
import com.ellelia.snmp.composites.NetworkComposite;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.util.Vector;

/**
 * Manages a set of counters.
 */
public class SNMPAgent extends Monitor {
	/**
	 * Stream version written by writeExternal; readExternal accepts 1, 2 and 3 and throws
	 * UnsupportedVersion for any other.
	 */
	private static final int version = 3;

	private String community;
	
	public void setUp(com.ellelia.monitor.snmp.SNMPAgent newAgent)
	{
		newAgent.setHost(host);
		newAgent.setCommunity(community);
		//copy each counter into the new SNMPCounter and add
		for (Counter c: counters)
		{
			// Every counter in this agent must be an SNMPData, or this cast throws
			// ClassCastException.
			SNMPData data = (SNMPData)c;
			//composites are added as the first counter of a new composite
			SNMPCounter counter = new SNMPCounter();
			if (data instanceof CPUComposite) {
				com.ellelia.monitor.snmp.composites.CPUComposite cpu = new com.ellelia.monitor.snmp.composites.CPUComposite();
				Vector<SNMPCompositeCounter> counters = cpu.getCounters();
				SNMPCompositeCounter cpuCounter = (SNMPCompositeCounter)counters.firstElement();
				cpuCounter.setTitle(data.getTitle());
				newAgent.addCounter(cpuCounter);
			} else if (data instanceof MemoryComposite) {
				com.ellelia.monitor.snmp.composites.MemoryComposite memory = new com.ellelia.monitor.snmp.composites.MemoryComposite();
				Vector<SNMPCompositeCounter> counters = memory.getCounters();
				SNMPCompositeCounter memoryCounter = (SNMPCompositeCounter)counters.firstElement();
				memoryCounter.setTitle(data.getTitle());
				newAgent.addCounter(memoryCounter);
			} else if (data instanceof NetworkComposite) {
				com.ellelia.monitor.snmp.composites.NetworkComposite network = new com.ellelia.monitor.snmp.composites.NetworkComposite();
				Vector<SNMPCompositeCounter> counters = network.getCounters();
				SNMPCompositeCounter networkCounter = (SNMPCompositeCounter)counters.firstElement();
				networkCounter.setTitle(data.getTitle());
				newAgent.addCounter(networkCounter);
			} else if ((data.getCollectorType() != null)&&(data.getCollectorType().equals(SNMPObjLib.PERF_OBJ_TCP))) {
				TCPComposite tcp = new TCPComposite();
				TCPCompositeCounter tcpCounter = getTCPCompositeCounter(data, tcp);
				// If no TCP child matches the data's ID, nothing is added for this entry.
				if (tcpCounter != null) {
					tcpCounter.setTitle(data.getTitle());
					newAgent.addCounter(tcpCounter);
				}
			} else {
				data.setUp(counter);
				newAgent.addCounter(counter);
			}
		}
	}
	
	/**
	 * Scans every child of the TCP composite and keeps the last one whose title or ID equals the
	 * data's ID, so a later match overrides an earlier one; returns null when none match.
	 */
	public TCPCompositeCounter getTCPCompositeCounter(SNMPData data, TCPComposite tcp) {
		TCPCompositeCounter tcpCounter = null;
    	for (SNMPCompositeCounter c: tcp.getCounters())
		{
    		if ((data.getID().equals(c.getTitle()))||(data.getID().equals(c.getID()))) {
				tcpCounter = (TCPCompositeCounter)c;
			}
		}
		return tcpCounter;
	}

	/**
	 * Not implemented.
	 */
	public MonitorOutput collect() {
		return null;
	}
	
	/**
	 * 	Not implemented.
	 */
	public MonitorView getView() {
		return null;
	}
	
	// methods for SerializableObject

		public synchronized void readExternal(SerializationInput in) throws java.io.IOException,ClassNotFoundException {
			int version = in.readIntVersion();
			// Version 1 streams were written without superclass data, so the superclass is read
			// only for versions 2 and later.
			if(version > 1) {
				super.readExternal(in);
			}
			switch(version) {
			case 1: {
				host = in.readUTF("host");
				community = in.readUTF("community");
				// Clears existing counters first so reading into a populated agent replaces them
				// instead of appending.
				counters.removeAllElements();					
				int size = in.readInt("countersSize");
				for(int i=0; i<size; i++) {
					Counter counter = (Counter)Counter.readFrom(in, null);
					counters.add(counter);
				}
			} break;
			
			case 2: {
				community = in.readUTF("community");
				counters.removeAllElements();					
				int size = in.readInt("countersSize");
				for(int i=0; i<size; i++) {
					Counter counter = (Counter)Counter.readFrom(in, null);
					counters.add(counter);
				}
			} break;
			
			// Version 3 keeps only the community here; host and counters are no longer read by
			// this class.
			case 3: {
				community = in.readUTF("community");
			} break;
			
			default: {
				throw new UnsupportedVersion(version);
			}
			}
		}
		
		public synchronized void writeExternal(SerializationOutput out) throws java.io.IOException {
			// Write order must match the version 3 read path: version, superclass data, then
			// community.
			out.writeIntVersion(version);
			super.writeExternal(out);
			out.writeUTF(community,"community");
		}
}
