/*
 * Picks the local InetAddress an Instance should use. getInetAddress first tries the interface
 * with the most addresses, but only when the class-wide useInterfaceWithMaximumIPs flag is on. It
 * then falls back to the interface and addresses saved in the instance's InstanceNetworkConfig,
 * and returns null when neither yields an address. Both paths end in selectAddress, which by
 * default rotates through the candidate list using lastAddressIndex, a cursor shared by every call
 * on this provider until reset clears it. verifyAddressSelection compares the saved choice with a
 * current configuration and describes any mismatch.
 */
package com.ellelia.simulator.ip;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Returns an InetAddress used by an Instance.
*/
public class InstanceInetAddressProvider implements InetAddressProvider
    {
    private static final int ADDRESS_SELECTION_RANDOM = 1;
    private static final int ADDRESS_SELECTION_SEQUENTIAL = 2;

    /**
     * Static, so switching it affects every provider in the process, not only the one it was set
     * through.
     */
    private static boolean useInterfaceWithMaximumIPs = false;

    public static void useInterfaceWithMaximumIPs(boolean state)
        {
        useInterfaceWithMaximumIPs = state;
        }

    /**
     * Only ADDRESS_SELECTION_RANDOM changes how selectAddress picks; any other value gives
     * sequential rotation.
     */
    protected int addressSelection = ADDRESS_SELECTION_SEQUENTIAL;

    protected Instance instance;

    /**
     * Index of the address last returned by sequential selection, or -1 when none has been
     * returned since construction or reset. The same cursor is used for whichever list
     * selectAddress receives.
     */
    protected int lastAddressIndex;

    public InstanceInetAddressProvider(Instance instance)
        {
        this.instance = instance;
        reset();
        }

    public void reset()
        {
        lastAddressIndex = -1;
        }

    public InetAddress getInetAddress()
        {
        InetAddress localAddress = null;

        /*
         * Preferred address will be selected when
         * the 'useInterfaceWithMaximumIPs' option is on.
        */
        localAddress = getPreferredInetAddress();
        // A null here, whether because the option is off or the busiest interface has no usable
        // address, falls through to the saved configuration.
        if (localAddress == null)
            {
            localAddress = getConfiguredInetAddress();
            }

        return localAddress;
        }

    /**
     * Returns null unless the option is on and the busiest interface has at least one address
     * IPAddress can represent; on success it prints the interface and address to standard output.
     */
    public InetAddress getPreferredInetAddress()
        {
        InetAddress localAddress = null;

        if (useInterfaceWithMaximumIPs)
            {
            NetworkInterface ni = findInterfaceWithMaximumIPs();
            if (ni != null)
                {
                localAddress = selectAddress(getInterfaceAddresses(ni));

                if (localAddress != null)
                    {
                    final String NL_USING = "Using preferred interface ";
                    System.out.println(NL_USING+ni.getDisplayName()+" "+
                        localAddress.toString());
                    }
                }
            }

        return localAddress;
        }

    /**
     * Returns null at the first gap: default mode, no selected interface, no live interface with
     * that display name, or no supported address on it. Otherwise it prefers saved addresses still
     * present on the interface; if none remain, it picks from every supported address. A saved
     * interface with an empty address list takes that second path.
     */
    public InetAddress getConfiguredInetAddress()
        {
        InetAddress localAddress = null;

        InstanceNetworkConfig savedInstanceConfig =
            instance.getInfo().getInstanceNetworkConfig();

        if (savedInstanceConfig.getUseDefault()) // not configured
            {
            return localAddress;
            }

        NetworkInterfaceConfig niConfig =
            savedInstanceConfig.getSelectedInterface();
        if (niConfig == null)
            {
            return localAddress;
            }

        NetworkInterface ni = findNetworkInterface(niConfig);
        if (ni == null) // interface no longer present
            {
            return localAddress;
            }

        Vector<InetAddress> interfaceAddresses = getInterfaceAddresses(ni);
        if (interfaceAddresses.size() == 0) // no IPs
            {
            return localAddress;
            }

        Vector<InetAddress> presentAddresses =
            findSelectedAddresses(ni, niConfig);
        if (presentAddresses.size() > 0)
            {
            localAddress = selectAddress(presentAddresses);
            }
        else // none of the configured addresses are present
            {
            localAddress = selectAddress(interfaceAddresses);
            }

        return localAddress;
        }

    /**
     * Returns null when nothing is configured or everything saved is available. Otherwise it
     * returns the message for the first failing check, in this order: the interface is missing
     * from currentInstanceConfig, it has no addresses, none of its addresses are in the saved
     * list, or some saved addresses are absent from it.
     */
    public String verifyAddressSelection(InstanceNetworkConfig currentInstanceConfig)
        {
        String mismatchDescription = null;

        InstanceNetworkConfig savedInstanceConfig =
            instance.getInfo().getInstanceNetworkConfig();
        if (savedInstanceConfig.getUseDefault()) // not configured
            {
            return mismatchDescription;
            }

        NetworkInterfaceConfig selectedInterfaceConfig =
            savedInstanceConfig.getSelectedInterface();
        if (selectedInterfaceConfig == null)
            {
            return mismatchDescription;
            }

        NetworkInterfaceConfig currentInterfaceConfig =
            currentInstanceConfig.getInterface(
                selectedInterfaceConfig.getInterfaceName());

        String interfaceName = selectedInterfaceConfig.getInterfaceName();

        final String STR_NO_SUCH_INTERFACE =
            ResourceBundleManager.getString(
                "network.interface.mismatch.no.such.interface",
                new Object[]{interfaceName});

        final String STR_NO_IP_ADDRESSES =
            ResourceBundleManager.getString(
                "network.interface.mismatch.no.ip.addresses",
                new Object[]{interfaceName});

        final String STR_NO_SELECTED_ADDRESSES =
            ResourceBundleManager.getString(
                "network.interface.mismatch.no.selected.addresses",
                new Object[]{interfaceName});

        final String STR_SOME_ADDRESSES_UNAVAILABLE =
            ResourceBundleManager.getString(
                "network.interface.mismatch.some.addresses.unavailable",
                new Object[]{interfaceName});

        if (currentInterfaceConfig != null)
            {
            Vector<IPAddress> interfaceAddresses =
                currentInterfaceConfig.getIPAddresses();
            if (interfaceAddresses.size() != 0) // got IPs
                {
                // The first call is true when none of the current interface's addresses appear in
                // the saved list; the second is true when the current interface holds every saved
                // address.
                if (!selectedInterfaceConfig.hasNoneAddressesOf(currentInterfaceConfig))
                    {
                    if (!currentInterfaceConfig.hasAllAddressesOf(selectedInterfaceConfig))
                        {
                        mismatchDescription = STR_SOME_ADDRESSES_UNAVAILABLE;
                        }
                    }
                else // none of the configured addresses are present
                    {
                    mismatchDescription = STR_NO_SELECTED_ADDRESSES;
                    }
                }
            else
                {
                mismatchDescription = STR_NO_IP_ADDRESSES;
                }
            }
        else
            {
            mismatchDescription = STR_NO_SUCH_INTERFACE;
            }

        return mismatchDescription;
        }

    /**
     * Matches by display name rather than system name and returns the first hit. A SocketException
     * while listing interfaces is logged and reported as null, the same as no match.
     */
    protected NetworkInterface findNetworkInterface(NetworkInterfaceConfig niConfig)
        {
        NetworkInterface ni = null;
        try
            {
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();)
                {
                NetworkInterface curNi = e.nextElement();
                if (niConfig.getInterfaceName().equals(curNi.getDisplayName()))
                    {
                    ni = curNi;
                    break;
                    }
                }
            }
        catch (SocketException e)
            {
            final String NL_ERR = "Could not get addresses from local Network Interface(s)";
            Log.general().error(NL_ERR);
            }

        return ni;
        }

    /**
     * Counts every address on each interface, including ones IPAddress cannot represent, and keeps
     * the first interface with the strictly highest count, so ties favour the earlier one. Because
     * the maximum starts at 0, it returns null when no interface has any address.
     */
    protected NetworkInterface findInterfaceWithMaximumIPs()
        {
        NetworkInterface ni = null;
        try
            {
            int maxAddressCount = 0;

            for (Enumeration<NetworkInterface> e1 = NetworkInterface.getNetworkInterfaces(); e1.hasMoreElements();)
                {
                NetworkInterface curNi = e1.nextElement();
                int inetAddressCount = 0;

                for (Enumeration<InetAddress> e2 = curNi.getInetAddresses(); e2.hasMoreElements();)
                    {
                    e2.nextElement();
                    inetAddressCount++;
                    }

                if (inetAddressCount > maxAddressCount)
                    {
                    ni = curNi;
                    maxAddressCount = inetAddressCount;
                    }
                }
            }
        catch (SocketException e)
            {
            final String NL_ERR = "Could not get addresses from local Network Interface(s)";
            Log.general().error(NL_ERR);
            }

        return ni;
        }

    /**
     * Keeps only addresses IPAddress can hold: an IPv4 address always stays, and a longer one only
     * when toIP4Bytes accepts it.
     */
    protected Vector<InetAddress> getInterfaceAddresses(NetworkInterface ni)
        {
        Vector<InetAddress> interfaceAddresses = new Vector<>();
        for (Enumeration<InetAddress> e = ni.getInetAddresses(); e.hasMoreElements();)
            {
            InetAddress inetAddr = e.nextElement();
            if (IPAddress.inetAddressSupported(inetAddr))
                {
                interfaceAddresses.add(inetAddr);
                }
            }

        return interfaceAddresses;
        }

    /**
     * Returns the interface's live addresses that also appear in the saved list, compared through
     * their four-byte IPAddress form; addresses that cannot be converted never match.
     */
    protected Vector<InetAddress>
    findSelectedAddresses(NetworkInterface ni, NetworkInterfaceConfig niConfig)
        {
        Vector<InetAddress> presentSelectedAddresses = new Vector<>();

        for (Enumeration<InetAddress> e = ni.getInetAddresses(); e.hasMoreElements();)
            {
            InetAddress inetAddress = e.nextElement();
            if (niConfig.contains(inetAddress))
                {
                presentSelectedAddresses.add(inetAddress);
                }
            }

        return presentSelectedAddresses;
        }

    /**
     * Synchronized because sequential mode reads and advances lastAddressIndex; an empty list
     * gives null. Random mode scales Math.random into 0 to size-1. Sequential mode over three
     * addresses returns indexes 0, 1, 2, then 0 again, because both -1 and 2 take the first branch
     * (2 >= 3-1). A cursor left past the end by an earlier, longer list also restarts at 0.
     */
    protected synchronized InetAddress
    selectAddress(Vector<InetAddress> interfaceAddresses)
        {
        InetAddress inetAddress = null;

        if (interfaceAddresses.size() > 0)
            {
            if (addressSelection == ADDRESS_SELECTION_RANDOM)
                {
		        int pos = (int)(Math.random() * interfaceAddresses.size());
                inetAddress = interfaceAddresses.elementAt(pos);
		        }
	        else
	            {
                if (lastAddressIndex == -1 || lastAddressIndex >= interfaceAddresses.size()-1)
                    {
                    inetAddress = interfaceAddresses.firstElement();
                    lastAddressIndex = 0;
                    }
                else
                    {
		            inetAddress = interfaceAddresses.elementAt(++lastAddressIndex);
		            }
		        }
            }

        return inetAddress;
        }
    }
