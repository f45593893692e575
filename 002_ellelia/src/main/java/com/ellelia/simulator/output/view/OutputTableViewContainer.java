package com.ellelia.simulator.output.view;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.SortableVector;

/**
 * Abstraction of window/frame containing outputs.
 */
public interface OutputTableViewContainer {

  /**
   * Enable single output viewer
   * @param outputs - vector of SingleOutput objects
   * @param actionIsEnabled - when true, button with action on selected SingleOutput(s) is shown
   * @param title  title for the frame
   */
  public void showSingleOutputs(SortableVector<SingleOutput> outputs, boolean actionIsEnabled, String title);

  /**
   * Abstraction of getting OutputTableViewFactory for the container
   * @param singleOutputs to display - container gets title and actions
   * from viewer being initiator and put them explorer
   * @return OutputTableViewFactory to use by container
   */
  public OutputTableViewFactory getFactory(SortableVector<SingleOutput> singleOutputs);

  /**
   * Abstraction for retrieving SingleOutput vector associated with container
   * @return the SingleOutput vector
   */
  public SortableVector<SingleOutput> getSingleOutputs();
}
