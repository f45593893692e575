/*
 * Saves a simulation's output as up to three report files: a serialized binary report, an XML
 * export and an HTML export. The binary report is always attempted, while XML and HTML are written
 * only when the config names a file for them. After a failed write, each format may retry once
 * under a fixed fallback name in the working directory, and progress and errors go through
 * showMessage. The system property lt.bin.report.root can send the binary file into another
 * directory. Before the HTML export, the simulator's view configuration is copied onto the output.
 */
package webtool.loadtest.sim.report.writer;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestReportOutputConfig;
import webtool.loadtest.sim.report.LoadTestReportException;
import webtool.loadtest.sim.report.LoadTestReportExporter;

public class FileReportWriter extends ReportWriter {
	private static final String DEFAULT_BIN_REPORT_FILE_NAME = 
		"loadtest_report.rpt";
	
	public FileReportWriter( Simulator simulator, SimulationOutput output, 
	  LoadTestReportOutputConfig config ) {
		super( simulator, output, config );
	}
	
	public void writeReport() {
		String outputFileName     = config.getBinReportFileName();
		String xmlOutputFileName  = config.getXmlReportFileName();
		String htmlOutputFileName = config.getHtmlReportFileName();

		//save binary report
		String defaultOutputFileName = DEFAULT_BIN_REPORT_FILE_NAME;
		
		// With no configured name, the binary report goes to a relative default path, resolved
		// against the working directory.
		if ( outputFileName == null ) {
			outputFileName = defaultOutputFileName;
		}
		
		SerializationOutput out = null;
		
		try {
			String binaryReportRootProperty = "lt.bin.report.root";
			String binaryReportRootStr = System.getProperty ( binaryReportRootProperty );
		    // Only the last path component of the configured name is kept. For example, root
		    // "/tmp/r" with name "out/a.rpt" gives "/tmp/r/a.rpt".
		    if ( binaryReportRootStr != null ) {
		    	File reportCandidate = new File( outputFileName );
		        // The separator is appended so that the concatenation cannot join the directory
		        // and file names into one component.
		        if ( ! binaryReportRootStr.endsWith( File.separator ) ) {
		        	binaryReportRootStr = binaryReportRootStr + File.separator;
		        }
		        File newFile = new File( binaryReportRootStr + reportCandidate.getName() );
		        outputFileName = newFile.getAbsolutePath();
		    }
			out = new ObjectSerializationOutputStream( 
				new FileOutputStream( outputFileName ) );
		} catch ( IOException ioe ) {
			// The retry happens only when the failing name differs from the default. If the
			// default itself failed, out stays null, no further message is shown and the binary
			// step is skipped.
			if ( ! outputFileName.equals( defaultOutputFileName ) ) {
				showMessage( WebtoolConstants.get( "error.compound", ioe.getMessage() ) );
				outputFileName = defaultOutputFileName;
				showMessage( WebtoolConstants.get( "trying.to.save.compound", 
					new File( outputFileName ).getAbsolutePath() ) );	
				try {
					out = new ObjectSerializationOutputStream( 
						new FileOutputStream( outputFileName ) );
				} catch ( IOException ioe2 ) {
					showMessage( WebtoolConstants.get( "error.unable.save.compound", 
						ioe2.getMessage() ) );
				}
			}
		}
		
		// out is null when every open attempt failed, so no serialization is tried.
		if ( out != null ) {
			try {
				output.writeOn( out );
				out.flush();
				showMessage( WebtoolConstants.get( "binary.report.saved.compound", 
					( 	new File( outputFileName ).getAbsolutePath()													 ) 
				) );
			} catch ( IOException e ) {
				Log.general().error( WebtoolConstants.get( "error.while.saving.compound", 
					e.getMessage() ) );
			} finally {
				try {
					out.close();
				} catch ( IOException e ) {
					AppLogger.logException( e );
				}
			}
		}

		//save xml report
		if ( xmlOutputFileName != null ) {
			LoadTestReportExporter xmlExporter = new LoadTestReportExporter();
			Writer xmlWriter = null;
			try {
				xmlWriter = new FileWriter( new File( xmlOutputFileName ) );
				xmlExporter.exportXML( xmlWriter, output );
				xmlWriter.close();
				showMessage( WebtoolConstants.get( "xml.report.saved.compound", 
						( 	new File( xmlOutputFileName ).getAbsolutePath()													 ) 
					) );
			} catch ( Exception e ) {
				// Uses the same retry rule as the binary report, with loadtest.xml as the
				// fallback. Here any Exception from opening or exporting starts the retry, not
				// only IOException.
				if ( ! xmlOutputFileName.equals( "loadtest.xml" ) ) {
					showMessage( WebtoolConstants.get( "error.compound", e.getMessage() ) );
					xmlOutputFileName = "loadtest.xml";
					showMessage( WebtoolConstants.get( "trying.to.save.compound", 
						new File( xmlOutputFileName ).getAbsolutePath() ) );
					Writer xmlRetryWriter = null;
					try {
						xmlRetryWriter = new FileWriter( new File( xmlOutputFileName ) );
						xmlExporter.exportXML( xmlRetryWriter, output );
						xmlRetryWriter.close();
						showMessage( WebtoolConstants.get( "xml.report.saved.compound", 
								( 	new File( xmlOutputFileName ).getAbsolutePath()													 ) 
							) );
					} catch ( Exception ioe2 ) {
						showMessage( WebtoolConstants.get( "error.unable.save.compound", 
							ioe2.getMessage() ) );
					} finally {
						try {
							if ( xmlRetryWriter != null ) { 
								xmlRetryWriter.close();
							}
						} catch ( IOException e2 ) {}
					}					
				}
			} finally {
				// This close covers the case where exportXML threw before the close inside the try
				// was reached.
				try {
					if ( xmlWriter != null ) { 
						xmlWriter.close();
					}
				} catch ( IOException e2 ) {}
			}
		}

		//save html report
		if ( htmlOutputFileName != null ) {
			// When the simulator or its view config is null, the output keeps whatever view
			// configuration it already had.
			if ( simulator != null ) {
				AbstractOutputViewConfig viewConfig = simulator.getConfiguration().getOutputViewConfig();
				if ( viewConfig != null ) {
					output.setViewConfiguration( viewConfig );
				}
			}
			LoadTestReportExporter htmlExporter = new LoadTestReportExporter();
			try {
				htmlExporter.exportHTML( 
					new File( htmlOutputFileName ), 
					output, null );
				showMessage( WebtoolConstants.get( "html.report.saved.compound", 
						( 	new File( htmlOutputFileName ).getAbsolutePath()													 ) 
					) );
			} catch ( LoadTestReportException ioe ) {
				// Unlike the other two formats, the HTML report always retries with index.html,
				// even when that was already the configured name.
				showMessage( WebtoolConstants.get( "error.compound", ioe.getMessage() ) );
				showMessage( WebtoolConstants.get( "trying.to.save.compound", 
					(new File( "index.html" ).getAbsolutePath()) ) );
				try {
					htmlExporter.exportHTML( new File( "index.html" ), output, null );
					showMessage( WebtoolConstants.get( "html.report.saved.compound", 
							( 	new File( "index.html" ).getAbsolutePath()													 ) 
						) );
				} catch ( LoadTestReportException ioe2 ) {
					// A second HTML failure goes to the general log instead of showMessage.
					Log.general().error( WebtoolConstants.get( "error.unable.save.compound", 
						ioe2.getMessage() ) );
				}
			}		
		}
	}
}
