/*
 * Uploads a load-test report to a remote server through a TeamClient that the constructor sets up
 * from the config's host, port, user and password. writeReport empties and recreates a fixed
 * temporary directory and points the shared config's three report file names into it. It then runs
 * a FileReportWriter to fill that directory and uploads each listed file under a
 * base/date/category/test path. The temporary directory is cleaned again in finally, so cleanup
 * also runs after an upload failure.
 */
package webtool.loadtest.sim.report.writer;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.ParaSystem;
import com.ellelia.xtest.tcm.client.driver.TeamClient;
import com.ellelia.xtest.tcm.client.driver.TeamClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import webtool.loadtest.LoadTestException;
import webtool.loadtest.LoadTestReportOutputConfig;

public class TcmReportWriter extends ReportWriter {
	private static final String PATH_SEP             = "/";
	
	private static final String XML_EXTENSION  = ".xml";
	private static final String RPT_EXTENSION  = ".rpt";
	private static final String HTML_EXTENSION = ".html";
	
	private static final String REPORT_BASE_NAME = "report";
	private static final String INDEX_BASE_NAME  = "index";
	
	private static final String TEMP_PROPERTY         = "temp";
	private static final String TEMP_REPORT_DIR_NAME  = "SOATEST_TEMP_TCM_REPORT_DIR";
	
	/**
	 * Each writer owns one client, which the constructor configures before any upload.
	 */
	protected TeamClient   client = new TeamClient();
	
	public TcmReportWriter( Simulator simulator, SimulationOutput output, 
	  LoadTestReportOutputConfig config ) throws LoadTestException {
		super( simulator, output, config );
		
		//configure the team client
		client.setHost( config.getTcmReportConfig().getHost() );
		client.setPort( config.getTcmReportConfig().getPort() );
		client.setLogin( config.getTcmReportConfig().getUser() );
		try {
			// A TeamClientException from the password setter becomes a LoadTestException, so
			// construction fails.
			client.setPassword( config.getTcmReportConfig().getPassword() );
		} catch ( TeamClientException e ) {
			throw new LoadTestException( e.getMessage(), e );
		}
	}
	
	public void writeReport() throws LoadTestException {
		//create the temp report dir
		String tempDir = ParaSystem.getProperty( TEMP_PROPERTY );
		// When the temp property is missing, the report directory is created under the working
		// directory.
		if ( tempDir == null ) {
			tempDir = ".";
		}
		File tempReportDir = new File( tempDir + File.separator  + TEMP_REPORT_DIR_NAME );
		// Cleaning first removes leftovers from an earlier run, so only this run's files are
		// uploaded.
		try {		
			//clean the temp dir
			cleanTempDir( tempReportDir );
		
			//create the report dir
			tempReportDir.mkdirs();
		
			// These setters overwrite the caller's config object, which keeps the temporary paths
			// afterwards. The resulting names are report.rpt, report.xml and index.html inside the
			// temporary directory.
			config.setBinReportFileName( tempReportDir.getAbsolutePath() + File.separator
				+ REPORT_BASE_NAME + RPT_EXTENSION );
			config.setXmlReportFileName( tempReportDir.getAbsolutePath() + File.separator
				+ REPORT_BASE_NAME + XML_EXTENSION );
			config.setHtmlReportFileName( tempReportDir.getAbsolutePath() + File.separator
				+ INDEX_BASE_NAME + HTML_EXTENSION );
			
			//write the report to the temp location
			FileReportWriter fileWriter = new FileReportWriter( simulator, output, config );
			fileWriter.setVerbose( false );
			fileWriter.writeReport();
		
			//upload report to the server
			File[] files = tempReportDir.listFiles();
			// Files that FileReportWriter saved under its fallback names sit in the working
			// directory, not here, so they are not uploaded. A failed upload throws and ends the
			// loop.
			for ( int i = 0; i < files.length; i++ ) {
				addFile( 
					config.getTcmReportConfig().getBasePath(),
					config.getTcmReportConfig().getDateString(),
					config.getTcmReportConfig().getCategoryName(),
					config.getTcmReportConfig().getTestName(),
					files[i] );
			}
		} finally {
			// A failed delete is only shown, not rethrown, so it does not replace an exception
			// from the upload.
			try {
				//clean the temp dir
				cleanTempDir( tempReportDir );
			} catch ( LoadTestException e ) {
				showMessage( ResourceBundleManager.getString( "failed.to.delete.tmp.file",
					new Object[] { e.getMessage() } ) );
			}
		}
	}
	
	private void addFile( String base, String date, String category, String test,
	  File file ) throws LoadTestException {
		FileInputStream in  = null;
		ByteArrayOutputStream baos = null;
		// The separator is always "/", whatever the platform. For example, base "b", date "d",
		// category "c", test "t" and file report.xml give path "b/d/c/t" and fileName
		// "b/d/c/t/report.xml".
		String path = base + PATH_SEP + date + PATH_SEP + category + PATH_SEP + test;
		String fileName = path + PATH_SEP + file.getName();
		try {
			in = new FileInputStream( file );
			baos = new ByteArrayOutputStream();
			int c = 0;
			// The whole file is read byte by byte into memory, because setFile takes a byte array.
			while ( ( c = in.read() ) != -1 ) {
				baos.write( c );
			}
			client.setFile( path, file.getName(), baos.toByteArray() );
			showMessage( ResourceBundleManager.getString("file.uploaded.to.tcm.server", new Object[] {fileName} ) );
		} catch ( Throwable t ) {
			showMessage( ResourceBundleManager.getString("error.while.uploading.to.tcm", new Object[] {fileName, t.getMessage()} ) );
			throw new LoadTestException( t.getMessage(), t );
		} finally {
			try {
				if ( in != null ) {
					in.close();
				}
				if ( baos != null ) {
					baos.close();
				}
			} catch ( Exception e) {
				//ignore
			}
		}
	}
}
