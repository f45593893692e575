package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.OutputFilter;

/**
 * The interface define filter methods of a view component.
 */
public interface FilterableView
{
    /**
     * Returns true only if its current view back data is filterable on
     * instance filter. 
     */
    public boolean isInstanceFilterable();
    
    /**
     * Returns true only if its current view back data is filterable on
     * profile filter. 
     */
    public boolean isProfileFilterable();
    
    /**
     * Returns true only if its current view back data is filterable on
     * output filter. 
     */
    public boolean isOutputFilterable();
    
    /**
     * Applies the given filter to its data set.
     * <pre>
     * <b>Note:</b> The returned thread must be started immediately. <b>The applied filter 
     * supposed to replace the previous filter instance associating with this view.</b>
     * </pre>
     * @param filter search filter to apply
     * @return Thread search thread
     */
    public Thread applyFilter(OutputFilter filter);
    
}
