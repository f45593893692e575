/*
 * Splits an agent total among profiles by weight over time: weightMap ties each profile ID to an
 * interpolator that gives its weight at a time, and agentScheduler gives the total agent count. A
 * profile's share is its weight divided by the sum of the weights of every profile in the map,
 * times that total. Profiles are added, removed and renamed only through weightMap. Serialization
 * writes the version, then the weight list, then the agent scheduler; reading also accepts the
 * version 1 layout, where the weight map comes after the agent scheduler.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.util.SortedVector;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringSorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A ProfileScheduler that allows Interpolator objects for both agents and
 * profiles and produces a number of agents based on the ratio of the profiles'
 * weights.
 * 
 * @see com.ellelia.simulator.graph.LinearInterpolator
 * 
 */
public class SimpleStaticProfileScheduler extends ProfileScheduler {

	/**
	 * Written first by writeExternal; readExternal throws for any greater version.
	 */
	private static final int VERSION = 2;

	/**
	 * A profile ID maps to an Interpolator which knows how to return a desired
	 * weight for that profile at a certain time of execution.
	 */
	protected Hashtable<String, Interpolator> weightMap = new Hashtable<String, Interpolator>();

	/**
	 * Supplies the total agent count that getNumAgents divides up. The no-argument constructor
	 * leaves it null until readExternal assigns it.
	 */
	protected AgentScheduler agentScheduler;

	public SimpleStaticProfileScheduler() {
		super();
	}

	public SimpleStaticProfileScheduler(AgentScheduler agentScheduler) {
		super();
		this.agentScheduler = agentScheduler;
	}

	/**
	 * A custom constructor that creates a proxy scheduler from the given
	 * profile scheduler.
	 * 
	 * <p>
	 * This uses the interpolators from the scheduler by copying them rather
	 * than hard references for real schedulers.
	 * 
	 * @param ii
	 *            the instance whose string form names the agent schedule of
	 *            this proxy scheduler.
	 */
	public SimpleStaticProfileScheduler(ProfileScheduler template, InstanceInfo ii) {
		super();
		// Each template interpolator is stored as a CopyUtil copy rather than as the template's
		// own object; profiles are taken only when the template is a SimpleStaticProfileScheduler.
		Enumeration<String> enumr = template.getProfileIDs();
		while (enumr.hasMoreElements()) {
			String profileName = enumr.nextElement();
			KeySet profileSchedule = new KeySet();
			profileSchedule.reset();
			Interpolator interpol = new LinearInterpolator(profileName, profileSchedule);
			if (template instanceof SimpleStaticProfileScheduler) {
				try {
					interpol = ((SimpleStaticProfileScheduler) template).getInterpolator(profileName);
					Interpolator copy;
					copy = (Interpolator) CopyUtil.copy(interpol);
					this.weightMap.put(profileName, copy);
				} catch (CopyFailedException e) {
					// On a failed copy the profile is logged and left out of this scheduler.
					Log.general().error(e.getMessage(), e);
				}
			}

		}
		// The proxy's agent schedule starts from an empty key set and takes its ID from
		// ii.toString().
		KeySet agentSchedule = new KeySet();
		agentSchedule.reset();
		Interpolator interpol = new LinearInterpolator(ii.toString(),
				agentSchedule);
		this.agentScheduler = new SimpleStaticAgentScheduler(interpol);
	}

	@Override
	public void reset() {
		// Resets the agent scheduler first, then each profile interpolator's key set.
		agentScheduler.reset();
		resetProfiles();
	}

	@Override
	public void addProfile(String profileID) throws SimulatorConfigurationException {
		// The duplicate check exists only here; the Interpolator overload replaces an entry with
		// the same ID without complaint.
		if (weightMap.get(profileID) == null) {
			addProfile(profileID, createDefaultSchedule());
		} else {
			throw new SimulatorConfigurationException("Profile " + profileID
					+ " is already in the scheduler.");
		}
	}

	public void addProfile(Interpolator interpol) throws SimulatorConfigurationException {
		// The map key is the interpolator's own ID, which is why the two-argument overload sets
		// the ID before delegating.
		weightMap.put(interpol.getID(), interpol);
	}

