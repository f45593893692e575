package com.ellelia.simulator.api.view;

/**
 * <code>ProfileRunnableViewProvider</code> is an interface that defines a method for providing a
 * <code>ProfileRunnableView</code> for a <code>ProfileRunnable</code>.
 */
public interface ProfileRunnableViewProvider
{
    /**
     * Retrieve the <code>ProfileRunnableView</code> 
     * 
     * @return ProfileRunnableView - the view for a given <code>ProfileRunnable</code>
     */
    ProfileRunnableView getProfileRunnableView();
}
