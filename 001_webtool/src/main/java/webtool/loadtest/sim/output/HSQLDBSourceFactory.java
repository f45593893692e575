package webtool.loadtest.sim.output;

import com.ellelia.simulator.output.JDBCSource;
import com.ellelia.simulator.output.JDBCSourceFactory;
import com.ellelia.simulator.output.SimulationOutputException;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Vector;

/**
 *	Each HSQLDBSource should have a separate HSQLDB directory. The HSQLDBSourceFactory
 *  will create directories for all the HSQLDBSource instances it produces, and 
 *  clear all those directories in tearDown.
 *  <p>
 *  It is a good idea to have all the created directories be under a common parent,
 *  to make cleanup easier.
 *  
 */
public class HSQLDBSourceFactory implements JDBCSourceFactory
{
	private static final String DB_ROOT_DIR_NAME= "ltdata";
	
	protected File dbRoot;
	protected Vector createdSources = new Vector();
	
	/**
	 * Reuses ./ltdata under the working directory if it exists, otherwise creates it. In both
	 * cases it is emptied, so data from earlier runs is discarded.
	 */
	public void setUp() throws SimulationOutputException
	{
		// Create data DB parent dir
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isDirectory() && file.getName().equals(DB_ROOT_DIR_NAME)) {
					return true;
				}
				return false;
			}
		};
		
		File[] dbRoots = new File(".").listFiles(filter);
		if (dbRoots.length==0) {
			dbRoot = new File(DB_ROOT_DIR_NAME);
			dbRoot.mkdir();
		} else {
			dbRoot = dbRoots[0];
		}
		clearDirectory(dbRoot);
	}

	@Override
	public void tearDown() throws SimulationOutputException
	{
		// Sources are torn down in creation order. The first exception stops the loop, so later
		// sources are not torn down.
		Iterator i = createdSources.iterator();
		while (i.hasNext()) {
			JDBCSource source = (JDBCSource)i.next();
			source.tearDown();
		}
  }
	
	@Override
	public JDBCSource createSource() throws SimulationOutputException 
	{
		// setUp runs lazily here, so createSource works without an explicit setUp call.
		if (dbRoot==null) setUp();
		
		HSQLDBSource source = null;
		if (dbRoot!=null) {
			source = new HSQLDBSource(dbRoot);
			source.setUp();
			createdSources.add(source);
		} else {
			String errorMessage = getClass().getName()+" is not initialized.";
			throw new SimulationOutputException(errorMessage);
		}
		return source;
	}

	/**
	 * Deletes children depth-first because File.delete fails on a non-empty directory. The
	 * directory passed in is kept.
	 */
	public static void clearDirectory(File dir) {
		File files   [] = dir.listFiles();
		for(int i = 0; i< files.length; i++) {
			if(files[i].isDirectory()) {
				clearDirectory(files[i]);
                files[i].delete();
			} else {
				files[i].delete();
			}
		}
	}
}
