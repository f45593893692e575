/*
 * Holds an IPv4 address as four bytes, built from a byte array, an InetAddress or a dotted decimal
 * string. Each constructor that takes an argument passes through setAddress and toIP4Bytes, so a
 * longer address is accepted only when all bytes before its last four are zero. Equality and
 * hashing both use the unsigned dotted string from toString. writeOn writes a class marker, the
 * class name and then writeExternal's version and bytes, and readFrom reads them back in the same
 * order.
 */
package com.ellelia.simulator.ip;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * An IP address.
*/
public class IPAddress implements ParasoftExternalizable
    {
    /**
     * Externalizable version.
    */
    private static final int VERSION = 1;

    /**
     * Length of the stored array, the token count parseAddress requires, and the size of the tail
     * copied from longer arrays.
     */
    private static final int IP4_BYTE_SIZE = 4;

    public static boolean inetAddressSupported(InetAddress inetAddress)
        {
        boolean supported = true;
        try
            {
            new IPAddress(inetAddress);
            }
        catch (SimulatorNetworkException e)
            {
            supported = false;
            }

        return supported;
        }

    /**
     * Address bytes.
     * Must be 4 bytes long.
    */
    protected byte[] addressBytes = new byte[IP4_BYTE_SIZE];

    /**
     * Leaves the address as four zero bytes; readFrom relies on this constructor to create an
     * instance before readExternal fills in the bytes.
     */
    public IPAddress()
        {
        }

    public IPAddress(byte[] addressBytes) throws SimulatorNetworkException
        {
        setAddress(addressBytes);
        }

    public IPAddress(InetAddress inetAddress) throws SimulatorNetworkException
        {
        setAddress(inetAddress.getAddress());
        }

    public IPAddress(String addressString) throws SimulatorNetworkException
        {
        setAddress(parseAddress(addressString));
        }

    public void setAddress(byte[] ipBytes) throws SimulatorNetworkException
        {
        // On success toIP4Bytes returns a newly allocated array, so later edits to the caller's
        // array don't change this address; on failure it throws before the assignment, so the
        // previous address is kept.
        addressBytes = toIP4Bytes(ipBytes);
        }

    /**
     * Accepts exactly four bytes, or a longer array whose bytes before the last four are all zero.
     * In the longer case the last four bytes are copied. A null, shorter or otherwise non-zero array
     * throws, and the message lists the bytes as signed values.
     */
    private byte[] toIP4Bytes(byte[] ipBytes) throws SimulatorNetworkException
        {
        byte[] ip4bytes = new byte[IP4_BYTE_SIZE];
        boolean canTranslateToIP4 = false;
        if (ipBytes != null && ipBytes.length >= IP4_BYTE_SIZE)
            {
            canTranslateToIP4 = true;
            if (ipBytes.length > IP4_BYTE_SIZE)  // e.g., InetAddress.LOOPBACK_IP6
                {
                // Only bytes below index length − 4 are tested: for a 16-byte input, indices 0 to
                // 11 must be zero and indices 12 to 15 may hold anything.
                for (int i = 0; i < ipBytes.length; i++)
                    {
                    if ((i < ipBytes.length - IP4_BYTE_SIZE) && (ipBytes[i] != 0x0))
                        {
                        canTranslateToIP4 = false;
                        break;
                        }
                    }
                }
            }

        if (canTranslateToIP4)  // discard extra 0x0's if found
            {
            // Copies from the end: i = 1 puts the last input byte into ip4bytes[3], and i = 4 puts
            // ipBytes[length − 4] into ip4bytes[0].
            for (int i = 1; i <= ip4bytes.length; i++)
                {
                ip4bytes[ip4bytes.length - i] = ipBytes[ipBytes.length - i];
                }

            return ip4bytes;
            }
        else
            {
            final String NL_ERR = "Unsupported IP address: ";
            // Stays null for a null input, so the message then ends in "null".
            String bytesStr = null;
            if (ipBytes != null)
                {
                bytesStr = "";
                for (int i = 0; i < ipBytes.length; i++)
                    {
                    if (i != 0)
                        {
                        bytesStr += ".";
                        }
                    bytesStr += ipBytes[i];
                    }
                }
            throw new
                SimulatorNetworkException(NL_ERR+bytesStr);
            }

        }

    public String toString()
        {
        StringBuilder addressString = new StringBuilder();
        for (int i = 0; i < addressBytes.length; i++)
            {
            // Masks with 0xFF so a byte stored as -56 prints as 200.
            addressString.append(String.valueOf(addressBytes[i] & 0xFF));
            if (i < addressBytes.length - 1)
                {
                addressString.append(".");
                }
            }

        return addressString.toString();
        }

    public boolean equalsInetAddress(InetAddress inetAddress)
        {
        boolean equals = true;
        byte[] ip4Bytes = null;

        try
            {
            // The other address is reduced the same way as in the constructors; one that can't be
            // reduced counts as unequal instead of throwing.
            ip4Bytes = toIP4Bytes(inetAddress.getAddress());
            for (int i = 0; i < ip4Bytes.length; i++)
                {
                if (ip4Bytes[i] != addressBytes[i])
                    {
                    equals = false;
                    break;
                    }
                }
            }
        catch (SimulatorNetworkException e)
            {
            equals = false;
            }

        return equals;
        }

    /**
     * Parses an IP adress string "ip.ip.ip.ip" to the byte array
     * containing each ip byte.
     * @param addressString IP address string
     * @return array of IP bytes
     * @exception SimulatorNetworkException if parsing fails.
    */
    protected byte[]
    parseAddress(String addressString) throws SimulatorNetworkException
        {
        final String NL_INVALID_IP_STRING = "Invalid IP address string ";

        byte[] newAddressBytes = new byte[IP4_BYTE_SIZE];

        // StringTokenizer skips empty tokens, so "1..2.3" gives three tokens and is rejected,
        // while "1.2.3.4." gives four and is accepted.
        StringTokenizer st = new StringTokenizer(addressString, ".");
        if (st.countTokens() != IP4_BYTE_SIZE)
            {
            throw new
                SimulatorNetworkException(NL_INVALID_IP_STRING+addressString);
            }
        try
            {
            String token = st.nextToken();
            newAddressBytes[0] = parseOctet(token);

            token = st.nextToken();
            newAddressBytes[1] = parseOctet(token);

            token = st.nextToken();
            newAddressBytes[2] = parseOctet(token);

            token = st.nextToken();
            newAddressBytes[3] = parseOctet(token);

            return newAddressBytes;
            }
        catch (NumberFormatException e)
            {
            throw new
                SimulatorNetworkException(NL_INVALID_IP_STRING+addressString);
            }
        }

    private static byte parseOctet(String token)
        {
        int value = Integer.parseInt(token);
        // Needed because the cast keeps only the low eight bits: 256 would become 0, and parseInt
        // accepts "-1". 255 is stored as -1 and prints again as 255.
        if (value < 0 || value > 255)
            {
            throw new NumberFormatException(token);
            }
        return (byte)value;
        }

    public boolean equals(Object other)
        {
        boolean equals = false;
        if (other instanceof IPAddress)
            {
            // Equal exactly when the four bytes match, since the dotted form is unique per byte
            // pattern; a subclass instance compares by the same rule.
            equals = toString().equals(other.toString());
            }
        return equals;
        }

    public int hashCode()
        {
        // Built from the same string as equals, so equal addresses get equal hash codes.
        return toString().hashCode();
        }

    public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        int version = in.readIntVersion();
        switch(version)
            {
            case 1:
                // Fills the existing addressBytes array in place with the bytes writeExternal
                // wrote.
                in.readFully(addressBytes, "addressBytes");
                break;

            default:
                throw new UnsupportedVersion(version);
            }
        }

    public void writeExternal(SerializationOutput out)
    throws IOException
        {
        out.writeIntVersion(VERSION);
        out.write(addressBytes, "addressBytes");
        }

    public static IPAddress readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
        {
        IPAddress address = null;

        in.startClass();

        String className = in.readClassName();
        try
            {
            // Creates whatever class name was recorded, so a subclass written by writeOn comes
            // back as that subclass; it needs a public no-argument constructor, and any failure
            // becomes an IOException carrying only the message.
            address = (IPAddress)Class.forName(className).newInstance();
            }
        catch (Exception e)
            {
            throw new IOException(e.getMessage());
            }
        address.readExternal(in);

        in.endClass();

        return address;
        }

    public void writeOn(SerializationOutput out)
        throws IOException
        {
        // The order of class marker, class name, externalized data and end marker must match
        // readFrom step for step.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
        }
    }
