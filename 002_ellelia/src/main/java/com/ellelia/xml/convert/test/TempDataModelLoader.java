/*
 * Registers data models with the model manager of the strategy named by each model's strategy ID
 * and records them, so that unload can later unregister every one and empty the list.
 * loadModelFromFile reads a definition XML file, turns it into a model through that strategy's
 * adapter, and registers it in the same way.
 */
package com.ellelia.xml.convert.test;

import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelDefinition;
import com.ellelia.xml.convert.DataModelDefinitionXmlSerializer;
import com.ellelia.xml.convert.XmlConversionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public final class TempDataModelLoader {

  private final List<DataModel> _loadedModels = new ArrayList<DataModel>();

  public void unload() {
    for (DataModel model : _loadedModels) {
      XmlConversionManager.getInstance()
        .getStrategyById(model.getStrategyId())
        .getDataModelManager()
          .unregisterModel(model);
    }
    // Clearing the list after the loop lets the loader be reused, and a second unload does
    // nothing.
    _loadedModels.clear();
  }

  public void loadModel(DataModel model) {
    XmlConversionManager.getInstance()
      .getStrategyById(model.getStrategyId())
      .getDataModelManager()
        .registerModel(model);
    _loadedModels.add(model);
  }

  public DataModel loadModelFromFile(File defFile) throws Exception {
    Document defDoc = XMLUtil.buildDocument(defFile);
    DataModelDefinition def = DataModelDefinitionXmlSerializer.deserialize(defDoc);
    DataModel model =
      XmlConversionManager.getInstance()
        .getStrategyById(def.getStrategyId())
          .getDataModelManager()
            .getAdapter()
              .convertDefinitionToModel(def);
    loadModel(model);
    return model;
  }
}
