package webtool.test.wizard;

import com.ellelia.net.traffic.TrafficProvider;

import webtool.test.wizard.amberpoint.AmberpointHTTPTrafficProvider;

/**
 * Options for importing traffic from Amberpoint.
 */
public final class ImportAmberpointTrafficOptions extends ImportFromTrafficFileOptions
{

  /**
   * Constructor
   * @param importFromTraffic
   * @param trafficFile
   * @param createRegression
   */
  public ImportAmberpointTrafficOptions(boolean importFromTraffic,
    String trafficFile,
    boolean createRegression)
  {
    super(importFromTraffic, trafficFile, createRegression);
  }

  public final TrafficProvider getTrafficProvider()
  {
    // Always returns the Amberpoint provider, whatever type is set on the parent options;
    // subclasses cannot override this method.
    return AmberpointHTTPTrafficProvider.getInstance();
  }
}
