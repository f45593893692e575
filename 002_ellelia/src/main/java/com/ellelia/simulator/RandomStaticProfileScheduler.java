package com.ellelia.simulator;

import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A profile scheduler that distributes agents among profiles at random.
 *
 * Each agent is assigned to a profile with a probability equal to the
 * profile's relative weight. The schedule is recomputed at most once per
 * rescheduling period.
 */
public class RandomStaticProfileScheduler extends SimpleStaticProfileScheduler {

    private static final int VERSION = 1;

    /**
     * Schedules are recomputed at most once per this many milliseconds. Both getNumAgents
     * overloads share the timestamp in lastSheduling.
     */
    protected final long reshedPeriodMs = 1000;
    /**
     * Starting at zero makes the first call always compute a schedule.
     */
    protected long lastSheduling = 0;
    protected Hashtable agentTable = new Hashtable();
    /**
     * Holds, per profile name, the agent counts from every reschedule in order. Each reschedule
     * appends one entry per scheduled profile.
     */
    protected Hashtable history = new Hashtable();

    /**
     * Constructs a random static scheduler.
     */
    public RandomStaticProfileScheduler() {
    }


    /**
     * Constructs a random static scheduler.
     *
     * @param agentScheduler The agent scheduler.
     */
    public RandomStaticProfileScheduler(AgentScheduler agentScheduler) {
        this.agentScheduler = agentScheduler;
    }


    /**
     * Constructs a new static profile schedulr.
     *
     * @param template Profile scheduler to copy from.
     * @param ii Instance attributes (weights) for a new profile scheduler.
     */
    public RandomStaticProfileScheduler(ProfileScheduler template, InstanceInfo ii) {
        super(template, ii);
    }

    /**
     * Only profiles with an enabled group of the same name get an entry, so profileID must name
     * one of them. For any other ID the lookup yields null.
     */
    public synchronized int getNumAgents(String profileID, float time, Vector agentGroups) {

        // The time and groups passed in are used only when the period has elapsed. Calls within
        // the period see the last schedule.
        if ((lastSheduling + reshedPeriodMs) <= System.currentTimeMillis()) {
            doSchedule(time, agentGroups);
            lastSheduling = System.currentTimeMillis();
        }

        return ((Integer) agentTable.get(profileID)).intValue();
    }


    public synchronized Hashtable getNumAgents(float time, Vector agentGroups) {

        if ((lastSheduling + reshedPeriodMs) <= System.currentTimeMillis()) {
            doSchedule(time, agentGroups);
            lastSheduling = System.currentTimeMillis();
        }

        // A copy is handed out so callers cannot change the stored counts.
        Hashtable ht = new Hashtable(agentTable);

        return ht;
    }

    /**
     * Builds a fresh agentTable from the weights at the given time and appends the counts to
     * history. Profiles in weightMap with no matching enabled group are left out.
     */
    protected void doSchedule(float time, Vector agentGroups) {

        int i = 0;
        Enumeration enumr = weightMap.keys();
        Vector profileIDs = new Vector();

        while (enumr.hasMoreElements()) {

            Object o = (Object) enumr.nextElement();

            for (i = 0; i < agentGroups.size(); i++) {

                AgentGroup ag = (AgentGroup) agentGroups.elementAt(i);

                // A profile is added once for every enabled group carrying its name.
                if (ag.getName().equals(o)) {
                    if (! ag.isDisabled()) {
                        profileIDs.addElement(o);
                    }
                }

            }
        }

        float allAgents = (float) agentScheduler.getNumAgents(time);
        float profileWeights[] = new float[profileIDs.size()];

        for (i = 0; i < profileIDs.size(); i++) {
            Interpolator interpol = (Interpolator) weightMap.get(profileIDs.elementAt(i));
            profileWeights[i] = interpol.getValue(time);
        }

        float relativeWeights[] = getRelativeWeights(profileWeights);
        int profileAgents[] = getProfileAgents(allAgents, relativeWeights);

        // The table is replaced rather than cleared, so profiles dropped since the last run lose
        // their entry.
        agentTable = new Hashtable();

        for (i = 0; i < profileWeights.length; i++) {
            agentTable.put(
                profileIDs.elementAt(i), new Integer(profileAgents[i]));
        }

        for (i = 0; i < profileIDs.size(); i++) {
            String profileName = profileIDs.elementAt(i).toString();
            Object o = (Object) history.get(profileName);
            Vector profileHistory = null;

            if (o == null) {
                profileHistory = new Vector();
                history.put(profileName, profileHistory);
            }

            else {
                profileHistory = (Vector) o;
            }

            profileHistory.addElement(new Integer(profileAgents[i]));
        }
    }

