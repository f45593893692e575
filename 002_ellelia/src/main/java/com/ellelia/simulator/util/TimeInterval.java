package com.ellelia.simulator.util;

import com.ellelia.simulator.TimeConstants;

/**
 * Helper class to format time intervals expressed in
 * milliseconds. If 'Interval' is 0, empty string is returned. 
 */
public class TimeInterval implements TimeConstants {
   
    private int ms;
    private int s;
    private int m;
    private int h;
    private int d; 

    /**
     * Splits the interval into fields, from largest to smallest, e.g. 90061001 gives 1d, 1h, 1m,
     * 1s and 1ms.
     */
    public TimeInterval(long intervalMs) {
        d = (int) (intervalMs / 86400000L);
        h = (int) ((intervalMs - d * 86400000L) / 3600000L);
        m = (int) ((intervalMs - d * 86400000L - h*3600000L) / 60000L);
        s = (int) ((intervalMs - d * 86400000L  - h*3600000L - m*60000L) / 1000L);
        ms = (int) (intervalMs - d * 86400000L - h*3600000L - m*60000L - s*1000L);
    }

    public int milliseconds() {
        return ms;
    }

    public int seconds() {
        return s;
    }
    
    public int minutes() {
        return m;
    }

    public int hours() {
        return h;
    }    
    public int days() {
        return d;
    }
    /**
     * Returns formated 'Interval' time expression in following order: 
     * days, hours, minutes, seconds and milliseconds. If any interval component is 0, 
     * it's not returned at all. 
     * 'Interval' example: 2 days, 1 hour, 0 minutes, 51 seconds, 0 milliseconds
     * will be returned as: 2d:1h:51s
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	final String NL_D = "d:";
    	final String NL_H = "h:";
    	final String NL_M = "m:";
    	final String NL_S = "s:";
    	final String NL_MS = "ms";

        // Only positive fields are added, so a zero interval gives an empty string.
        StringBuilder buf = new StringBuilder();
        if (d > 0) {
            buf.append(d + NL_D);
        }
        if (h > 0) {
            buf.append(h + NL_H);
        }
        if (m > 0) {
            buf.append(m + NL_M);
        }
        if (s > 0) {
            buf.append(s + NL_S);
        }
        if (ms > 0) {
            buf.append(ms + NL_MS);
        }
        // Drops the colon left behind when milliseconds are zero, e.g. "2d:1h:51s:" becomes
        // "2d:1h:51s".
        if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ':') {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }
}
