package webtool.path.log;

import java.util.StringTokenizer;

/**
 * Reads client addresses of server logs as numbers, so that addresses sort
 * and compare by value rather than as text.
 */
final class IPFilter
{
    private IPFilter()
    {
    }

    /**
     * Returns the value of a dotted IPv4 address: "10.0.0.1" gives 167772161.
     * @throws NumberFormatException if the text is not an IPv4 address
     */
    static long parseIP(String ip) throws NumberFormatException
    {
        if (ip == null)
            throw new NumberFormatException();
        StringTokenizer st = new StringTokenizer(ip.trim(), ".", true);
        long value = 0;
        int parts = 0;
        boolean expectDot = false;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (expectDot) {
                if (!tok.equals("."))
                    throw new NumberFormatException(ip);
            }
            else {
                int part = Integer.parseInt(tok);
                if (part < 0 || part > 255)
                    throw new NumberFormatException(ip);
                value = (value << 8) | part;
                parts++;
            }
            expectDot = !expectDot;
        }
        if (parts != 4 || !expectDot)
            throw new NumberFormatException(ip);
        return value;
    }
}
