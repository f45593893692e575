/*
 * Wraps a user-supplied ICustomXMLConverter, named by class in a custom message format
 * configuration, as an XML conversion strategy that turns native bytes into XML and back. The
 * constructor registers one data model per configured message type and also registers a custom
 * service descriptor type. Each conversion first turns the caller's string options into a
 * CustomXMLConfiguration. It then tags the input with the message type that matches its data
 * model, calls the user converter, rejects null results and wraps every failure in
 * ConversionException. The type the converter reports is mapped back to a registered data model,
 * falling back to the input's model. Option sets come from the string fields in the
 * configuration's groups and can be migrated first by a configured version updater.
 */
package com.ellelia.extension.message;

import com.ellelia.api.Context;
import com.ellelia.api.IVersionUpdater;
import com.ellelia.api.VersionUpdateException;
import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.DefaultNativeMessage;
import com.ellelia.api.message.DefaultXMLMessage;
import com.ellelia.api.message.ICustomXMLConverter;
import com.ellelia.api.message.IMessageType;
import com.ellelia.api.message.INativeMessage;
import com.ellelia.api.message.IXMLMessage;
import com.ellelia.extension.ExtensionConstants;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.gui.ApplyableStringConfiguration;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.DOMStringWrapper;
import com.ellelia.preferences.ClassInstanceManager;
import com.ellelia.service.catalog.ServiceDescriptorType;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.DefaultScriptingContext;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.convert.CachedSchemaUriDataModelManagerListener;
import com.ellelia.xml.convert.CachingSchemaUriGenerator;
import com.ellelia.xml.convert.ConversionContext;
import com.ellelia.xml.convert.ConversionException;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.DefaultDataModel;
import com.ellelia.xml.convert.Option;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.OptionUtil;
import com.ellelia.xml.convert.SampleGenerator;
import com.ellelia.xml.convert.SchemaUriGenerator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;
import com.ellelia.xml.convert.custom.CustomXMLConfiguration;
import com.ellelia.xml.convert.fixedlen.FixedLenConstants;
import com.ellelia.xml.convert.util.DataModelUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class CustomXMLConversionStrategy implements XmlConversionStrategy {
  /**
   * Source of the format name, version, message types and option fields, and of the class names of
   * the user converter and the version updater.
   */
  private CustomMessageFormatConfiguration _config;
  private DataModelManager _manager;
  /**
   * The same instance is passed to the manager's listener and returned by getSchemaUriGenerator.
   */
  private CachingSchemaUriGenerator _schemaUriGenerator;
  private ServiceDescriptorType _serviceDescriptorType;

  public CustomXMLConversionStrategy(CustomMessageFormatConfiguration config) {
    _config = config;
    _schemaUriGenerator = new CachingSchemaUriGenerator(new CustomSchemaGenerator(_config));
    CachedSchemaUriDataModelManagerListener listener = new CachedSchemaUriDataModelManagerListener(_schemaUriGenerator);
    _manager = new DataModelManager(null, null, listener);

    // One data model per configured message type, with its path built from the type's ID.
    // getDataModel relies on this to map a converter's reported type ID back to a model.
    for (MessageType type : _config.getMessageTypes()) {
      DataModelPath path = new DataModelPath(type.getID());
      _manager.registerModel(new DefaultDataModel(_config.getName(), path, ""));
    }
    // Registers a custom service descriptor type under the format name, with the configuration's
    // id turned into a string.
    _serviceDescriptorType = ServiceDescriptorType.addCustomType(getDataFormatName(), String.valueOf(config.getId()));
  }

  /**
   * The strategy ID and the data format name are both the configuration's name.
   */
  public String getId() {
    return _config.getName();
  }

  public String getDataFormatName() {
    return _config.getName();
  }

  public Set<String> getAcceptableDataMimeTypes() {
    return null;
  }

  public String getDefaultDataMimeType() {
    return _config.getDefaultMimetype();
  }

  /**
   * Resolves the converter class named in the configuration through ClassInstanceManager on every
   * conversion. Load failures surface as IOException or other throwables, which both convert
   * methods wrap.
   */
  private ICustomXMLConverter getUserConverter() throws IOException {
    return ClassInstanceManager.getManager().getInstanceThrows(_config.getClassName(), ICustomXMLConverter.class);
  }

  public XmlConverter newDataToXmlConverter() {
    return new CustomNativeToXmlConverter();
  }

  /**
   * Native-to-XML direction: the source bytes go to the user converter's toXML, and the DOM it
   * returns becomes the output.
   */
  private class CustomNativeToXmlConverter implements XmlConverter {
    public CustomNativeToXmlConverter() {
      super();
    }

    public ConversionMessage convert(ConversionMessage source, ConversionContext context) throws ConversionException {
      DefaultScriptingContext scriptingContext = new DefaultScriptingContext(context.getContext());
      // Option values are resolved against the strategy's configured version and the caller's
      // context, so batch variables in them are expanded here.
      CustomXMLConfiguration config = CustomXMLConversionStrategy.getCustomConfiguration(CustomXMLConversionStrategy.this._config.getVersion(),
                                                                                         context.getOptionSet(),
                                                                                         context.getContext());

      // Stays null when the source has no data model or the configuration has no type for its
      // model name. The user converter then receives an untyped message.
      MessageType type = null;
      if (source.getDataModel() != null) {
        type = _config.getMessageType(source.getDataModel().getModelName());
      }

      DefaultNativeMessage nativeMessage = new DefaultNativeMessage(source.getBytes(),
                                                                    source.getCharacterEncoding(),
                                                                    type != null ? new DefaultMessageType(type.getID(),
                                                                                                          type.getName()) : null);
      ICustomXMLConverter userConverter = null;
      IXMLMessage xmlMessage = null;

      try {
        userConverter = getUserConverter();
      } catch (IOException ioe) {
        Logger.getLogger().error(ioe);
        throw new ConversionException(ioe);
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      // CustomConversionException is logged as a warning and any other throwable from user code as
      // an error. Both become ConversionException, so callers see one exception type.
      try {
        xmlMessage = userConverter.toXML(nativeMessage, new CustomXMLConversionContext(config, scriptingContext));
      } catch (CustomConversionException cce) {
        Logger.getLogger().warn(cce);
        throw new ConversionException(cce);
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      // A null result is not allowed; it becomes a ConversionException that names the converter
      // class.
      if (xmlMessage == null) {
        throw new ConversionException(ExtensionConstants.get("xml.converter.failed", userConverter.getClass().getName()),
                                      null,
                                      null,
                                      ExtensionConstants.get("null.xml.message"));
      }
      Document doc = null;
      // getDOM belongs to the user's message implementation, so its failures are wrapped too.
      try {
        doc = xmlMessage.getDOM();
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      if (doc == null) {
        throw new ConversionException(ExtensionConstants.get("xml.converter.failed", userConverter.getClass().getName()),
                                      null,
                                      null,
                                      ExtensionConstants.get("null.xml.document"));
      }
      // The type the converter reports decides the output model; see getDataModel for the fallback
      // to the input model.
      DataModel outDataModel = CustomXMLConversionStrategy.this.getDataModel(xmlMessage.getMessageType(),
                                                                             source.getDataModel());

      return new ConversionMessage(new DOMStringWrapper(doc, xmlMessage.getCharacterEncoding()), outDataModel);
    }
  }

  public XmlConverter newXmlToDataConverter() {
    return new CustomXmlToNativeConverter();
  }

  /**
   * XML-to-native direction, the mirror of the converter above, ending in bytes and their
   * character encoding.
   */
  private class CustomXmlToNativeConverter implements XmlConverter {
    public CustomXmlToNativeConverter() {
      super();
    }

    public ConversionMessage convert(ConversionMessage source, ConversionContext context) throws ConversionException {
      DefaultScriptingContext scriptingContext = new DefaultScriptingContext(context.getContext());
      CustomXMLConfiguration config = CustomXMLConversionStrategy.getCustomConfiguration(CustomXMLConversionStrategy.this._config.getVersion(),
                                                                                         context.getOptionSet(),
                                                                                         context.getContext());

      MessageType type = null;
      if (source.getDataModel() != null) {
        type = _config.getMessageType(source.getDataModel().getModelName());
      }
      DefaultXMLMessage xmlMessage = null;
      // An already-parsed DOM is reused when the source wraps one; otherwise the XML string is
      // handed to the message.
      Document doc = source.getWrappedDocument();

      if (doc != null) {
        xmlMessage = new DefaultXMLMessage(doc,
                                           source.getCharacterEncoding(),
                                           type != null ? new DefaultMessageType(type.getID(), type.getName()) : null);
      } else {
        xmlMessage = new DefaultXMLMessage(source.getString(),
                                           source.getCharacterEncoding(),
                                           type != null ? new DefaultMessageType(type.getID(), type.getName()) : null);
      }
      ICustomXMLConverter userConverter = null;
      INativeMessage nativeMessage = null;

      try {
        userConverter = getUserConverter();
      } catch (IOException ioe) {
        Logger.getLogger().error(ioe);
        throw new ConversionException(ioe);
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      try {
        nativeMessage = userConverter.toNative(xmlMessage, new CustomXMLConversionContext(config, scriptingContext));
      } catch (CustomConversionException cce) {
        Logger.getLogger().warn(cce);
        throw new ConversionException(cce);
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      if (nativeMessage == null) {
        throw new ConversionException(ExtensionConstants.get("xml.converter.failed", userConverter.getClass().getName()),
                                      null,
                                      null,
                                      ExtensionConstants.get("null.native.message"));
      }
      byte[] nativeBytes = null;
      String characterEncoding = null;
      // Both getters are user code, so they are guarded together.
      try {
        nativeBytes = nativeMessage.getBytes();
        characterEncoding = nativeMessage.getCharacterEncoding();
      } catch (Throwable t) {
        Logger.getLogger().error(t);
        throw new ConversionException(t);
      }
      // Only the bytes are required; a null character encoding is passed on to the wrapper as it
      // is.
      if (nativeBytes == null) {
        throw new ConversionException(ExtensionConstants.get("xml.converter.failed", userConverter.getClass().getName()),
                                      null,
                                      null,
                                      ExtensionConstants.get("null.native.document"));
      }
      DataModel outDataModel = CustomXMLConversionStrategy.this.getDataModel(nativeMessage.getMessageType(),
                                                                             source.getDataModel());
      return new ConversionMessage(new ByteStringWrapper(nativeBytes, characterEncoding), outDataModel);
    }
  }

  public SampleGenerator newSampleGenerator() {
    return null;
  }

  /**
   * Builds one string option per field found inside the configuration's groups. Top-level sections
   * that are not groups add nothing, and every field within a group must be a string configuration
   * or the cast throws ClassCastException.
   */
  public OptionSet newConversionOptionSet() {
    Iterator<ApplyableConfiguration> sectionIterator = _config.getApplyableConfigurations().iterator();
    ArrayList<StringOption.Definition> defs = new ArrayList<StringOption.Definition>();

    while (sectionIterator.hasNext()) {
      ApplyableConfiguration section = sectionIterator.next();
      if (section instanceof ApplyableConfigurationGroup) {
        ApplyableConfigurationGroup group = (ApplyableConfigurationGroup)section;
        Iterator<ApplyableConfiguration> fieldIterator = group.getConfigs().iterator();
        while (fieldIterator.hasNext()) {
          ApplyableStringConfiguration field = (ApplyableStringConfiguration)fieldIterator.next();
          // Each definition is built from the field key, an empty string and the field name.
          StringOption.Definition def = new StringOption.Definition(field.getKey(), "", field.getName());
          defs.add(def);
        }
      }
    }
    // Example: two groups with three and two string fields give an option set of five definitions
    // at the configuration's specific version.
    return OptionUtil.createGeneralOptionSet(_config.getSpecificVersion(), defs);
  }

  public SchemaUriGenerator getSchemaUriGenerator() {
    return _schemaUriGenerator;
  }

  /**
   * The constructor always sets the manager, so this normally returns the one that holds the
   * registered message types.
   */
  public DataModelManager getDataModelManager() {
    if (_manager == null) {
      _manager = new DataModelManager(null);
    }
    return _manager;
  }

  public boolean isLicensed() {
    return true;
  }

  /**
   * Returns an empty list when no models are registered. Otherwise it returns a single-entry
   * unmodifiable list with the fixed-length message type label, whatever the count; for example,
   * three message types still give one entry.
   */
  public List<String> getDataModelPathNames() {
    List<String> dataModelPaths = Collections.emptyList();
    DataModelManager manager = getDataModelManager();
    int modelCount = manager.getNumberOfModels();
    if (modelCount > 0) {
      List<String> list = new ArrayList<String>(1);
      list.add(FixedLenConstants.get("message.type")); // use the one for FixedLenXML
      dataModelPaths = Collections.unmodifiableList(list);
    }
    return dataModelPaths;
  }

  public ServiceDescriptorType getServiceDescriptorType() {
    return _serviceDescriptorType;
  }

  /**
   * Rebuilds an option set from values stored at the given version.
   */
  public OptionSet createOptionSet(int version, Map<String, String> readInValues) {
    CustomXMLConfiguration configuration = new CustomXMLConfiguration(version, readInValues);
    String updaterClass = _config.getSpecificVersionUpdater();
    // If a version updater class is configured and can be instantiated, it rewrites the
    // configuration in place. A failure is logged and shown to the user, and the values as far as
    // they were updated are still used.
    if (StringUtil.hasContent(updaterClass)) {
      IVersionUpdater updater = ClassInstanceManager.getManager().getInstance(updaterClass, IVersionUpdater.class);
      if (updater != null) {
        String error = null;
        try {
          updater.updateVersion(version, configuration);
        } catch (VersionUpdateException vue) {
          Logger.getLogger().warn(vue);
          error = vue.getLocalizedMessage();
        } catch (Throwable t) {
          Logger.getLogger().warn(t);
          error = ExceptionUtil.getRootMessage(t);
        }
        if (error != null) {
          AppLogger.showMessage(ExtensionConstants.get("failed.to.update.version", updaterClass, error));
        }
      }
    }
    // Fresh option definitions are filled from the entries of the configuration, which the updater
    // may have changed.
    return OptionUtil.updateStringOptionSet(_config.getSpecificVersion(), newConversionOptionSet(), configuration.entrySet());
  }

  public List<DataModel> getValidModels(ByteStringWrapper message, OptionSet optionSet) {
    return DataModelUtil.getValidModels(this, message, optionSet);
  }

  /**
   * Maps a converter-reported message type to a registered model by its ID. Example: a type whose
   * ID was registered in the constructor yields that model. A null type or an unknown ID yields
   * the fallback, and an unknown ID also logs a warning.
   */
  private DataModel getDataModel(IMessageType type, DataModel fallback) {
    if (type == null) {
      return fallback;
    }
    DataModel dataModel = _manager.getModelById(new DataModelPath(type.getId()));
    if (dataModel == null) {
      Logger.getLogger().warn("No maping from IMessageType to DataModel");
      dataModel = fallback;
    }
    return dataModel;
  }

  /**
   * Copies every string option into a new configuration, keyed by the option definition's ID.
   * Other option kinds are skipped, and a null option set or option list yields an empty
   * configuration of the given version.
   */
  public static CustomXMLConfiguration getCustomConfiguration(int version, OptionSet optionSet, Context context) {
    CustomXMLConfiguration config = new CustomXMLConfiguration(version);
    if (optionSet != null) {
      List<Option> options = optionSet.getOptions();
      if (options != null) {
        for (Option o : options) {
          if (o instanceof StringOption) {
            StringOption so = (StringOption)o;
            String value = so.getValue();
            // In a batch context, variables in the value are resolved. On a ParseException a
            // warning is logged and the raw value is kept, since value already holds it.
            if (context instanceof IBatchContext) {
              IBatchContext bc = (IBatchContext)context;
              try {
                value = VariableResolverUtil.resolve(so.getValue(), new BatchVariableResolver(bc), bc.getTool());
              } catch (ParseException e) {
                Logger.getLogger().warn(e.getLocalizedMessage());
              }
            }
            config.setString(so.getDefinition().getId(), value);
          }
        }
      }
    }
    return config;
  }
}
