package com.ellelia.simulator.api.output;

/**
 * Stores any SimRunnable-specific information about its output.
 * Part of the SimRunnable API.
 */
public class OutputDescriptor {
   
    /**
     * Starts at 0 until a size is set.
     */
    protected long _size = 0;
    
    public long getDetailedOutputSize() {
        return _size;
    }
    
    public void setDetailedOutputSize(long size) {
        _size = size;
    }
    
}
