/*
 * Adapts a PathFilter into a tree node selector: a node is selected exactly when the filter
 * accepts its node path.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.simulator.api.path.PathFilter;

public class PathFilterTreeNodeSelector implements FilterTreeNodeSelector {
  
  private PathFilter _filter;
  
  public PathFilterTreeNodeSelector(PathFilter filter) {
    _filter = filter;
  }
  
  public boolean select(FilterTreeNode node) {
    return _filter.accept(node.getNodePath());
  }
  
}
