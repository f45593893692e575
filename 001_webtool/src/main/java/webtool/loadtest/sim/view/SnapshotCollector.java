/*
 * Keeps recent LoadTestSnapshot objects that an Observable passes to update, pushing each onto a
 * FixedSizeStack created with size 100. Arguments of any other type are ignored. The stack can be
 * read or replaced through its accessors, and later pushes go to whichever stack is current.
 */
package webtool.loadtest.sim.view;

import com.ellelia.util.FixedSizeStack;

import java.util.Observable;
import java.util.Observer;

import webtool.loadtest.sim.LoadTestSnapshot;

class SnapshotCollector
  implements Observer
{
  protected FixedSizeStack snapshots;

  SnapshotCollector()
  {
    // keeps at most the last 100 snapshots
    snapshots = new FixedSizeStack(100);
  }

  public FixedSizeStack getSnapshots()
  {
    return snapshots;
  }
  
  public void setSnapshots(FixedSizeStack snapshots)
  {
    this.snapshots = snapshots;
  }
  
  public void update(Observable o, Object arg)
  {
    if (arg instanceof LoadTestSnapshot) {
      LoadTestSnapshot snapshot = (LoadTestSnapshot) arg;
      snapshots.push(snapshot);
    }
  }
}
