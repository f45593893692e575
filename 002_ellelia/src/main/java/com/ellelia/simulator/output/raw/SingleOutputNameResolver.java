package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.VUID;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.SortableVector;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility methods for resolving test names.
 *
 */
public class SingleOutputNameResolver
{
	/**
	 * Returned by the suite and test name resolvers when the map has no suitable entry.
	 */
	private static final String STR_UNRESOLVED = ResourceBundleManager.getString("unresolved");


	/**
	 * Get the map of numeric output ids to runnable outputs.
	 *
	 * @param mout The MergedOutput data.
	 * @return a Map of numeric ids = SimRunnableOutput elements.
	 */
	public static Map<Integer, SimRunnableOutput> getTestNameMap(MergedOutput mout)
	{
		// Merges every instance and profile so that the map covers all runnable outputs.
		ProfileOutput po = mout.merge(mout.getInstanceIDs(), mout.getProfileIDs(), null);
		final Hashtable<Integer, SimRunnableOutput> map = new Hashtable<Integer, SimRunnableOutput>();

		ReportWorker rw = new ReportWorker()
		{
			public void workOn(SimRunnableOutput o)
			{
				// Outputs with numeric id -1 are left out. When ids repeat, the output visited
				// last wins.
				if (o.getNumericID() != -1){
					map.put(new Integer( o.getNumericID()), o);
				}
			}
		};

		ReportVisitor rv = new ReportVisitor();

		for (Enumeration<SimRunnableOutput> enumr = po.getOutputs(); enumr.hasMoreElements();)
		{
			SimRunnableOutput out = enumr.nextElement();
			// Visiting is post-order, so nested outputs are put into the map before their
			// containers.
			rv.visit(out, rw);
		}

		return map;
	}


	/**
	 * Input descriptor object for the given SingleOutput.
	 *
	 * @param map The map.
	 * @param so The SingleOutput.
	 * @return The InputDescriptor.
	 */
	public static InputDescriptor resolveInputDescriptor(Map map, SingleOutput so)
	{
		InputDescriptor id = null;
		// Returns null when the id has no map entry or the output has no input descriptor.
		Object o = map.get(new Integer(so.getID()));

		if (o instanceof SimRunnableOutput)
		{
			InputDescriptor soInput = ((SimRunnableOutput)o).getInputDescriptor();
			if (soInput != null)
			{
				// A new descriptor is built holding only the data source name and this hit's row.
				// The output's own descriptor is not changed.
				id = new InputDescriptor();
				id.setDataSourceName(soInput.getDataSourceName());
				// For example, a row id of 0 becomes row 1.
				id.setRow(so.getRowId() + 1); // convert to a 1-based row
			}
		}

		return id;
	}


	/**
	 * The path object for the given SingleOutput.
	 *
	 * @param map The map.
	 * @param so The SingleOutput.
	 * @return The Path.
	 */
	public static Path resolvePath(Map map, SingleOutput so)
	{
		Path path = null;
		Object o = map.get(new Integer(so.getID()));
		if (o instanceof PathProvider)
		{
			PathProvider pp = (PathProvider)o;
			path = pp.getPath();
		}

		return path;
	}


	/**
	 * Get the suite name for this SingleOutput.
	 *
	 * @param map The map.
	 * @param so The SingleOutput.
	 * @return String.
	 */
	public static String resolveSuiteName(Map map, SingleOutput so)
	{
		String name = STR_UNRESOLVED;
		Object o = map.get(new Integer(so.getID()));
		if (o instanceof CommonTestOutput)
		{
			name = ((CommonTestOutput)o).getParentName();
		}

		return name;
	}


	/**
	 * Get the test name for this SingleOutput.
	 *
	 * @param map the map
	 * @param so the SingleOutput
	 * @return String
	 */
	public static String resolveTestName(Map map, SingleOutput so)
	{
		String name = STR_UNRESOLVED;
		Object o = map.get(new Integer(so.getID()));
		// CommonTestOutput is checked first, so for an output that is both types, its test name
		// wins over the plain id.
		if (o instanceof CommonTestOutput)
		{
			name = ((CommonTestOutput)o).getName();
		}
		else if (o instanceof SimRunnableOutput)
		{
			Object id = ((SimRunnableOutput)o).getID();
			name = id.toString();
		}

		return name;
	}


	/**
	 * Get the test index for this SingleOutput.
	 *
	 * @param map the map
	 * @param so the SingleOutput
	 * @return int
	 */
	public static int resolveTestIndex(Map map, SingleOutput so)
	{
		// 0 is also returned when the id is unresolved, the same value as a real first index.
		int ind = 0;
		Object o = map.get(new Integer(so.getID()));
		if (o instanceof CommonTestOutput)
		{
			ind = ((CommonTestOutput)o).getIndex();
		}

		return ind;
	}


	/**
	 * Get the profile id.
	 *
	 * @param rawOutput the RawOutput
	 * @param so the SingleOutput
	 * @return String
	 */
	public static String resolveProfile(RawOutput rawOutput, SingleOutput so)
	{
		return rawOutput.resolveProfileID(so);
	}


	/**
	 * Get the instance id.
	 *
	 * @param rawOutput the RawOutput
	 * @param so the SingleOutput
	 * @return String
	 */
	public static String resolveInstance(RawOutput rawOutput, SingleOutput so)
	{
		return rawOutput.resolveInstanceID(so);
	}


	/**
	 * VUID object based on instance, profile and VU id.
	 *
	 * @param rawOutput the RawOutput
	 * @param so the SingleOutput
	 * @return VUID
	 */
	public static VUID getGlobalVuId(RawOutput rawOutput, SingleOutput so)
	{
		// Instance and profile are resolved through rawOutput rather than read from so.
		return new VUID(rawOutput.resolveInstanceID(so), rawOutput.resolveProfileID(so), so.getVuId());
	}


	/**
	 * Get the SingleOutput hits of the same instance, profile and VU as the given SingleOutput.
	 *
	 * @param rawOutput the RawOutput
	 * @param so the SingleOutput
	 * @return SortableVector
	 * @exception InterruptedException if the operation is interrupted.
	 */
	public static SortableVector<SingleOutput> getThisVuHits(RawOutput rawOutput, SingleOutput so) throws InterruptedException
	{
		SortableVector<SingleOutput> vuHits = new SortableVector<SingleOutput>();

		// Scans every hit under the TRIMMED setting, so the cost grows with the total number of
		// hits, not with this VU's share.
		Collection<SingleOutput> hits = rawOutput.getAllSingleOutputs(RawOutput.TRIMMED);
		Iterator<SingleOutput> i = hits.iterator();
		while (i.hasNext())
		{
			SingleOutput hit = (SingleOutput)i.next();
			if ((hit.getInstanceID() == so.getInstanceID()) && (hit.getProfileID() == so.getProfileID()) && (hit.getVuId() == so.getVuId()))
			{
				vuHits.add(hit);
			}
		}

		return vuHits;
	}


	/**
	 * Debug method for printing the map to the console.
	 *
	 * @param map a Map.
	 */
	public static void printMap(Map map)
	{
		final String NL_TITLE = "Test Name Map:";

		System.out.println(NL_TITLE);

		Iterator i = map.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
}
