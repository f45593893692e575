package webtool.loadtest.sim.output;

import com.ellelia.simulator.output.JDBCSource;
import com.ellelia.simulator.output.SimulationOutputException;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 *	@see HSQLDBSourceFactory
 */
public class HSQLDBSource extends JDBCSource
{
	private static final String LTDB = "ltdb";
	
	protected File dbDir;
	protected File rootDir;
	
	public HSQLDBSource(File rootDir) 
	{
		this.rootDir = rootDir;
	}

	public void setUp() throws SimulationOutputException 
	{
		String driverClass = "org.hsqldb.jdbcDriver";
		String jdbcUrl = "jdbc:hsqldb:file:";
		String user = "sa";
		String password = "";
		try {
			// Each source gets its own database directory under rootDir, named by the current time
			// in milliseconds, or by a later value if that name is already taken.
			long stamp = System.currentTimeMillis();
			dbDir = new File(rootDir, String.valueOf(stamp));
			while (!dbDir.mkdir() && dbDir.exists()) {
				dbDir = new File(rootDir, String.valueOf(++stamp));
			}
			// A name is claimed only when mkdir creates it. Other failures are detected by checking
			// for the directory afterwards.
			if (dbDir == null || !dbDir.exists() || !dbDir.isDirectory()) {
				String errorMessage = "Failed to create database directory.";
				throw new SimulationOutputException(errorMessage);
			}
							
			Class.forName(driverClass);			// Register driver

			// Open the database connection
			String dbName = dbDir.getParent()+File.separator+dbDir.getName()+File.separator+LTDB;
			conn = DriverManager.getConnection(jdbcUrl + dbName, user, password);	
		} 
		catch (SQLException e) {
			throw new SimulationOutputException(e.getClass().getName()+" "+e.getMessage());
		}
		catch (ClassNotFoundException e) {
			throw new SimulationOutputException(e.getClass().getName()+" "+driverClass);
		}
	}

	@Override
	public void tearDown() throws SimulationOutputException 
	{
		try {
			conn.close();
		} catch (SQLException e) {
			String errorMessage = "Cound not close database connection. ";
				throw new SimulationOutputException(errorMessage+e.getMessage());			
		}
        // This runs only after the connection closed without error. It removes the directory's
        // contents but leaves the directory itself.
        HSQLDBSourceFactory.clearDirectory(dbDir);
	}


}
