package com.ellelia.snmp;

/**
 * Collector type names, used to determine the type of composite that a counter represents.
 *
 */
public class SNMPObjLib{
	public static final String PERF_OBJ_DEFAULT = "PERF_OBJ_DEFAULT";
	/**
	 * SNMPAgent.setUp compares a counter's collector type with this value to route it to a TCP
	 * composite.
	 */
	public static final String PERF_OBJ_TCP = "PERF_OBJ_TCP";
	public static final String PERF_OBJ_CPU = "PERF_OBJ_CPU";
	public static final String PERF_OBJ_MEM = "PERF_OBJ_MEM";
	public static final String PERF_OBJ_NET = "PERF_OBJ_NET";
}
