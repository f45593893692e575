package com.ellelia.simulator.output.raw;

/**
 * Supplies running byte totals for traffic in each direction, both as plain ints.
 */
public interface TrafficProvider
{
    /**
    * Returns the total number of bytes sent out.
    *
    */

    public abstract int getBytesOut();

    /**
    * Returns the total number of bytes received.
    *
    */

    public abstract int getBytesIn();
}
