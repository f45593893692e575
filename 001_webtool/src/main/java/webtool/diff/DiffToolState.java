/*
 * Snapshots a DiffTool's mode and each differ's state when constructed; restore replays every
 * non-null differ state, then resets the mode.
 */
package webtool.diff;

import com.ellelia.util.RestorableState;

/**
* <p>Description: DiffTool attributes saver</p>
*/

public class DiffToolState implements RestorableState{

  private DiffTool diff;
  private int mode;
  private RestorableState[] diffStates;

  public DiffToolState(DiffTool diff){
    this.diff = diff;
    mode = diff.getMode();

    AbstractDiffer[] diffs = diff.getDiffers();
    diffStates = new RestorableState[diffs.length];

    for(int i = 0; i < diffs.length; i++)
      diffStates[i] = diffs[i].getState();

  }

  public void restore(){

    for(int i = 0; i < diffStates.length; i++){
      if(diffStates[i] != null)
        diffStates[i].restore();
    }

    // The mode is set last, after all differ states are restored.
    diff.setMode(mode);
  }

}
