package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.SortableVector;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Management of raw output data.
 *
 */
public interface RawOutput
{
	/**
	 * Output is trimmed.
	 */
	public static final int TRIMMED = 0;

	/**
	 * Output is not trimmed.
	 */
	public static final int UNTRIMMED = 1;


	/**
	 * Initialize the data management.
	 *
	 * @param output The SimulationOutput.
	 * @exception RawOutputException if there is an initialization problem.
	 */
	public void init(SimulationOutput output) throws RawOutputException;


	/**
	 * Cleanup data management.
	 *
	 * @exception RawOutputException if a cleanup problem occurs.
	 */
	public void cleanup() throws RawOutputException;


	/**
	 * Whether or not this type of RawOutput must be saved when closing a project.
	 *
	 * @return true if the RawOutput data must be saved, false otherwise.
	 */
	public boolean requiresSaveOnClose();


	/**
	 * Add ClusterOutput to the RawOutput management.
	 *
	 * @param co The ClusterOutput.
	 */
	public void addOutput(ClusterOutput co);


	/**
	 * Return the Iterator of ClusterOutputs, filtered by the trim setting.
	 *
	 * @param trimSetting The trim setting.
	 * @return an Iterator.
	 */
	public Iterator<ClusterOutput> getClusterOutputIterator(int trimSetting);


	/**
	 * Get runnable output matching the filter.
	 *
	 * @param filter The RawOutputFilter.
	 * @return a Collection.
	 * @exception InterruptedException if the get operation is interrupted.
	 */
	public Collection<SimRunnableOutput> get(RawOutputFilter filter) throws InterruptedException;


	/**
	 * Get runnable output matching the filter and trim setting.
	 *
	 * @param filter The RawOutputFilter.
	 * @param trimSetting The trim setting.
	 * @return a Collection.
	 * @exception InterruptedException if the get operation is interrupted.
	 */
	public Collection<SimRunnableOutput> get(RawOutputFilter filter, int trimSetting) throws InterruptedException;


	/**
	 * Get all runnable output.
	 *
	 * @return a Collection.
	 * @exception InterruptedException if the get operation is interrupted.
	 */
	public Collection<SimRunnableOutput> getAll() throws InterruptedException;


	/**
	 * Get the SingleOutputs, filtered out by the filter and trim setting.
	 *
	 * @param filter The RawOutputFilter.
	 * @param trimSetting The trim setting.
	 * @return a Collection.
	 * @exception InterruptedException if the get operation is interrupted.
	 */
	public Collection<SingleOutput> getSingleOutputs(RawOutputFilter filter, int trimSetting) throws InterruptedException;


	/**
	 * Get all SingleOutputs from all profiles, filtered by the trim setting.
	 *
	 * @param trimSetting The trim setting.
	 * @return a Collection.
	 * @exception InterruptedException if the get operation is interrupted.
	 */
	public Collection<SingleOutput> getAllSingleOutputs(int trimSetting) throws InterruptedException;


	/**
	 * Return all graph output.
	 *
	 * @return a Map.
	 */
	public Map<String, Vector> getGraphOutputs();


	/**
	 * Return all monitor output.
	 *
	 * @param filter a String.
	 * @return a Vector.
	 */
	public Vector getMonitorOutputs(String filter);


	/**
	 * Resolve an instance id based on the SingleOutput.
	 *
	 * @param so The SingleOutput.
	 * @return a String.
	 */
	public String resolveInstanceID(SingleOutput so);


	/**
	 * Resolve a profile id based on the SingleOutput.
	 *
	 * @param so The SingleOutput.
	 * @return a String.
	 */
	public String resolveProfileID(SingleOutput so);


	/**
	 * Get the number of snapshots managed by the RawOutput.
	 *
	 * @return an int.
	 */
	public int getSnapshotCount();


	/**
	 * Get graph points, matching parameters.
	 *
	 * @param instanceID The instance id.
	 * @param testIDs The test id.
	 * @param outputFilter an OutputFilter.
	 * @param keyExt The KeyExtractor.
	 * @return an array of SortableVector.
	 */
	public SortableVector[] getGraphPoints(String instanceID, Vector testIDs, OutputFilter outputFilter, KeyExtractor keyExt);
}
