/*
 * Holds the options for importing recorded traffic from a file and picks the TrafficProvider that
 * parses it. An integer type selects the parser: 0 is basic HTTP, 1 is MQ, 2 is JMS, and each
 * value above 2 points into the list of custom provider configurations. getTypes loads that list,
 * so it must run before a custom type can resolve; until then getTrafficProvider falls back to
 * HTTP and getDescription to the generic custom text. The static getTrafficProvider(File) instead
 * guesses a provider by searching text read from the file.
 */
package webtool.test.wizard;

import com.ellelia.api.Application;
import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.CustomTrafficProviderConfiguration;
import com.ellelia.file.FileUtil;
import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.net.traffic.TrafficProvider;
import com.ellelia.preferences.AppPreferenceProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

import webtool.messaging.HTTPTrafficProviderImpl;
import webtool.messaging.JMSVirtualizeTrafficProvider;
import webtool.messaging.MessagingConstants;
import webtool.messaging.mq.MQTrafficProvider;
import webtool.test.TestConstants;
import webtool.test.wizard.jms.ImportFromJMSVirtualizeOptions;
import webtool.test.wizard.jms.JMSVirtualizeTrafficSerializer;
import webtool.test.wizard.mq.ImportFromMQOptions;
import webtool.test.wizard.mq.MQTrafficSerializer;

/**
 * Options for importing traffic from a file.
 */
public class ImportFromTrafficFileOptions extends ImportTrafficOptions
{
  /**
   * Used with NL_HTTP_10 by the static getTrafficProvider to recognise plain HTTP traffic.
   */
  private static final String NL_HTTP_11 = "HTTP/1.1";

  /** HTTP version 1.0 string usually found in traffic */
  private static final String NL_HTTP_10 = "HTTP/1.0";

  /**
   * Basic HTTP type; getTrafficProvider and getDescription also fall back to it for any unmatched
   * value.
   */
  public final static int API_DEFAULT = 0;

  /** Indicator for MQ traffic in a traffic file */
  public final static int API_MQ = 1;

  /** Indicator for JMS traffic in a traffic file */
  public final static int API_JMS = 2;

  /**
   * getTypes lists these names in the same order as the API_ values, so a list position equals the
   * type value.
   */
  private final static String NL_BASIC_HTTP_TRAFFIC = "Basic HTTP Traffic Parser";

  private final static String NL_MQ = "MQ Traffic Parser";
  
  private final static String NL_JMS = "JMS Traffic Parser";
  
  public final static String NL_CUSTOM = "Custom Parser";

  private final static String STR_BASIC_HTTP_TRAFFIC_DESC = TestConstants.get("basic.parser.desc");

  private final static String STR_MQ_DESC = TestConstants.get("mq.parser.desc");

  private final static String STR_JMS_DESC = TestConstants.get("jms.parser.desc");

  private final static String STR_CUSTOM_DESC = TestConstants.get("custom.parser.desc");

  /**
   * Custom configurations in extension order; a type t above API_JMS maps to index t - 3. The list
   * stays null until getTypes runs.
   */
  private List<CustomTrafficProviderConfiguration> _configs;

  private int _apiType = API_DEFAULT;
  private boolean _useStubSuiteWizardModel = false;

  private ImportFromMQOptions _mqOptions;
  private ImportFromJMSVirtualizeOptions _jmsOptions;

  /**
   * Constructor
   * @param importFromTraffic
   * @param trafficFile
   * @param createRegression
   */
  public ImportFromTrafficFileOptions(boolean importFromTraffic,
    String trafficFile,
    boolean createRegression)
  {
    super(importFromTraffic, trafficFile, createRegression);
    // Every import from a file starts with operation-based message grouping.
    setMessageGrouper(OperationsGroupingStrategy.class.getName());
  }

  @Override
  /**
   * Get the TrafficProvider for this type of traffic import
   * @return the traffic provider
   */
  public TrafficProvider getTrafficProvider()
  {
    TrafficProvider provider = null;
    if (_apiType == API_MQ) {
      provider = MQTrafficProvider.getInstance();
    }
    else if (_apiType == API_JMS) {
      provider = JMSVirtualizeTrafficProvider.getInstance();
    }
    else if (_apiType > API_JMS) {
      // Example: type 3 gives 3 - 1 - 2 = 0, the first custom entry, and type 4 gives index 1.
      int index = _apiType - 1 - API_JMS;
      // An unloaded list or an index past its end leaves provider null, so the HTTP fallback below
      // is used.
      if (_configs != null && _configs.size() > index) {
        CustomTrafficProviderConfiguration config = _configs.get(index);
        ClassLoader classLoader = AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
        if (config.isReady()) {
          try {
            // Unlike the built-in singletons, each call creates a new instance of the custom class
            // through the system preference class loader.
            provider = (HTTPTrafficProvider)Class.forName(config.getClassName(), true, classLoader).newInstance();
          }
          catch (InstantiationException e) {
            // Load failures are reported to the user and logged, then the HTTP fallback applies.
            handleError(config, e);
          }
          catch (IllegalAccessException e) {
            handleError(config, e);
          }
          catch (ClassNotFoundException e) {
            handleError(config, e);
          }
        }
      }
    }
    // Reached for the basic type, failed custom loads and configurations that are not ready.
    if (provider == null) {
      provider = HTTPTrafficProviderImpl.getInstance();
    }
    return provider;
  }

