/*
 * Checks TimeString's text form for a fixed set of second counts, covering all four units
 * together, each unit alone, and gaps where zero units are dropped.
 */
package com.ellelia.simulator.view;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * UnitTest cases for TimeString.
 *
 */
public class TimeStringTest extends TestCase {

    public TimeStringTest(String name) {
        super(name);
    }

    public void testTimeEntry() throws Exception {
        // 2d, 12h, 36m, 45s
        long time = 218205L;
        // 218205 splits as 2 × 86400 = 172800, leaving 45405; 12 × 3600 = 43200, leaving 2205; 36
        // × 60 = 2160, leaving 45 seconds.
        TimeString timeString = new TimeString(time);
        assertEquals("2d:12h:36m:45s", timeString.toString());

        // 1d
        time = 86400L;
        timeString = new TimeString(time);
        assertEquals("1d", timeString.toString());

        // 6h
        time = 21600L;
        timeString = new TimeString(time);
        assertEquals("6h", timeString.toString());

        // 45m
        time = 2700L;
        timeString = new TimeString(time);
        assertEquals("45m", timeString.toString());

        // 59s
        time = 59L;
        timeString = new TimeString(time);
        assertEquals("59s", timeString.toString());

        // 6h39m
        time = 23940L;
        timeString = new TimeString(time);
        assertEquals("6h:39m", timeString.toString());

        // 2d20s
        time = 172820L;
        // 172820 is 2 days plus 20 seconds; zero hours and minutes print nothing, and a single
        // colon joins the two printed parts.
        timeString = new TimeString(time);
        assertEquals("2d:20s", timeString.toString());
    }

    public static Test suite() {
        return new TestSuite(TimeStringTest.class);
    }

    public static void main(String[] args) {
        start(TimeStringTest.class, args);
    }
}
