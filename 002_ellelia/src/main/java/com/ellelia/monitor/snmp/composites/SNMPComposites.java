package com.ellelia.monitor.snmp.composites;

import java.util.Vector;

/**
 * <p><tt>SNMPComposites</tt> is the provider of <i>composite</i> 
 * SNMP counters. The goal of the counters contained
 * in this package is to provide the high-level counters such as <i>CPU</i>,
 * <i>Memory</i>, etc. which are mostly composite of the built-in <i>atomic</i>
 * counters. The counters define the logic for the <tt>collect()</tt> and 
 * <tt>getCounterValue(SNMPCompositeCounter)</tt> methods of the {@link SNMPComposite} class.
 *
 */
 

public class SNMPComposites
{
	/**
	 * One shared instance per composite, created on class load; deserialized counters are mapped
	 * to these by id.
	 */
	private static TCPComposite _tcp = new TCPComposite();
	private static MemoryComposite _mem = new MemoryComposite();
	private static CPUComposite _cpu = new CPUComposite();
	private static NetworkComposite _net = new NetworkComposite();

	private static Vector<SNMPComposite> _composites = null;

	public static Vector<SNMPComposite> getComposites()
	{
		// A new vector on each call, always holding the same four instances in the same order.
		_composites = new Vector<SNMPComposite>();
		_composites.add(_tcp);
		_composites.add(_mem);
		_composites.add(_cpu);
		_composites.add(_net);
		return _composites;
	}
}