  private void handleError(CustomTrafficProviderConfiguration config, Exception e)
  {
    Application.showMessage(MessagingConstants.get("failed.to.initialize.extension", config.getClassName(), e.getMessage()));
    Logger.getLogger().debugTrace(e);
  }

  public int getType()
  {
    return _apiType;
  }

  public void setType(int type)
  {
    _apiType = type;
  }

  private void loadCustomTrafficProviders()
  {
    // The previous list is kept so that settings on configurations already in use carry over to
    // freshly loaded ones that compare equal through indexOf.
    List<CustomTrafficProviderConfiguration> oldConfigs = _configs;
    _configs = CustomConfigurationProvider.getExtensionConfigurations(CustomTrafficProviderConfiguration.class);
    if (oldConfigs != null && oldConfigs.size() > 0) {
      for (CustomTrafficProviderConfiguration config : _configs) {
        int i = oldConfigs.indexOf(config);
        if (i >= 0) {
          CustomTrafficProviderConfiguration oldConfig = oldConfigs.get(i);
          config.initialize(oldConfig);
        }
      }
    }
  }

  public void setUseStubSuiteWizardModel(boolean useStubSuiteWizardModel)
  {
    _useStubSuiteWizardModel = useStubSuiteWizardModel;
  }
  public boolean useStubSuiteWizardModel()
  {
    return _useStubSuiteWizardModel;
  }

  /**
   * Reloads the custom configurations on each call, so the index mapping follows the current set
   * of extensions.
   */
  public String[] getTypes()
  {
    loadCustomTrafficProviders();
    List<String> allTypes = new Vector<String>();
    allTypes.add(NL_BASIC_HTTP_TRAFFIC);
    allTypes.add(NL_MQ);
    allTypes.add(NL_JMS);
    if (_configs != null && !_configs.isEmpty()) {
      for (CustomTrafficProviderConfiguration config : _configs) {
        allTypes.add(config.getName());
      }
    }
    return allTypes.toArray(new String[0]);
  }

  public String getDescription(int selected)
  {
    if (selected == API_MQ) {
      return STR_MQ_DESC;
    }
    else if (selected == API_JMS) {
      return STR_JMS_DESC;
    }
    else if (selected > API_JMS) {
      // Same index mapping as in getTrafficProvider.
      int index = selected - 1 - API_JMS;
      if (_configs != null && _configs.size() > index) {
        return _configs.get(index).getDescription();
      }
      // A custom type whose entry is not loaded gets the generic custom description.
      return STR_CUSTOM_DESC;
    }
    return STR_BASIC_HTTP_TRAFFIC_DESC;
  }

  @Override
  public boolean needTransportInformation()
  {
    // Only the MQ and JMS parsers need transport details.
    if (_apiType == API_MQ || _apiType == API_JMS) {
      return true;
    }
    return false;
  }

  @Override
  public boolean createTestSuiteForStubCreation()
  {
    // Whether a stub-creation suite is made depends only on the create-stubs option from the
    // superclass.
    return getCreateStubs();
  }

  @Override
  public boolean groupLikeMessages()
  {
    // Only do grouping for MQ and JMS types
    if (_apiType == API_MQ || _apiType == API_JMS) {
      return true;
    }
    return false;
  }

  public ImportFromMQOptions getMQOptions()
  {
    return _mqOptions;
  }
  public void setMQOptions(ImportFromMQOptions mqOptions)
  {
    _mqOptions = mqOptions;
  }

  public ImportFromJMSVirtualizeOptions getJMSOptions()
  {
    return _jmsOptions;
  }
  public void setJMSOptions(ImportFromJMSVirtualizeOptions jmsOptions)
  {
    _jmsOptions = jmsOptions;
  }

  /**
   * Get the traffic provider to use for the specified input file.
   * @param file
   * @return the best traffic provider to use for the file
   * @throws IOException
   */
  public static TrafficProvider getTrafficProvider(File file) throws IOException
  {
    Reader reader = new FileReader(file);
    String contents = FileUtil.getContents(reader, 256);
    // Checks run in order MQ, JMS, then HTTP, so a file that contains the MQ serializer class name
    // is treated as MQ even if it also contains HTTP version text.
    if (contents.indexOf(MQTrafficSerializer.class.getName()) > 0) {
      return MQTrafficProvider.getInstance();
    }
    else if (contents.indexOf(JMSVirtualizeTrafficSerializer.class.getName()) > 0) {
      return JMSVirtualizeTrafficProvider.getInstance();
    }
    else if (contents.indexOf(NL_HTTP_10) > 0 || contents.indexOf(NL_HTTP_11) > 0) {
      return HTTPTrafficProviderImpl.getInstance();
    }
    // Returns null when no marker is found, so callers must handle the missing provider
    // themselves.
    return null;
  }
}
