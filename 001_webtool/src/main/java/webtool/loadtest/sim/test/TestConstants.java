/*
 * Test path fragments and names, joined with the platform file separator so the paths suit the
 * host OS. Classes get them by implementing the interface. For example, on Unix RESOURCE_BASE is
 * "tests/loadtester/junit/binary", and BACKWARD_COMP_BASE appends "/backward_comp" to it.
 */
package webtool.loadtest.sim.test;

import java.io.File;

/**
 * Contains constant strings used by tests.
 */
public interface TestConstants {

	static final String FS = File.separator;
	static final String TESTS = "tests";
	static final String LOADTESTER = "loadtester";
	static final String ELT = "enterpriselt";
	static final String MONITORS = "monitors";
	static final String JUNIT = "junit";
	static final String BINARY = "binary";
	static final String BACKWARD_COMP = "backward_comp";
	static final String SOAP_TEST_QUALITY = "soaptestquality";
	static final String RESOURCE_BASE = TESTS + FS + LOADTESTER + FS + JUNIT + FS + BINARY;
	static final String BACKWARD_COMP_BASE = RESOURCE_BASE + FS + BACKWARD_COMP;
	static final String COMPONENT_BASE = "lt-components";
	static final String SOAP_TEST_QUALITY_BASE = TESTS + FS + SOAP_TEST_QUALITY;
	
	/**
	 * Joins tests, loadtester, enterpriselt and monitors, for example
	 * "tests/loadtester/enterpriselt/monitors" on Unix.
	 */
	static final String NL_MONITOR_TEST_BASE = TESTS + FS + LOADTESTER + FS + ELT + FS + MONITORS;
	
	
	/** name of the load test view constants resource bundle */
	static final String LOADTEST_VIEW_CONSTANTS = 
		"webtool.loadtest.sim.view.LoadtestViewConstants";
	
}
