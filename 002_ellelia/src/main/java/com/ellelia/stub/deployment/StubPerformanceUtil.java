/*
 * Keeps a stub's group-to-profile mapping in step across two holders, both looked up by stub id
 * through the deployment manager from ParaServlet. One is the RootResponderSetPerformanceOptions,
 * which supplies the known profile and group names; the other is the StubPerformanceConfiguration
 * stored in the stub's StubConfiguration. Changes are applied to both only when both exist. Reads
 * fall back to the NL_PROFILE_NONE marker when a group has no profile that the options still know.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.ParaServlet;
import com.ellelia.util.StringUtil;

import java.util.Iterator;

/**
 * Utility class helping operating on performance elements of stubs.
 * 
 */
public class StubPerformanceUtil
{
    /**
     * Marker meaning "no profile". It is put at index 0 of getPerformanceProfileNames and returned
     * by getGroupProfileName when a group has no valid profile.
     */
    public static final String NL_PROFILE_NONE = "<None>";

    /**
     * @param stubId Stub id
     * @return Array of profile names present in profile set for a given stub
     */
    public static String[] getPerformanceProfileNames(String stubId)
    {
        RootResponderSetPerformanceOptions opts = getRootResponderSetPerformanceOptions(stubId);
        if (opts == null)
        {
            // Without options, the result is empty and does not even contain the NL_PROFILE_NONE
            // entry.
            return new String[0];
        }
        String[] profileNames = opts.getProfileNames();
        String[] profileNamesWithNone = new String[profileNames.length + 1];
        // Copies the names shifted by one slot to leave index 0 for the marker; profiles {"A","B"}
        // give {"<None>","A","B"}.
        System.arraycopy(profileNames, 0, profileNamesWithNone, 1, profileNames.length);
        profileNamesWithNone[0] = NL_PROFILE_NONE;
        return profileNamesWithNone;
    }

    /**
     * @param stubId Stub id
     * @return Array of performance tag names present in tag set for a given stub
     */
    public static String[] getPerformanceGroupNames(String stubId)
    {
        RootResponderSetPerformanceOptions opts = getRootResponderSetPerformanceOptions(stubId);
        if (opts == null)
        {
            return new String[0];
        }
        return opts.getGroupNames();
    }

    /**
     * Maps group and profile.
     * 
     * @param stubId Stub id
     * @param profileName Profile name
     * @param groupName Group name
     */
    public static void mapProfileToGroup(String stubId, String profileName, String groupName)
    {
        RootResponderSetPerformanceOptions opts = getRootResponderSetPerformanceOptions(stubId);
        StubPerformanceConfiguration stubPerfConfig = getStubPerformanceConfiguration(stubId);
        // Both names must already be known to the options. Otherwise nothing changes and no error
        // is reported. Note the swapped argument order: the options take (profile, group) while
        // the configuration takes (group, profile).
        if ((opts != null) && (stubPerfConfig != null) && profileExists(opts, profileName) && groupExists(opts, groupName))
        {
            opts.mapProfileToGroup(profileName, groupName);
            stubPerfConfig.mapGroupToProfile(groupName, profileName);
        }
    }

    /**
     * @param stubId Stub Id
     * @param perfGroupName Performance group name
     * @return Performance profile name corresponding to a given performance group
     */
    public static String getGroupProfileName(String stubId, String perfGroupName)
    {
        StubPerformanceConfiguration stubPerfConfig = getStubPerformanceConfiguration(stubId);
        RootResponderSetPerformanceOptions opts = getRootResponderSetPerformanceOptions(stubId);
        String profileName = null;
        if ((opts != null) && (stubPerfConfig != null))
        {
            profileName = stubPerfConfig.getGroupProfileName(perfGroupName);
            // The configuration can still name a profile that the options no longer list. For
            // example, "g1" mapped to "P" while the options list only "Q" yields "<None>". The
            // method returns null only when either holder is missing.
            if ((profileName == null) || ((profileName != null) && !profileExists(opts, profileName)))
            {
                profileName = NL_PROFILE_NONE;
            }
        }
        return profileName;
    }

    public static void clearProfileMap(String stubId)
    {
        RootResponderSetPerformanceOptions opts = getRootResponderSetPerformanceOptions(stubId);
        StubPerformanceConfiguration stubPerfConfig = getStubPerformanceConfiguration(stubId);
        // Clears both maps together so they don't diverge; if either holder is missing, neither is
        // cleared.
        if ((opts != null) && (stubPerfConfig != null))
        {
            opts.clearProfileMap();
            stubPerfConfig.clearProfileMap();
        }
    }

    private static boolean profileExists(RootResponderSetPerformanceOptions opts, String profileName)
    {
        boolean exists = false;
        // Linear scan over the options' current profile names, stopping at the first match.
        for (String name : opts.getProfileNames())
        {
            if (StringUtil.equals(profileName, name))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private static boolean groupExists(RootResponderSetPerformanceOptions opts, String groupName)
    {
        boolean exists = false;
        for (String name : opts.getGroupNames())
        {
            if (StringUtil.equals(groupName, name))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private static RootResponderSetPerformanceOptions getRootResponderSetPerformanceOptions(String stubId)
    {
        StubDeploymentManager stubDeploymentManager = ParaServlet.getStubDeploymentManager();
        StubDeploymentConfiguration deploymentConfig = stubDeploymentManager.getStubDeploymentConfiguration();
        StubConfiguration sc = deploymentConfig.getStubConfiguration(stubId);
        // Runs on every lookup, so each public method calls initStubPerformanceConfiguraton for
        // the stub before the options are read.
        stubDeploymentManager.initStubPerformanceConfiguraton(sc);
        return stubDeploymentManager.getRootResponderSetPerformanceOptions(sc);
    }

    private static StubPerformanceConfiguration getStubPerformanceConfiguration(String stubId)
    {
        StubPerformanceConfiguration stubPerfConfig = null;
        StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
        StubDeploymentConfiguration sdc = manager.getStubDeploymentConfiguration();
        // Scans all stub configurations and takes the first with an equal id; if none matches, the
        // result stays null and callers skip their changes.
        for (Iterator<StubConfiguration> i = sdc.getStubConfigurations(); i.hasNext();)
        {
            StubConfiguration sc = i.next();
            if (sc.getId().equals(stubId))
            {
                stubPerfConfig = sc.getPerformanceConfiguration();
                break;
            }
        }
        return stubPerfConfig;
    }

}
