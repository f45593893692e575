package com.ellelia.simulator.view;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;

/**
 * Simulator objects that conform to this interface
 * are aware that they might not be applicable due to
 * interfering with currently running simulations.<p>
 *
 * canApply() can be called before apply() to discover the
 * conditions preventing applying; apply() can be called
 * afterwards to complete applying.
 */
public interface TwoPhaseApplyable extends Applyable, Lockable {

    /**
     * Determines what, if anything, prevents applying.
     * @return description of what may be interfering
     * with the ability to apply, or null if nothing does.
     */
    public String canApply();

}
