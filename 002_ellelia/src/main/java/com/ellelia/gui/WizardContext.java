package com.ellelia.gui;

import com.ellelia.util.Branch;

/**
 * Stores high level descriptive information for objects that
 * wish to contain user interface wizard models.
 */
public abstract class WizardContext implements Branch {
	
    /**
     * Root context of this wizard
     */
    protected WizardContext rootContext;

    
    /**
     * Retrieve this wizard context root object reference
     * 
     * @return Root wizard context
     */
    public WizardContext getRootContext( ) {
        // Null until a subclass assigns rootContext.
        return rootContext;
    }

    
    /**
     * get the parent branch of this context
     * 
     * @return The root WizardContext
     */
    public Branch getParentBranch() {
        // The parent is always the root context, never an intermediate context.
        return rootContext;
    }
    
}
