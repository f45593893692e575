/*
 * Manual check that imports a report file into a new HSQLDB-backed schema and then shows its
 * tables in a window. main first registers a shutdown hook that tears the schema's source down,
 * then calls test to fill the schema field and showSchema to display it.
 */
package webtool.loadtest.sim.output;

import com.ellelia.file.BaseFile;
import com.ellelia.simulator.output.JDBCOutputSchema;
import com.ellelia.simulator.output.SimulationOutputException;

import java.io.File;

import webtool.loadtest.sim.file.ReportFileOpener;

/**
 *	Tests writing to the schema and viewing it
 */
public class OutputSchemaTester
{
	JDBCOutputSchema schema;

	void test() throws Exception {
		testPopulate();
	}
	
	void testPopulate() throws Exception {
		String fileName = "C:\\Temp\\fr_SQL\\Reports\\MltMonitorHosts.rpt";
		BaseFile base = new BaseFile(new File(fileName));
		ReportFileOpener opener = new ReportFileOpener(false);
    opener.setJDBCSourceFactory(new HSQLDBSourceFactory());
		opener.importIntoDB(base);
		schema = opener.getSchema();
	}

	void showSchema() throws SimulationOutputException {
		OutputSchemaView view = new OutputSchemaView(schema);
		view.showInDialog();
  }
	
	/**
	 * Clear the DB directories
	 */
	void tearDown() {
		// Skips teardown when the import never assigned a schema, for example because test threw
		// an exception.
		if (schema == null) {
			return;
		}
		try {
			schema.getSource().tearDown();
		} catch (SimulationOutputException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception {
		final OutputSchemaTester tester = new OutputSchemaTester();
		// The hook runs at JVM exit, including the System.exit triggered when the view's window
		// closes.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {tester.tearDown();}
		}));
		tester.test();
		tester.showSchema();
	}

}
