/*
 * Describes one network interface by its name and a sorted list of chosen IPAddress values, where
 * an empty list stands for all of the interface's addresses. Identity is the name alone: equals,
 * hashCode and toString ignore the addresses. The comparison helpers let other configurations trim
 * and check address lists against this one. Serialization writes the name and then each address in
 * turn.
 */
package com.ellelia.simulator.ip;

import com.ellelia.simulator.logger.Log;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

/**
 * Network interface configuration.
*/
public class NetworkInterfaceConfig implements ParasoftExternalizable
    {
    /**
     * Externalizable version.
    */
    private static final int VERSION = 1;

    protected String interfaceName = "";
    /**
     * Raw SortableVector holding IPAddress elements; writeExternal casts on the way out, and
     * getIPAddresses hands out this same list.
     */
    protected SortableVector ipAddresses = new SortableVector<>();

    public void setInterfaceName(String interfaceName)
        {
        this.interfaceName = interfaceName;
        }

    public String getInterfaceName()
        {
        return interfaceName;
        }

    /**
     * An empty list means every address is selected, so removing the last address switches the
     * interface to all addresses.
     */
    public boolean getUseAllIPAddresses()
        {
        if (ipAddresses.size() == 0) // empty represents all
            {
            return true;
            }

        return false;
        }

    public void setUseAllIPAddresses()
        {
        ipAddresses.removeAllElements();
        }

    public void addIPAddress(IPAddress ipAddress)
        {
        ipAddresses.add(ipAddress);
        ipAddresses.sort(new Sorter()
            { public int compare(Object a, Object b)
                { return a.toString().compareTo(b.toString()); } });
        }

    public void removeIPAddress(IPAddress ipAddress)
        {
        ipAddresses.remove(ipAddress);
        }

    public Vector<IPAddress> getIPAddresses()
        {
        return ipAddresses;
        }

    public boolean contains(IPAddress address)
        {
        return ipAddresses.contains(address);
        }

    /**
     * An InetAddress that cannot be reduced to four bytes is reported as not contained instead of
     * raising an error.
     */
    public boolean contains(InetAddress inetAddress)
        {
        boolean contains = false;
        try
            {
            contains = contains(new IPAddress(inetAddress));
            }
        catch(SimulatorNetworkException e)
            {
            }

        return contains;
        }

    /**
     * Replaces this list with copies of other's addresses in other's order; a failed copy is
     * logged and skipped, leaving the list shorter.
     */
    public void copyIPAddresses(NetworkInterfaceConfig other)
        {
        ipAddresses.removeAllElements();
        for (IPAddress ipAddress : other.getIPAddresses())
            {
            try
                {
                IPAddress copy = CopyUtil.copy(ipAddress);
                ipAddresses.add(copy);
                }
            catch(CopyFailedException e)
                {
                Log.general().error(e.getMessage(), e);
                }
            }
        }
    
    /**
     * Drops every address not listed in other. Because other's empty list means all addresses,
     * aligning with it empties this list too, which also means all. A null other is logged and
     * leaves the list unchanged.
     */
    public void alignWith(NetworkInterfaceConfig other)
        {
        if(other != null)
            {
            Iterator<IPAddress> i = ipAddresses.iterator();
            while(i.hasNext())
                {
                IPAddress cur = i.next();
                if (!other.getIPAddresses().contains(cur))
                    {
                    i.remove();
                    }
                }
            }
        else
            {
            Log.firewall("Unexpected value " + other);
            }
        }

    /**
     * Scans the whole list without stopping early; true when other has no addresses.
     */
    public boolean hasAllAddressesOf(NetworkInterfaceConfig other)
        {
        boolean hasAll = true;
        for (IPAddress address : other.getIPAddresses())
            {
            if (!contains(address))
                {
                hasAll = false;
                }
            }

        return hasAll;
        }

    /**
     * True when none of other's addresses are here, including when other's list is empty.
     */
    public boolean hasNoneAddressesOf(NetworkInterfaceConfig other)
        {
        boolean hasNone = true;
        for (IPAddress address : other.getIPAddresses())
            {
            if (contains(address))
                {
                hasNone = false;
                }
            }

        return hasNone;
        }

    public String toString()
        {
        return interfaceName;
        }

    /**
     * Only names are compared, so lookups such as indexOf treat configs with the same name but
     * different addresses as equal.
     */
    public boolean equals(Object other)
        {
        if (!(other instanceof NetworkInterfaceConfig))
            {
            return false;
            }
        if (((NetworkInterfaceConfig)other).getInterfaceName().equals(interfaceName))
            {
            return true;
            }
        else
            {
            return false;
            }
        }

    public int hashCode()
        {
        return interfaceName.hashCode();
        }

    public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        int version = in.readIntVersion();
        switch(version)
            {
            case 1:
                interfaceName = in.readUTF("interfaceName");
                    {
                    // Clears the list before reading, and each address goes through addIPAddress,
                    // so the loaded list is sorted whatever the stored order.
                    ipAddresses.removeAllElements();
                        {
                        int size = in.readInt("addressesSize");
                        for (int i = 0; i < size; i++)
                            {
                            addIPAddress(IPAddress.readFrom(in));
                            }
                        }
                    }
                break;

            default:
                throw new UnsupportedVersion(version);
            }
        }

    /**
     * Writes version, name, count and each address in the order readExternal reads them back.
     */
    public void writeExternal(SerializationOutput out)
    throws IOException
        {
        out.writeIntVersion(VERSION);
        out.writeUTF(interfaceName, "interfaceName");
            {
            int size = ipAddresses.size();
            out.writeInt(size, "addressesSize");
            for (int i = 0; i < size; i++)
                {
                IPAddress ipAddress = (IPAddress)ipAddresses.elementAt(i);
                ipAddress.writeOn(out);
                }
            }
        }

    /**
     * Creates the class named in the stream with its public no-argument constructor, turns
     * reflection failures into IOException, and reads the body between startClass and endClass.
     */
    public static NetworkInterfaceConfig readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        NetworkInterfaceConfig niConfig = null;

        in.startClass();

        String className = in.readClassName();
        try
            {
            niConfig = (NetworkInterfaceConfig)Class.forName(className).newInstance();
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        niConfig.readExternal(in);

        in.endClass();

        return niConfig;
        }

    public void writeOn(SerializationOutput out)
        throws IOException
        {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
        }
    }
