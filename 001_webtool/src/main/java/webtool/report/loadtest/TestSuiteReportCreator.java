/*
 * Stores the constructor arguments once, then builds a new TestSuiteReport from them on each
 * createReport call, so several equal reports can come from one setup.
 */
package webtool.report.loadtest;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.tool.ToolUsable;

/**
 * TestSuiteReportCreator is a simple factory for TestSuiteReport.
 */
public class TestSuiteReportCreator {
	private String _parentName;
	private int _index;
	private String _name;
	private ToolUsable _result;
	private Path _path;
	
	public TestSuiteReportCreator(String parentName, int index, String name, ToolUsable result, Path path) {
		_parentName = parentName;
		_index = index;
		_name = name;
		_result = result;
		_path = path;
	}

	/**
	 * Each call returns a separate report; the creator keeps no reference to it.
	 */
	public TestSuiteReport createReport() {
		return new TestSuiteReport(_parentName, _index, _name, _result, _path);
	}
}
