package com.ellelia.simulator.view;

/**
 * A wrapper class for time strings.
 * This object represents a time value as a human readable
 * String of days, hours, minutes and seconds.
 * Internally the time is kept as the number of seconds.
 */
public class TimeString {

    private static final String NL_COL = ":";
    private static final String NL_D = "d";
    private static final String NL_H = "h";
    private static final String NL_M = "m";
    private static final String NL_S = "s";

    private String text;
    private long timeSeconds;

    /**
     * Units that are zero are left out and colons go only between printed units, e.g. 3661 gives
     * "1h:1m:1s".
     */
    public TimeString(long timeSeconds) {
        this.timeSeconds = timeSeconds;
        int days = (int)(timeSeconds / 86400L);
        long rem = timeSeconds - days * 86400L;
        int hours = (int)(rem / 3600L);
        rem = rem - hours * 3600L;
        int minutes = (int)(rem / 60L);
        int seconds = (int)(rem - minutes * 60L);

        // only non-zero units are printed, joined by colons
        StringBuffer buf = new StringBuffer();
        if (days > 0) {
            buf.append(String.valueOf(days) + NL_D);
            // A colon is added only if a later unit will print, so the text never ends in a colon.
            if (hours > 0 || minutes > 0 || seconds > 0) {
                buf.append(NL_COL);
            }
        }
        if (hours > 0) {
            buf.append(String.valueOf(hours) + NL_H);
            if (minutes > 0 || seconds > 0) {
                buf.append(NL_COL);
            }
        }
        if (minutes > 0) {
            buf.append(String.valueOf(minutes) + NL_M);
            if (seconds > 0) {
                buf.append(NL_COL);
            }
        }
        // Seconds print when nothing else did, so a zero duration gives "0s".
        if (buf.length() == 0) {
            buf.append(String.valueOf(seconds) + NL_S);
        } else if (seconds > 0) {
            buf.append(String.valueOf(seconds) + NL_S);
        }
        text = buf.toString();
    }

    public long getTimeSeconds() {
        return this.timeSeconds;
    }

    public String toString() {
        return this.text;
    }
}
