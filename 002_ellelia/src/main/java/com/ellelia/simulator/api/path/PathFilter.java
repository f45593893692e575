/*
 * Declares a single test that decides whether a Path is accepted.
 */
package com.ellelia.simulator.api.path;

public interface PathFilter
{
    public boolean accept(Path path);
}
