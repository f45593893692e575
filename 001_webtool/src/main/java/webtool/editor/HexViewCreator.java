package webtool.editor;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Makes the hex view of binary content: one line per 16 bytes, with the offset, the bytes in
 * hex and the printable characters, e.g.
 * "00000010  48 65 6c 6c 6f 0a ...  Hello.".
 */
public class HexViewCreator
{
    private static final int BYTES_PER_LINE = 16;
    private static final String HEX = "0123456789abcdef";
    private static final char NON_PRINTABLE = '.';

    private final InputStream in;
    private final StringBuilder text = new StringBuilder();

    public HexViewCreator(InputStream in)
    {
        this.in = in;
    }

    /**
     * Reads the whole stream and makes the view; the stream is closed afterwards. A read error
     * is logged and ends the view where it happened.
     */
    public void start()
    {
        text.setLength(0);
        byte[] line = new byte[BYTES_PER_LINE];
        long offset = 0;
        try {
            int n;
            while ((n = readLine(line)) > 0) {
                appendLine(offset, line, n);
                offset += n;
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    private int readLine(byte[] line) throws IOException
    {
        int n = 0;
        while (n < line.length) {
            int r = in.read(line, n, line.length - n);
            if (r < 0)
                break;
            n += r;
        }
        return n;
    }

    private void appendLine(long offset, byte[] line, int n)
    {
        String off = Long.toHexString(offset);
        for (int i = off.length(); i < 8; i++)
            text.append('0');
        text.append(off).append("  ");
        for (int i = 0; i < BYTES_PER_LINE; i++) {
            if (i < n) {
                int b = line[i] & 0xff;
                text.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf)).append(' ');
            } else {
                text.append("   ");
            }
        }
        text.append(' ');
        for (int i = 0; i < n; i++) {
            int b = line[i] & 0xff;
            text.append(b >= 0x20 && b < 0x7f ? (char)b : NON_PRINTABLE);
        }
        text.append('\n');
    }

    /**
     * @return the view made by start
     */
    public String getString()
    {
        return text.toString();
    }

    /**
     * @return a reader of the view made by start
     */
    public Reader createReader()
    {
        return new StringReader(text.toString());
    }
}
