/*
 * Detects a Unicode byte order mark in the first four bytes of a byte array or stream and reports
 * its encoding name and byte length. Both public parse methods turn their input into four unsigned
 * ints for the private parser. The stream variant peeks at the bytes, rewinds, copies the match
 * into a holder supplied by the caller, and then consumes only the mark.
 */
package com.ellelia.file;

import java.io.IOException;
import java.io.InputStream;

public final class BOM
{
    private static final BOM NONE = new BOM(null, 0);
    private static final BOM UTF8 = new BOM("UTF-8", 3);
    private static final BOM UTF16BE = new BOM("UTF-16BE", 2);
    private static final BOM UTF16LE = new BOM("UTF-16LE", 2);
    private static final BOM UTF32BE = new BOM("UTF-32BE", 4);
    private static final BOM UTF32LE = new BOM("UTF-32LE", 4);

    private String _encoding;
    private int    _len;

    private BOM(String encoding, int len)
    {
        _encoding = encoding;
        _len = len;
    }

    /**
     * Gives a fresh mutable holder for parse(InputStream, BOM) to fill, so the shared constants
     * are never altered.
     */
    public static BOM newInstance()
    {
        return new BOM(null, 0);
    }

    private void set(BOM bom)
    {
        _encoding = bom._encoding;
        _len = bom._len;
    }

    public String encoding()
    {
        return _encoding;
    }

    public int byteLen()
    {
        return _len;
    }

    public static BOM parse(byte[] data)
    {
        int[] bomData = new int[4];
        // Slots with no input byte stay -1, which matches no mark byte, so a short array falls
        // through to NONE.
        bomData[0] = bomData[1] = bomData[2] = bomData[3] = -1;
        int numBytes = Math.min(data.length, bomData.length);
        for (int i = 0; i < numBytes; i++)
        {
            bomData[i] = (((int)data[i]) & 0xFF); // convert to unsigned
                                                  // value.
        }
        return parse(bomData);
    }

    private static BOM parse(int[] data)
    {
        if (data[0] == 0xEF)
        {
            return data[1] == 0xBB && data[2] == 0xBF ? UTF8 : NONE;
        }
        else if (data[0] == 0xFE)
        {
            return data[1] == 0xFF ? UTF16BE : NONE;
        }
        else if (data[0] == 0xFF)
        {
            // FF FE can start either mark: followed by 00 00 it is read as UTF-32LE, otherwise as
            // UTF-16LE, so FF FE 41 00 yields UTF-16LE with length 2.
            return data[1] == 0xFE
                ? data[2] == 0x00 && data[3] == 0x00 ? UTF32LE : UTF16LE : NONE;
        }
        else if (data[0] == 0x00)
        {
            return data[1] == 0x00 && data[2] == 0xFE && data[3] == 0xFF
                ? UTF32BE : NONE;
        }
        return NONE;
    }

    public static InputStream parse(InputStream stream, BOM bom)
        throws IOException
    {
        stream = FileUtil.createBufferedStream(stream);
        // The mark lets reset rewind to the first byte after the four bytes are peeked.
        stream.mark(5);
        int[] data = new int[4];
        for (int i = 0; i < 4; i++)
        {
            data[i] = stream.read();
            if (data[i] == -1)
            {
                break;
            }
        }
        stream.reset();
        bom.set(parse(data));
        // Only a recognised mark (non-null encoding) is consumed, so content without one is
        // returned with nothing skipped.
        if (bom._encoding != null)
        {
            stream.read(new byte[bom._len]);
        }
        return stream;
    }
}
