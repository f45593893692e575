package com.ellelia.simulator.api.view;

import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.view.ApplyableView;

/**
 * <code>SimRunnableConfigView</code> defines a view for displaying and
 * configuring a <code>SimRunnable</code> component.
 * 
 * <p>The view's components can be configured by overriding the {@link #init()}
 * method.</p>
 */
public abstract class SimRunnableConfigView extends ApplyableView implements Redrawable
{
    /**
     * Initializes the view.
     */
    public abstract void init();
    
    /**
     * Whether the model data has paths that have been preserved as relative paths
     */
    public void onPreserveAsRelativePath(boolean isRelative)
    {
    }
    
    /**
     * Called when the component should be refreshed.
     */
    public void onComponentRefresh()
    {
    }
    
    /**
     * Nothing to redraw by default.
     */
    public void redraw()
    {
    }
    
    /**
     * Returns null unless a subclass overrides it.
     */
    public String canApply()
    {
        return null;
    }

    /**
     * Does nothing by default. Subclasses override it to apply changes.
     */
    public void apply()
    {
    }
}
