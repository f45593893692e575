/*
 * Describes how simulation output is stored in and read back from a relational database over JDBC:
 * setUp binds the schema to a source, after which merged output, descriptor and view configuration
 * can be stored or loaded, and machines, profiles, tests, hits and graph points can be queried.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.util.SortableVector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public interface JDBCOutputSchema {

	public void setUp(JDBCSource source) throws SimulationOutputException;

	public JDBCSource getSource() throws SimulationOutputException;

	/**
	 * Runs the given query.
	 */
	public ResultSet executeQuery(PreparedStatement stmt) throws SQLException;

	public String[] getTableNames()
		throws SimulationOutputException;

	public Vector getMachines()
		throws SimulationOutputException;

	public Vector getProfiles()
		throws SimulationOutputException;

	public Vector getTests()
		throws SimulationOutputException;

	public SimOutputDescriptor getOutputDescriptor()
		throws SimulationOutputException;

	public AbstractOutputViewConfig getOutputViewConfig()
		throws SimulationOutputException;

	public MergedOutput getMergedOutput()
		throws SimulationOutputException;

	/**
	 * Collects the raw hits that pass the given raw output filter.
	 */
	public Collection getHits(RawOutputFilter rawOutputFilterImpl)
		throws SimulationOutputException;

	/**
	 * Returns point series for one test over the given profiles, limited by the output filter's
	 * accept rules.
	 */
	public SortableVector[] getGraphPoints(
		String testName,
		Vector profileIDs,
		OutputFilter filter)
		throws SimulationOutputException;

	/**
	 * Returns a {@link Collection} of error outputs between the given times.
	 * @param maxCount maximal size of returned collection.
	 */
	public Collection getErrorOutputs(long startTime, long finishTime, int maxCount) throws SimulationOutputException;
	
	public void setMergedOutput(MergedOutput output) throws SimulationOutputException;

	/**
	 * Stores one agent run's cluster output together with the given descriptor map.
	 */
	public void addClusterOutput(ClusterOutput output, Map descriptorMap) throws SimulationOutputException;
}
