package com.ellelia.simulator.view;

import com.ellelia.gui.GradientPanel;

import java.awt.LayoutManager;

/**
 * Base class for all views shown in the configuration. Provides lock/unlock 
 * functionality via the <code>lock()</code> and <code>unlock()</code> methods. 
 * This can be used to disable views when the configuration is in run mode.
 * 
 * @see SimulatorConfiguration
 */
public abstract class ApplyableView extends GradientPanel implements TwoPhaseApplyable {
    
    /**
     * Initializes a view with a default <code>LayoutManager</code> and double 
     * buffer enabled.
     */
    public ApplyableView() {
        // lock and unlock do nothing here, so a subclass that does not override them stays
        // editable in run mode. canApply and apply must come from subclasses.
        super();
    }
    /** 
     * Initializes a view with default <code>LayoutManager</code> and the 
     * double buffer flags.
     * @param isDoubleBuffered True will enable double buffering.
     */
    public ApplyableView(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    /**
     * Initialize the view with the given <code>LayoutManager</code> and
     * initialize the double buffer flag to true.
     * @param layout The <code>LayoutManger</code> for the view.
     */
    public ApplyableView(LayoutManager layout) {
        super(layout);
    }
    /**
     * Initialize the view with the given <code>LayoutManager</code> and
     * double buffer flag.
     * @param layout The <code>LayoutManager</code> for the view.
     * @param isDoubleBuffered True will enable double buffering.
     */
    public ApplyableView(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }
    
    
    /**
     * Locks this view. By default does nothing. 
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#lock()
     */
    public void lock() {
    }
    
    /**
     * Unlocks this view. By default does nothing.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#unlock()
     */
    public void unlock() {
    }
}