	public void addProfile(String profileID, Interpolator interpol) throws SimulatorConfigurationException {
		interpol.setID(profileID);
		addProfile(interpol);
	}

	@Override
	public void removeProfile(String profileID) {
		weightMap.remove(profileID);
	}

	@Override
	public void renameProfile(String oldName, String newName) throws SimulatorConfigurationException {
		// Both lookups happen before any change, so a failure leaves the map untouched; renaming a
		// profile to its own name throws, because newName is already present.
		Interpolator newNameInterpol = weightMap.get(newName);
		Interpolator oldNameInterpol = weightMap.get(oldName);
		if (newNameInterpol == null) {
			if (oldNameInterpol != null) {
				weightMap.remove(oldName);
				oldNameInterpol.setID(newName);
				weightMap.put(newName, oldNameInterpol);
			} else {
				throw new SimulatorConfigurationException("Interpolator " + oldName
						+ " is not in the ProfileScheduler.");
			}
		} else {
			throw new SimulatorConfigurationException("Interpolator " + newName
					+ " is already in the ProfileScheduler.");
		}
	}

	@Override
	public void resetProfiles() {
		Iterator<Map.Entry<String, Interpolator>> iter = weightMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Interpolator> entry = (Map.Entry<String, Interpolator>) iter.next();
			Interpolator interpol = (Interpolator) entry.getValue();
			// Only the key sets are reset; the set of profiles stays the same.
			interpol.getKeySet().reset();
		}
	}

	public Interpolator getInterpolator(String profileID) {
		return (Interpolator) weightMap.get(profileID);
	}

	@Override
	public Enumeration<String> getProfileIDs() {
		// Returns a sorted snapshot, so callers get IDs in StringSorter order rather than
		// Hashtable order, and later map changes do not show in it.
		SortedVector<String> profileIDs = new SortedVector<String>(new StringSorter<String>());
		Enumeration<String> e = weightMap.keys();
		while (e.hasMoreElements()) {
			profileIDs.add((String) e.nextElement());
		}
		return profileIDs.elements();
	}

	@Override
	public AgentScheduler getAgentScheduler() {
		return agentScheduler;
	}

	public Interpolator createDefaultSchedule() {
		KeySet keySet = new KeySet();
		// The default schedule holds one key, with x 0 and y 1.
		keySet.addKey(new Key(0.0F, 1.0F));
		return new LinearInterpolator(keySet);
	}

	public int getMaxWeight(AgentGroup profile) {
		Interpolator interpol = (Interpolator) weightMap.get(profile.getID());
		// The cast to int truncates toward zero, and a profile missing from the map makes the call
		// on interpol throw a NullPointerException.
		return (int) interpol.getMaxY();
	}

	public int getMinWeight(AgentGroup profile) {
		Interpolator interpol = (Interpolator) weightMap.get(profile.getID());
		return (int) interpol.getMinY();
	}

	@Override
	public synchronized int getNumAgents(String profileID, float time) {
		Interpolator interpol = weightMap.get(profileID);
		if (interpol == null) {
			final String NL_ERR = "No schedule for profile ";
			Log.root().error(NL_ERR + profileID);
			return 0;
		}
		float profileWeight = interpol.getValue(time);
		// Example: weights 2 and 6 with 10 agents give (int)(10*2/8)=2 and (int)(10*6/8)=7.
		// Truncation can leave agents unassigned, here 1 of the 10.
		float totalWeight = getTotalWeight(time);
		float allAgents = agentScheduler.getNumAgents(time);
		int profAgents = 0;
		// When the total weight is zero or negative, every profile gets 0 agents instead of a
		// division by zero.
		if (totalWeight > 0) {
			profAgents = (int) (allAgents * profileWeight / totalWeight);
		}
		return profAgents;
	}

	@Override
	public synchronized int getNumAgents(String profileID, float time, Vector<AgentGroup> agentGroups) {
		// The agentGroups argument is ignored, so disabled groups still count in the total weight
		// here.
		return getNumAgents(profileID, time);
	}

	@Override
	public synchronized Hashtable<String, Integer> getNumAgents(float time) {
		Hashtable<String, Integer> agents = new Hashtable<String, Integer>();
		Enumeration<String> enumr = weightMap.keys();
		while (enumr.hasMoreElements()) {
			String profileID = (String) enumr.nextElement();
			// Each call recomputes getTotalWeight, so the cost grows with the square of the number
			// of profiles.
			agents.put(profileID, new Integer(getNumAgents(profileID, time)));
		}
		return agents;
	}

	@Override
	public Hashtable<AgentGroup, Float> getRelativeWeightsMap(Vector<AgentGroup> agentGroups, float time) {
		Hashtable<AgentGroup, Float> relativeWeightMap = new Hashtable<AgentGroup, Float>();
		float totalWeight = 0;
		for (AgentGroup ag : agentGroups) {
			// Disabled groups add nothing to the total and get no entry in the result, so the
			// weights of enabled groups sum to 1 when the total is positive.
			if (!ag.isDisabled()) {
				Interpolator interpol = weightMap.get(ag.getID());
				totalWeight += interpol.getValue(time);
			}
		}

		for (AgentGroup ag : agentGroups) {
			if (!ag.isDisabled()) {
				Interpolator interpol = weightMap.get(ag.getName());
				float relWeight = 0;
				if (totalWeight > 0) {
					relWeight = interpol.getValue(time) / totalWeight;
				}
				relativeWeightMap.put(ag, new Float(relWeight));
			}
		}
		return relativeWeightMap;
	}

	@Override
	public synchronized Hashtable<String, Integer> getNumAgents(float time, Vector<AgentGroup> agentGroups) {
		// Shares are first computed against the weight of all profiles; disabled groups are then
		// dropped by name, and their agents are not handed to other profiles.
		Hashtable<String, Integer> agents = getNumAgents(time);
		for (int i = 0; i < agentGroups.size(); i++)
		{
			AgentGroup ag = agentGroups.elementAt(i);
			if (ag.isDisabled())
			{
				agents.remove(ag.getName());
			}

		}

		return agents;
	}

	public synchronized float getTotalWeight(float time) {
		float total = 0;
		// Sums every profile in the map, with no check for disabled groups.
		Enumeration<Interpolator> weights = weightMap.elements();
		while (weights.hasMoreElements()) {
			total += ((Interpolator) weights.nextElement()).getValue(time);
		}
		return total;
	}

	/**
	 * Write the object on <code>out</code>, then call writeOn on each entry in
	 * the weight map.
	 */
	@Override
	public synchronized void writeExternal(SerializationOutput out) throws IOException {
		// readExternal must read the same order: version, the "weight" list of key and
		// interpolator pairs, then the agent scheduler.
		out.writeIntVersion(VERSION);
		out.startList("weight", weightMap.size());
		for (Map.Entry<String, Interpolator> entry : weightMap.entrySet()) {
			out.prepareForListItem();
			String key = entry.getKey();
			Interpolator i = entry.getValue();
			out.writeUTF(key, "key");
			i.writeOn(out);
		}
		out.endList();

		agentScheduler.writeOn(out);

	}

	@Override
	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		if (version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		// Cleared first, so no entries from before the read remain.
		weightMap.clear();

		switch (version) {
		case 1:
			// version 1 stores the weight map after the agent scheduler
			break;
		case 2:
			int nKeys = in.startList("weight");
			for (int i = 0; i < nKeys; i++) {
				in.prepareForListItem();
				String key = in.readUTF("key");
				Interpolator interpol = Interpolator.readFrom(in);
				weightMap.put(key, interpol);
			}
			in.endList();
			break;
		default:
			// Reached only for versions below 1; it returns with an empty map and leaves
			// agentScheduler unchanged.
			return;
		}

		// Versions 1 and 2 both read the agent scheduler at this point.
		agentScheduler = (AgentScheduler) AgentScheduler.readFrom(in);

		if (version < 2) { // < v2 changed weightMap
			// The version 1 weight map is a plain int count followed by key and interpolator
			// pairs, with no list framing.
			int nKeys = in.readInt("weightMapSize");
			for (int i = 0; i < nKeys; i++) {
				String key = in.readUTF("key");
				Interpolator interpol = Interpolator.readFrom(in);
				weightMap.put(key, interpol);
			}
		}
	}
}
