package com.ellelia.simulator.output.view.filter;

/**
 *
 * A tree node selector that will be used to select tree nodes
 *
 */
public interface FilterTreeNodeSelector {

    /**
     *  Determine whether node should be selected or not.
     *
     * @param node node that should be checked
     * @return true if node should be selected
     */
    boolean select(FilterTreeNode node);
}
