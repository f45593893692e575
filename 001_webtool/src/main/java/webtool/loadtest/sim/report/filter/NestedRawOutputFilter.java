/*
 * Filters raw simulation output against the current selections of an output filter view config.
 * The config is read again on every call, so later changes to its selections affect the filter.
 * Runnable outputs must pass the instance, profile and output-path checks, and single outputs are
 * always rejected. Serialization writes a version number ahead of the base class data.
 */
package webtool.loadtest.sim.report.filter;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.view.filter.FilterTreeViewConfig;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

public class NestedRawOutputFilter extends RawOutputFilter {


  private static final int VERSION = 1;
  
  
  /**
   * Read on every accept call, so this filter tracks the config as it changes.
   */
  private OutputFilterViewConfig _filterConfig;

  public NestedRawOutputFilter(OutputFilterViewConfig filterConfig) {
    _filterConfig = filterConfig;
  }

  @Override
  public boolean acceptInstanceID(String id) {
    boolean accept = true;
    // A null ID is accepted, and so is any ID when the config has no selected instance.
    if ( id != null ) {
      String instanceID = _filterConfig.getSelectedInstance();
      accept = ( instanceID != null ) ? instanceID.equals(id) : true;
    }
    return accept;
  }
  
  @Override
  public boolean acceptProfileID(String id) {
    boolean accept = true;
    if ( id != null  ) {
      String profileID = _filterConfig.getSelectedProfile();
      accept = ( profileID != null ) ? profileID.equals(id) : true;
    }
    return accept;
  }
  
  @Override
  public boolean acceptOutputID(String id) {
    boolean accept = true;
    if ( id != null  ) {
      // A non-null ID starts as rejected and passes only if a default selection is in place or a
      // selected path matches it.
      accept = false;
      FilterTreeViewConfig treeViewConfig = _filterConfig.getFilterTreeViewConfig();
      if ( !treeViewConfig.isDefaultSelection() ) {
        for ( Iterator iterator = treeViewConfig.getSelectedPaths().iterator(); iterator.hasNext(); ) {
          Path path = (Path) iterator.next();
          // useRoot(false) is applied to a new Path built from the selected one, so the id is
          // compared with the path's text without its root. The selected path itself is left as it
          // was.
          Path noRootPath = new Path(path);
          noRootPath.useRoot(false);
          if ( noRootPath.toString().equals (id) ) {
            accept = true;
            break;
          }
        }
      } else {
        accept = true;
      }
    }
    return accept;
  }
  
  public boolean accept(SimRunnableOutput output, String instanceID, String profileID) {
    // The runnable's ID string is used as the output ID, so it has to match the rootless path
    // text.
    if (acceptInstanceID(instanceID) && acceptProfileID(profileID) && acceptOutputID(output.getID().toString())) {
      return true;
    }
    
    return false;
  }
  
  public boolean accept(SingleOutput output, String instanceID, String profileID) {
    // Single outputs are rejected regardless of their IDs.
    return false;
  }
  
  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
  }
  
  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // The version comes first because writeExternal writes it ahead of the base data. Only version
    // 1 is accepted.
    int version = in.readIntVersion();
    super.readExternal(in);
    
    switch ( version ) {
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

}
