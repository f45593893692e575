package com.ellelia.xml.convert.util;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.convert.ConversionContext;
import com.ellelia.xml.convert.ConversionException;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.DefaultConversionContext;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;

import java.util.ArrayList;
import java.util.List;

public final class DataModelUtil {
  private DataModelUtil() {};

  public static String toDisplayName(DataModel model) {
    return toDisplayName(model.getId().getParts());
  }

  /**
   * Joins the parts with "/" as the separator.
   */
  public static String toDisplayName(List<String> parts) {
    return StringUtil.join("/", parts);
  }

  /**
   * Returns null when either argument is null, without asking the manager.
   */
  public static DataModel getDataModelByPath(List<String> modelName, DataModelManager manager) {
    DataModel model = null;
    if (manager != null && modelName != null) {
      model = manager.getModelById(new DataModelPath(modelName));
    }
    return model;
  }

  /**
   * Checks the given message against all the models registered for a strategy and returns models that
   * can be valid for a given message. If the message type can be identified using pre-defined rules of a
   * xml conversion strategy, then it returns the identified model.
   *
   * @param strategy - used to get registered data models & conversion rules
   * @param message - bytes from a message
   * @param optionSet - conversion options; the strategy's default options are used if null
   * @return list of models that can be valid for the given message, or null if no conversion
   * of the message succeeded.
   */
  public static List<DataModel> getValidModels(XmlConversionStrategy strategy, ByteStringWrapper message, OptionSet optionSet) {
    List<DataModel> ret = null;
    if (optionSet == null) {
      optionSet = strategy.newConversionOptionSet();
    }
    ConversionContext context = new DefaultConversionContext(optionSet);
    XmlConverter converter = strategy.newDataToXmlConverter();
    // first try: identify a model using pre-defined rules of a strategy
    ret = updateModels(new ConversionMessage(message, null), converter, context, ret);
    // if this fails: check the message against all models and return those that are valid
    if ((ret == null) || ret.isEmpty()) {
      DataModelManager manager = strategy.getDataModelManager();
      if (manager != null) {
        final java.util.Collection<DataModel> dataModels = manager.getModels();
        for (DataModel model : dataModels) {
          // Each model is tried on its own; failures are skipped, and matches accumulate in the
          // order the manager returns them.
          ret = updateModels(new ConversionMessage(message, model), converter, context, ret);
        }
      }
    }
    return ret;
  }

  /**
   * The list is created only on the first successful conversion. Null therefore means no
   * conversion succeeded, and an empty list means one succeeded without naming a model.
   */
  private static List<DataModel> updateModels(ConversionMessage nativeMessage, XmlConverter converter, ConversionContext context, List<DataModel> list) {
    ConversionMessage xmlMessage = getValidConversionMessage(nativeMessage, converter, context);
    if (xmlMessage != null) {
      DataModel dataModel = xmlMessage.getDataModel();
      if (list == null) {
        list = new ArrayList<DataModel>();
      }
      if (dataModel != null) {
        list.add(dataModel);
      }
    }
    return list;
  }

  /**
   * Only ConversionException is caught and turned into null; runtime exceptions from the converter
   * propagate.
   */
  private static ConversionMessage getValidConversionMessage(ConversionMessage nativeMessage, XmlConverter converter,
    ConversionContext context) {
    ConversionMessage xmlMessage = null;
    try {
      xmlMessage = converter.convert(nativeMessage, context);
    } catch (ConversionException ce) {
      // conversion failed, skip
    }
    return xmlMessage;
  }
}
