package com.ellelia.xml.convert;

/**
 * Represents a class which uses an XML data model.
 */
public interface DataModelUser {
  /**
   * Get the data model that this user uses.
   */
  DataModel getDataModel();
  
  /**
   * Set a data model for this user.
   */
  void setDataModel(DataModel dataModel);
}
