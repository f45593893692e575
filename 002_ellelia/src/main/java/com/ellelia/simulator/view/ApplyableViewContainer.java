package com.ellelia.simulator.view;

import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p><code>ApplyableViewContainer</code> contains a set of other views that can be
 * applied. When <code>ApplyableViewContainer.apply()</code> is called, all
 * the <code>TwoPhaseApplyable</code>s that are contained within are
 * applied.</p> 
 * 
 *
 * @see ApplyableView
 * @see TwoPhaseApplyable
 */
public class ApplyableViewContainer extends ApplyableView {
    
    /**
     * The collection of views being contained.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable
     */
    protected Vector applyableViews;

    /**
     * Create an <code>ApplyableViewContainer</code> with the 
     * default <code>LayoutManager</code> and double buffer
     * enabled.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable
     */
    public ApplyableViewContainer() {
        super();
        // Every constructor must create the list. A constructor that skips it makes
        // addApplyableView and canApply fail with a NullPointerException.
        applyableViews = new Vector();
    }
    /**
     * Create an <code>ApplyableViewContainer</code> with a
     * default <code>LayoutManager</code> and the given double
     * buffer flag.
     * @param isDoubleBuffered True will enable double buffering.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable
     */
    public ApplyableViewContainer(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        applyableViews = new Vector();
    }
    /**
     * Create an <code>ApplyableViewContainer</code> with the given
     * <code>LayoutManager</code> and double buffer enabled.
     * @param layout The <code>LayoutManager</code>.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable
     */
    public ApplyableViewContainer(LayoutManager layout) {
        super(layout);
        applyableViews = new Vector();
    }
    /**
     * Create an <code>ApplyableViewContainer</code> with the given
     * <code>LayoutManager</code> and double buffering flag.
     * @param layout The <code>LayoutManger</code>.
     * @param isDoubleBuffered True will enable double buffering.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable
     */
    public ApplyableViewContainer(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        applyableViews = new Vector();
    }
    
    /**
     * Adds an <code>ApplyableView</code> to this container.
     * @param view The <code>ApplyableView</code> to be added.
     */
    public void addApplyableView(TwoPhaseApplyable view) {
        // Duplicates are not rejected, so a view added twice is checked, applied and locked twice.
        // Views are applied in the order they were added.
        applyableViews.add(view);
    }
    /**
     * Removes an <code>ApplyableView</code> from this container.
     * @param view The <code>ApplyableView</code> to be removed.
     */
    public void removeApplyableView(TwoPhaseApplyable view) {
        // Removes only the first occurrence of the view.
        applyableViews.remove(view);
    }
    /**
     * Checks to see if all the views being applied have <code>
     * canApply()</code> return no errors. pre-condition for application. 
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#canApply()
     */
    public String canApply() {
        // Stops at the first child reporting an error, so later children are not checked. An empty
        // container returns null.
        for (int i = 0; i < applyableViews.size(); i++) {
            String canApply = ((TwoPhaseApplyable)applyableViews.elementAt(i)).canApply();
            if (canApply != null) {
                return canApply;
            }
        }
        return null;
    }
    /**
     * Applies all the views being contained.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#apply()
     */
    public void apply() {
        // canApply is not called here. Callers check canApply first, as ApplyableOkDialog does, or
        // children apply unchecked.
        Enumeration elements = applyableViews.elements();
        while (elements.hasMoreElements()) {
            ((TwoPhaseApplyable)elements.nextElement()).apply();
        }
    }

    /**
     * Locks all the <code>TwoPhaseApplyable</code>s.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#lock()
     */
    public void lock() {
        // lock and unlock reach every child, and through nested containers the whole subtree.
        Enumeration views = applyableViews.elements();
        while (views.hasMoreElements()) {
            TwoPhaseApplyable view = (TwoPhaseApplyable)views.nextElement();
            view.lock();
        }
    }

    /**
     * Unlocks all the <code>TwoPhaseApplyable</code>s.
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#unlock()
     */
    public void unlock() {
        Enumeration views = applyableViews.elements();
        while (views.hasMoreElements()) {
            TwoPhaseApplyable view = (TwoPhaseApplyable)views.nextElement();
            view.unlock();
        }
    }
}
