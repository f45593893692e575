/*
 * Hands back one fixed InetAddress chosen when the provider is built; every call to getInetAddress
 * returns that same stored reference, null included.
 */
package com.ellelia.simulator.ip;

import com.ellelia.net.InetAddressProvider;

import java.net.InetAddress;

/**
 * Returns an InetAddress used by the Simulator Agent.
*/
public class AgentInetAddressProvider implements InetAddressProvider
    {
    protected InetAddress agentInetAddress;

    public AgentInetAddressProvider(InetAddress agentInetAddress)
        {
        this.agentInetAddress = agentInetAddress;
        }

    public InetAddress getInetAddress()
        {
        return agentInetAddress;
        }
    }
