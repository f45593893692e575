/*
 * Holds an instance's network settings: a default flag, an ordered list of interface
 * configurations and the index of the selected one. selectInterface and getSelectedInterface
 * translate between that index and list entries. alignWith makes the list match another config by
 * interface name, adding copies of missing entries, dropping extras and shifting the index, and
 * then aligns each remaining entry with its counterpart. writeExternal and readExternal stream the
 * flag, the index, the count and each interface in that order, and writeOn and readFrom wrap that
 * in class markers and the class name.
 */
package com.ellelia.simulator.ip;

import com.ellelia.simulator.logger.Log;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Instance network configuration data.
*/
public class InstanceNetworkConfig implements ParasoftExternalizable
    {
    /**
     * Externalizable version.
    */
    private static final int VERSION = 1;

    protected boolean useDefault = true;
    /**
     * An index into interfaces rather than a reference, so it has to be adjusted whenever entries
     * before it are removed, as alignWith does.
     */
    protected int selectedInterface = 0;
    protected Vector<NetworkInterfaceConfig> interfaces = new Vector<>();

    public void setUseDefault(boolean useDefault)
        {
        this.useDefault = useDefault;
        }

    public boolean getUseDefault()
        {
        return useDefault;
        }

    public void addInterface(NetworkInterfaceConfig interfaceData)
        {
        interfaces.add(interfaceData);
        }

    /**
     * Returns the live Vector, so a caller's changes alter this config without adjusting
     * selectedInterface.
     */
    public Vector<NetworkInterfaceConfig> getInterfaces()
        {
        return interfaces;
        }

    public void selectInterface(NetworkInterfaceConfig interfaceData)
        {
        // An interface not in the list resets the selection to 0 rather than keeping the old one.
        selectedInterface = interfaces.indexOf(interfaceData);
        if (selectedInterface < 0)
            {
            selectedInterface = 0;
            }
        }

    public NetworkInterfaceConfig getSelectedInterface()
        {
        NetworkInterfaceConfig selected = null;
        // Yields null when the list is empty or the stored index lies outside it, for example
        // index 3 with two entries.
        if (interfaces.size() > 0 &&
            selectedInterface >= 0 && selectedInterface < interfaces.size())
            {
            selected = interfaces.elementAt(selectedInterface);
            }

        return selected;
        }

    public NetworkInterfaceConfig getInterface(String interfaceName)
        {
        NetworkInterfaceConfig niConfig = null;
        for (NetworkInterfaceConfig cur : interfaces)
            {
            // With duplicate names the first match in list order wins.
            if (cur.getInterfaceName().equals(interfaceName))
                {
                niConfig = cur;
                break;
                }
            }

        return niConfig;
        }
    
    public void alignWith(InstanceNetworkConfig other)
        {
        // First pass adds a copy of each interface that other has and this config lacks by name,
        // so the two configs don't share entry objects; a failed copy is logged and that interface
        // stays missing.
        for (NetworkInterfaceConfig cur : other.getInterfaces())
            {
            if (getInterface(cur.getInterfaceName()) == null)
                {
                try
                    {
                    addInterface(CopyUtil.copy(cur));
                    }
                catch(CopyFailedException e)
                    {
                    Log.general().error(e.getMessage(), e);
                    }
                }
            }

        // Second pass removes through the iterator so the Vector can shrink during the walk. index
        // counts kept entries, so it is cur's current position: with selection 2 and entry 0
        // removed, the selection becomes 1. Removing the selected entry itself leaves the index on
        // the entry that followed it.
        Iterator<NetworkInterfaceConfig> i = getInterfaces().iterator();
        int index = 0;
        while(i.hasNext())
            {
            NetworkInterfaceConfig cur = i.next();
            if (other.getInterface(cur.getInterfaceName()) == null)
                {
                i.remove();
                if (index < selectedInterface)
                    {
                    selectedInterface--;
                    }
                }
            else
                {
                index++;
                }
            }
            
        // After the second pass every remaining name exists in other, so each lookup here finds a
        // counterpart.
        for (NetworkInterfaceConfig thisInterface : getInterfaces())
            {
            NetworkInterfaceConfig otherInterface = other.getInterface(thisInterface.getInterfaceName());
            thisInterface.alignWith(otherInterface);
            }
        }

    public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        int version = in.readIntVersion();
        switch(version)
            {
            case 1:
                useDefault = in.readBoolean("useDefault", true);
                selectedInterface = in.readInt("selectedInterface");
                    {
                    int size = in.readInt("interfacesSize");
                    // Clears old entries first, so reading into a reused instance replaces the
                    // list instead of appending to it.
                    interfaces.removeAllElements();
                    for (int i = 0; i < size; i++)
                        {
                        // Each entry is read with NetworkInterfaceConfig.readFrom, mirroring the
                        // writeOn call in writeExternal.
                        interfaces.add(NetworkInterfaceConfig.readFrom(in));
                        }
                    }
                break;

            default:
                throw new UnsupportedVersion(version);
            }
        }

    public void writeExternal(SerializationOutput out)
    throws IOException
        {
        out.writeIntVersion(VERSION);
        out.writeBoolean(useDefault, "useDefault", true);
        // The index is written as stored, before the count and the entries, matching the order
        // readExternal expects.
        out.writeInt(selectedInterface, "selectedInterface");
            {
            int size = interfaces.size();
            out.writeInt(size, "interfacesSize");
            for (int i = 0; i < size; i++)
                {
                NetworkInterfaceConfig niConfig =
                    interfaces.elementAt(i);
                niConfig.writeOn(out);
                }
            }
        }

    public static InstanceNetworkConfig readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        InstanceNetworkConfig inConfig = null;

        in.startClass();

        String className = in.readClassName();
        try
            {
            // Creates the recorded class reflectively, so it needs a public no-argument
            // constructor; any failure becomes an IOException carrying only the message.
            inConfig = (InstanceNetworkConfig)Class.forName(className).newInstance();
            }
        catch(Exception e)
            {
            throw new IOException(e.getMessage());
            }
        inConfig.readExternal(in);

        in.endClass();

        return inConfig;
        }

    public void writeOn(SerializationOutput out)
        throws IOException
        {
        // The order of class marker, class name, data and end marker must match readFrom.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
        }
    }
