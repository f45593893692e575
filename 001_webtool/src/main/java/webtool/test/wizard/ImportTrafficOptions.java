package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for traffic source options.
 */
public abstract class ImportTrafficOptions extends SourceOptions
{
  /**
   * Registry shared by all instances and keyed by class name; registration order is kept, and
   * registering the same class again replaces the earlier instance.
   */
  private static Map<String, IMessageGroupingStrategy> groupingStrategies = new LinkedHashMap<String, IMessageGroupingStrategy>();

  private String trafficFile;

  /** Indicator to import from a traffic file */
  private boolean importFromTraffic;

  private boolean createRegression;

  private boolean createDataSources = true;
  private boolean createStubs = false;

  private String charEncoding = "UTF-8";

  /**
   * Null until set; copy shares the same list rather than duplicating it.
   */
  private List<IInvocation> selectedMessages;

  /**
   * Starts with no grouping, so getMessageGroupingStrategy has a value before setMessageGrouper is
   * called.
   */
  private IMessageGroupingStrategy messageGrouper = new NullGroupingStrategy();

  static {
    addGroupingStrategy(new NullGroupingStrategy());
    addGroupingStrategy(new OperationsGroupingStrategy());
    addGroupingStrategy(new RequestMessageGroupingStrategy());
    addGroupingStrategy(new ResponseMessageGroupingStrategy());
  }

  public static void addGroupingStrategy(IMessageGroupingStrategy strategy)
  {
    groupingStrategies.put(strategy.getClass().getName(), strategy);
  }

  public static Map<String, IMessageGroupingStrategy> getGroupingStrategies()
  {
    return groupingStrategies;
  }

  /**
   * Constructor
   * @param importFromTraffic
   * @param trafficFile
   */
  public ImportTrafficOptions(boolean importFromTraffic, String trafficFile, boolean createRegression)
  {
    super();
    this.importFromTraffic = importFromTraffic;
    this.trafficFile = trafficFile;
    this.createRegression = createRegression;
  }

  /**
   * Are regression controls being created?
   * @return true if regression controls should be created, false if not
   */
  public boolean getCreateRegression()
  {
    return createRegression;
  }

  /**
   * Get the traffic file
   * @return String, the path of the traffic file
   */
  public String getTrafficFile()
  {
    return trafficFile;
  }

  /**
   * Does this option need any options to be specified.
   * @return true if this option needs some options set
   */
  public boolean hasOptions()
  {
    // Options are needed only when importing from traffic.
    return importFromTraffic;
  }

  /**
   * Should we import from traffic?
   * @return boolean
   */
  public boolean getImportFromTraffic()
  {
    return importFromTraffic;
  }

  /**
   * Set the create regression option.
   * @param createRegression the new value for this option
   */
  public void setCreateRegression(boolean createRegression)
  {
    this.createRegression = createRegression;
  }

  /**
   * Set the import from traffic flag
   * @param importFromTraffic
   */
  public void setImportFromTraffic(boolean importFromTraffic)
  {
    this.importFromTraffic = importFromTraffic;
  }

  /**
   * Set the traffic file to import
   * @param trafficFile
   */
  public void setTrafficFile(String trafficFile)
  {
    this.trafficFile = trafficFile;
  }

  /**
   * Get flag to create data sources for import.
   * @return flag to create data sources for import
   */
  public boolean getCreateDataSources()
  {
    return createDataSources;
  }

  /**
   * Set flag to create data sources for import
   * @param createDataSources new value for flag
   */
  public void setCreateDataSources(boolean createDataSources)
  {
    this.createDataSources = createDataSources;
  }

  /**
   * Get flag to create stubs for import
   * @return flag to create stubs for import
   */
  public boolean getCreateStubs()
  {
    return createStubs;
  }

  /**
   * Set flag to create stubs for import
   * @param createStubs new value for flag
   */
  public void setCreateStubs(boolean createStubs)
  {
    this.createStubs = createStubs;
  }

  /**
   * Get the character encoding used to convert from a byte array.
   * @return name of character encoding, e.g. UTF-8
   */
  public String getCharEncoding()
  {
    return charEncoding;
  }

  /**
   * Set the character encoding used to convert from a byte array.
   * @param charEncoding name of character encoding, e.g. UTF-8
   */
  public void setCharEncoding(final String charEncoding)
  {
    this.charEncoding = charEncoding;
  }

  public List<IInvocation> getSelectedMessages()
  {
    return selectedMessages;
  }
  public void setSelectedMessages(List<IInvocation> selectedMessages)
  {
    this.selectedMessages = selectedMessages;
  }

  public abstract TrafficProvider getTrafficProvider();

  public boolean needTransportInformation()
  {
    return false;
  }

  /**
   * A null argument leaves this object unchanged; the message grouper is not copied and
   * selectedMessages ends up shared by both objects.
   */
  public void copy(ImportTrafficOptions otherOptions)
  {
    if (otherOptions != null) {
      createDataSources = otherOptions.createDataSources;
      createRegression = otherOptions.createRegression;
      createStubs = otherOptions.createStubs;
      importFromTraffic = otherOptions.importFromTraffic;
      trafficFile = otherOptions.trafficFile;
      charEncoding = otherOptions.charEncoding;
      selectedMessages = otherOptions.selectedMessages;
    }
  }

  /*
   * Create new test suite for stub/responder creation only if all
   * of the following are true
   * - selected by user
   * - not a type that supplies transport information in the file
   */
  public boolean createTestSuiteForStubCreation()
  {
    // Stub suites are created only when stubs are requested and the type does not need transport
    // settings from the user.
    if (createStubs && !needTransportInformation()) {
      return true;
    }
    return false;
  }

  public boolean groupLikeMessages()
  {
    return false;
  }

  public void setMessageGrouper(String messageGrouperId)
  {
    // An unregistered id stores null; getMessageGroupingStrategy then returns a new
    // NullGroupingStrategy on each call.
    messageGrouper = groupingStrategies.get(messageGrouperId);
  }
  public IMessageGroupingStrategy getMessageGroupingStrategy()
  {
    return messageGrouper == null ? new NullGroupingStrategy() : messageGrouper;
  }
}
