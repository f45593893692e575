/*
 * Base for report writers: holds the simulator, output and config handed over at construction for
 * subclasses' writeReport, gates user messages on a verbose flag, and offers a static recursive
 * delete for scratch directories.
 */
package webtool.loadtest.sim.report.writer;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.io.File;

import webtool.loadtest.LoadTestException;
import webtool.loadtest.LoadTestReportOutputConfig;

public abstract class ReportWriter {
	protected Simulator                    simulator;
	protected SimulationOutput             output;
	protected LoadTestReportOutputConfig   config;
	
	/**
	 * True by default; only the showMessage overloads consult it, so other logging is unaffected.
	 */
	protected boolean                      verbose = true;	
	
	public ReportWriter( Simulator simulator, SimulationOutput output, 
	  LoadTestReportOutputConfig config ) {
		this.simulator = simulator;
		this.output = output;
		this.config = config;
	}
	
	public void setVerbose( boolean verbose ) {		
		this.verbose = verbose;
	}
	
	protected void showMessage( String message ) {
		if ( verbose ) {
			AppLogger.showMessage( message );
		}
	}
	
	protected void showMessage( String message, int type ) {
		if ( verbose ) {
			AppLogger.showMessage( message, type );
		}
	}

	public abstract void writeReport() throws LoadTestException;
	
	/**
	 * Deletes depth first: plain files first, subdirectories recursively, then the directory
	 * itself. A missing directory is a no-op. The first deletion that fails throws, leaving the
	 * remaining entries in place.
	 */
	public static void cleanTempDir( File dir ) throws LoadTestException {
		if ( dir.exists() ) {
			File[] files = dir.listFiles();
			for ( int i = 0; i < files.length; i++ ) {
				if ( files[i].isDirectory() ) {
					cleanTempDir( files[i] );
				} else {
					if ( ! files[i].delete() ) {
						throw new LoadTestException( ResourceBundleManager.getString
							("could.not.delete.tmp.file", new Object[] {
								files[i].getAbsolutePath() } ) );
					}
				}
			}
			if ( ! dir.delete() ) {
				throw new LoadTestException( ResourceBundleManager.getString(
					"could.not.delete.tmp.file", new Object[] {
						dir.getAbsolutePath() } ) );
			}
		}
	}
}
