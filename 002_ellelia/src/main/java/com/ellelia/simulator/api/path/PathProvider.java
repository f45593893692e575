package com.ellelia.simulator.api.path;

/**
 * <code>PathProvider</code> is an Interface definition
 * for object provider path information.
 * 
 * @see PathElement
 * @see Path
 */
public interface PathProvider
{
    /**
     * Supplies the Path of the implementing object.
     */
    public Path getPath();
}
