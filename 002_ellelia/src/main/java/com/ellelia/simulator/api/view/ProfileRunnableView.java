/*
 * Base view holding the ProfileRunnable it shows; subclasses set pr, and canApply and apply do
 * nothing here.
 */
package com.ellelia.simulator.api.view;

import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.view.ApplyableView;

public class ProfileRunnableView extends ApplyableView
{
    protected ProfileRunnable pr;
            
    public ProfileRunnable getProfileRunable() 
    { 
        return pr; 
    }
        
    public String canApply()
    {
        return null;
    }

    @Override
    public void apply()
    {
    }
}