    public synchronized void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
    }

    public synchronized void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The version is read before the superclass data, in the same order writeExternal writes
        // them. Versions newer than VERSION are rejected.
        int version = in.readIntVersion();
        if (version > VERSION)
            throw new UnsupportedVersion(version);

        switch (version) {
        case 1:
            super.readExternal(in);
            break;
        }
    }

    /**
     * Distributes the whole number of agents contained in the given total
     * among the profiles. For each agent a dice is thrown and the agent is
     * assigned to the profile whose share of the relative weights the throw
     * falls into.
     *
     * @param total Total amount of agents.
     * @param relativeWeights Relative profile weights, summing up to 1.
     *
     * @return The number of agents assigned to each profile.
     */
    protected int[] getProfileAgents(float total, float relativeWeights[]) {

        int i = 0;
        // Fractions of agents are dropped, e.g. a total of 5.7 distributes 5 agents.
        float allAgents = (float) Math.floor(total);
        int profileAgents[] = new int[relativeWeights.length];

        for (i = 0; i < profileAgents.length; i++) {
            profileAgents[i] = 0;
        }

        for (i = 0; i < allAgents; i++) {

            double all = 1.0;
            double dice = Math.random();
            int j;

            // The throw goes to profile j when it lies between 1 minus the weights up to j and 1
            // minus the weights before j. With weights 0.25 and 0.75, a throw of 0.6 is below 0.75
            // at j=0 and reaches 0 at j=1, so it goes to profile 1. Only throws of 0.75 or more go
            // to profile 0. If all weights are zero, all stays at 1.0 above every throw and no
            // agent is assigned.
            for (j = 0; j < relativeWeights.length; j++) {

                all -= (double) relativeWeights[j];

                if (all <= dice) {
                    profileAgents[j]++;
                    break;
                }

            }
        }

        return profileAgents;
    }


    /**
     * Returns arithmetical sum of profile weights.
     *
     * @param profileWeights An array of given profile weights.
     *
     * @return Summary of give profile weights.
     */
    protected float getTotalWeight(float[] profileWeights) {

        float totalWeight = 0;
        int i;

        for (i = 0; i < profileWeights.length; i++) {
            totalWeight += profileWeights[i];
        }

        return totalWeight;
    }


    /**
     * Converts relative weights on each profile into the set of 
     * relative weights (e.g. 1,2,3,4 into 0.1, 0.2, 0.3, 0.4) that 
     * sum into 1.
     *
     * @param profileWeights An array of given profile weights.
     *
     * @return Relative profile weights.
     */
    protected float[] getRelativeWeights(float profileWeights[]) {

        float totalWeight = getTotalWeight(profileWeights);
        float relativeWeights[] = new float[profileWeights.length];
        int i;

        for (i = 0; i < profileWeights.length; i++) {

            // A zero or negative total yields all zeros: 1,2,3,4 gives 0.1,0.2,0.3,0.4, but 0,0
            // gives 0,0.
            if (totalWeight > 0) {
                relativeWeights[i] = profileWeights[i] / totalWeight;
            }

            else {
                relativeWeights[i] = 0;
            }
        }

        return relativeWeights;
    }

    public static void main(String argv[])
        throws Exception
    {
        final String NL_PROFILE    = "Profile ";
		final String NL_EXPECTED   = " expected ";
		final String NL_GOT        = " got ";
		final String NL_INACCURACY = " inaccuracy ";

        if (argv.length < 3) {
            printUsage();
            return;
        }

		int i = 0;
        // The first two arguments are cycles and agents. The rest are profile weights.
        int profileOffset = 2;
        long cycles = 0;
        float agents = 0;
        float profileWeights[] = new float[argv.length - profileOffset];
        String profileNames[] = new String[profileWeights.length];

        for (i = 0; i < profileNames.length; i++) {
            profileNames[i] = new StringBuilder(NL_PROFILE).append(String.valueOf(i)).toString();
        }

        try {

            cycles = Long.parseLong(argv[0]);
            agents = Float.parseFloat(argv[1]);

            for (i = 0; i < argv.length - profileOffset; i++) {
                profileWeights[i] = Float.parseFloat(argv[i + profileOffset]);
            }
        }

        catch (NumberFormatException e) {
            printUsage();
            throw e;
        }

        RandomStaticProfileScheduler scheduler = new RandomStaticProfileScheduler();
        float expectedProfileAgents[] = new float[profileNames.length];
        float relativeProfileWeights[] = scheduler.getRelativeWeights(profileWeights);

        // calculate expected value
        for (i = 0; i < expectedProfileAgents.length; i++) {
            // This is the expected share over all cycles. Weights 1 and 3 with 10 cycles of 4
            // agents give 10 and 30.
            expectedProfileAgents[i] = relativeProfileWeights[i] * cycles * agents;
        }

        float realProfileAgents[] = new float[expectedProfileAgents.length];

        // initialize real value
        for (i = 0; i < realProfileAgents.length; i++) {
            realProfileAgents[i] = 0;
        }

        for (i = 0; i < cycles; i++) {
            int profileAgents[] = scheduler.getProfileAgents(agents, relativeProfileWeights);
            for (int j = 0; j < profileAgents.length; j++) {
                realProfileAgents[j] += (float) profileAgents[j];
            }
        }

        for (i = 0; i < realProfileAgents.length; i++) {
            // Inaccuracy is the absolute difference as a percentage of the expected value.
            System.out.println(new StringBuilder(profileNames[i])
            .append(NL_EXPECTED).append(expectedProfileAgents[i]).append(NL_GOT)
            .append(realProfileAgents[i]).append(NL_INACCURACY)
            .append(Math.abs(expectedProfileAgents[i] - realProfileAgents[i]) * 100.0f / expectedProfileAgents[i]).append("%").toString());
        }
    }

    protected static void printUsage() {
    	final String NL_USAGE = "Usage: (long)cycles (float)agents"
    			+ " (float)profileWeight1 ... (float)profileWeightN";
        System.out.println(NL_USAGE);
    }
}
