package com.ellelia.simulator.output;

/**
 * Each JDBCSource returned by createSource has its own setUp and tearDown, separate from the
 * factory's own lifecycle.
 */
public interface JDBCSourceFactory {

   /**
     * Opens a connections to the JDBC data source and prepares the PreparedStatements.
     * This must be called before using any other method in the interface.
     * @throws SimulationOutputException
     */
	public void setUp() throws SimulationOutputException;

   /**
     * Closes the connections to the JDBC data source and releases all PreparedStatements.
     * this must be called when done using any other methods in the interface.
     * @throws SimulationOutputException
     */
	public void tearDown() throws SimulationOutputException;

	/**
	  * Creates instances of JDBCSource for providing unique connections to the JDBC data source
	  * and preprocessing of repeated SQL queries.
	  * @return an instance of a JDBCSource
	  * @throws SimulationOutputException
	  */
	public JDBCSource createSource() throws SimulationOutputException;
}
