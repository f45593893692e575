package com.ellelia.simulator.output;

import com.ellelia.simulator.api.path.Path;

/**
 * An output filter which filters on the name at a particular path.
 * If a desired name at a path exists, then that name (e.g., profile)
 * is accepted by this filter.
 */
public interface PathOutputFilter extends OutputFilter 
{
  /**
   * This method accepts a Path which should be used for 
   * filtering the fully qualified name based on the paths.
   * Returns true if the path satisfies the selection criteria.
   */
  boolean acceptOutputPath(Path path);

}
