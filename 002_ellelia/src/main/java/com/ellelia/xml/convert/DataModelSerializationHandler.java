package com.ellelia.xml.convert;

/**
 * Handler for serialization and deserialization of data model IDs.
 */
public interface DataModelSerializationHandler {
  /**
   * Deserializes a data model ID.
   *
   * @param manager DataModelManager that this ID should be deserialized for.
   * @param deserializedId DataModelPath that needs to be deserialized.
   *
   * @return DataModelPath reflecting the data model ID after it is
   * deserialized.
   */
  DataModelPath deserializeId(DataModelManager manager, DataModelPath deserializedId);
}
