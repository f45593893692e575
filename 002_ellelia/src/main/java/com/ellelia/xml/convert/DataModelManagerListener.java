package com.ellelia.xml.convert;

/**
 * Listener for DataModelManager events.
 */
public interface DataModelManagerListener {
  /**
   * Called when a DataModel is added to its DataModelManager.
   *
   * @param model The DataModel that was added to the DataModelManager.
   */
  void modelAdded(DataModel model);
}
