/*
 * Holds the JMS settings for three reporting channels (event monitoring, statistics and the JDBC
 * writer), together with two enable flags and a collection period, and persists them. The writeOn
 * and readFrom methods wrap the data in a class header carrying outer version 1 and the class
 * name. writeExternal and readExternal handle the fields themselves under an inner byte version.
 * readExternal's switch falls through, so an older stream reads only the fields it contains and
 * keeps constructor defaults for the rest. toXML reuses writeOn with an XML output, and the
 * class-loader getters choose a loader per channel.
 */
package com.ellelia.stub.report;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.net.jms.JMSConnectionSelector;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ReportingConfiguration is used to configure monitoring and statistics reporting
 * via a JMS channel
 */
public class ReportingConfiguration implements TransportConfiguration {
  /**
   * Inner format version written by writeExternal. readExternal accepts 1 through this value, so
   * adding a field means bumping it and adding a case at the top of the switch.
   */
  private static final int VERSION = 5;

  // default collection period in seconds
  public static final int STATISTICS_COLLECTION_PERIOD = 5;

  // connection channel for event monitoring
  private JMSConnectionSelector _eventMonitoringJmsSelector;

  // connection channel for statistics monitoring
  private JMSConnectionSelector _statisticsJmsSelector;

  // connection channel for jdbc writer
  private JMSConnectionSelector _jdbcJmsSelector;

  // enable event monitoring
  boolean enableServerEventMonitoring = true;

  // indicates whether or not statistics reporter is enabled
  boolean enableServerStatistics = true;

  // Number of seconds to wait in between statistics collections
  private int statisticsCollectionPeriod = STATISTICS_COLLECTION_PERIOD;

  /**
   * The statistics and JDBC selectors get preset destinations and in-VM broker URLs with
   * create=false, so the connection does not create an embedded broker and needs one already
   * running under that name. The event selector keeps the JMSConnectionSelector defaults.
   */
  public ReportingConfiguration() {
    _eventMonitoringJmsSelector = new JMSConnectionSelector();
    _statisticsJmsSelector = new JMSConnectionSelector();
    _statisticsJmsSelector.getConnectionSettings().setDestination("PARASOFT_SERVER_STATISTICS");
    _statisticsJmsSelector.getConnectionSettings().setUrl(
        "vm://ParasoftStatisticsBroker?create=false");
    _jdbcJmsSelector = new JMSConnectionSelector();
    _jdbcJmsSelector.getConnectionSettings().setDestination("PARASOFT_SERVER_JDBC");
    _jdbcJmsSelector.getConnectionSettings().setUrl("vm://ParasoftJDBCBroker?create=false");
  }

  public JMSConnectionSettings getEventMonitoringConnectionSettings() {
    return _eventMonitoringJmsSelector.getConnectionSettings();
  }

  public JMSConnectionSettings getStatisticsConnectionSettings() {
    return _statisticsJmsSelector.getConnectionSettings();
  }

  public JMSConnectionSettings getJdbcConnectionSettings() {
    return _jdbcJmsSelector.getConnectionSettings();
  }

  public boolean isEventMonitoringUsingBuiltin() {
    return _eventMonitoringJmsSelector.isUsingBuiltin();
  }

  public boolean isStatisticsUsingBuiltin() {
    return _statisticsJmsSelector.isUsingBuiltin();
  }

  public JMSConnectionSelector getEventMonitoringJMSConnectionSelector() {
    return _eventMonitoringJmsSelector;
  }

  public JMSConnectionSelector getStatisticsJMSConnectionSelector() {
    return _statisticsJmsSelector;
  }

  public JMSConnectionSelector getJdbcJMSConnectionSelector() {
    return _jdbcJmsSelector;
  }

  /**
   * This getter and the setter below read and write the event-monitoring enable flag, which is
   * serialized under the key launchOnServerStart.
   */
  public boolean getLaunchWhenServerStart() {
    return enableServerEventMonitoring;
  }

  public void setLaunchWhenServerStart(boolean launchOnStartup) {
    this.enableServerEventMonitoring = launchOnStartup;
  }

  public boolean isEnabledServerStatitstic() {
    return enableServerStatistics;
  }

  public void setEnabledServerStatitstic(boolean enableStatistics) {
    this.enableServerStatistics = enableStatistics;
  }

  public int getStatisticsCollectionPeriod() {
    return statisticsCollectionPeriod;
  }

  public void setStatisticsCollectionPeriod(int statisticsCollectionPeriodInSeconds) {
    this.statisticsCollectionPeriod = statisticsCollectionPeriodInSeconds;
  }

  /**
   * The class name stored in the stream is loaded with Class.forName and instantiated through its
   * no-argument constructor, so a subclass is rebuilt as itself. Instantiation and access failures
   * become IOException, while ClassNotFoundException propagates unchanged.
   */
  public static ReportingConfiguration readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();

    // validate class version
    int tver = in.readIntVersion();
    // The outer version is fixed at 1 and must match writeIntVersion(1) in writeOn. The inner
    // format is versioned separately in readExternal.
    if (tver != 1) throw new UnsupportedVersion(tver);

    // create the correct object
    String name = in.readClassName();
    ReportingConfiguration rc;
    try {
      @SuppressWarnings("unchecked")
      Class<ReportingConfiguration> clazz = (Class<ReportingConfiguration>) Class.forName(name);
      rc = clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    // This dispatches to the runtime class's readExternal, so a subclass override reads its own
    // fields here.
    rc.readExternal(in);

    in.endClass();
    return rc;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();

    writeExternal(out);

    out.endClass();
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Worked example: a version 4 stream skips the JDBC selector, which keeps its constructor
    // default. It then reads the statistics selector, the statistics flag, the period, the event
    // selector and the launch flag, and stops at the break.
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) { throw new UnsupportedVersion(version); }

    // newer versions fall through to read the fields of older ones
    switch (version) {
    case 5:
      _jdbcJmsSelector = JMSConnectionSelector.readFrom(in);
    case 4:
      _statisticsJmsSelector = JMSConnectionSelector.readFrom(in);
      enableServerStatistics = in.readBoolean("enableServerStatistics", true);
      statisticsCollectionPeriod = in.readInt("statisticsCollectionPeriod", STATISTICS_COLLECTION_PERIOD);
    case 3:
      _eventMonitoringJmsSelector = JMSConnectionSelector.readFrom(in);
      // Only a version 3 stream can satisfy this, because case 3 is entered only for versions 3, 4
      // and 5.
      if (version < 4 && _eventMonitoringJmsSelector.getProvider() == 0) {
        // selectors with provider 0 from version 3 are replaced by a default one
        _eventMonitoringJmsSelector = new JMSConnectionSelector();
      }
    case 2:
      enableServerEventMonitoring = in.readBoolean("launchOnServerStart", true);
      break; // case 2
    // A version 1 stream has nothing to read in the switch. Its event-monitoring data is read
    // after it.
    case 1:
      // nop;
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // Versions 1 and 2 store event monitoring as a provider int followed by bare connection
    // settings. These come after the launch flag in version 2 and are wrapped into a fresh
    // selector.
    if (version < 3) {
      int provider = in.readInt("provider");
      JMSConnectionSettings con = (JMSConnectionSettings) ConnectionSettings.readFrom(in);
      _eventMonitoringJmsSelector = new JMSConnectionSelector();
      _eventMonitoringJmsSelector.setJMSConnectionSettings(con);
      _eventMonitoringJmsSelector.setProvider(provider);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    // The layout is always VERSION. The write order (JDBC, statistics, flag, period, event, launch
    // flag) must mirror the case 5 fall-through path in readExternal. The default values passed
    // here match those used when reading.
    out.writeByteVersion(VERSION);
    _jdbcJmsSelector.writeOn(out);
    _statisticsJmsSelector.writeOn(out);
    out.writeBoolean(enableServerStatistics, "enableServerStatistics", true);
    out.writeInt(statisticsCollectionPeriod, "statisticsCollectionPeriod", STATISTICS_COLLECTION_PERIOD);
    _eventMonitoringJmsSelector.writeOn(out);
    out.writeBoolean(enableServerEventMonitoring, "launchOnServerStart", true);
  }

  @Override
  public boolean isValidConfiguration() {
    // Only the event-monitoring selector's readiness counts; the statistics and JDBC selectors are
    // not checked.
    return _eventMonitoringJmsSelector.isReady();
  }

  @Override
  public String toXML() {
    // The serialization context uses "0" for both version strings and "reporting" as the root
    // element name.
    SerializationOutput out = null;
    String productVersion = "0";
    String spVersion = "0";
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    SerializationOutputContext soc = new SerializationOutputContext(productVersion, spVersion,
        new XMLSerializationOutputCreator(), "reporting");
    try {
      out = new XMLSerializationOutput(os, soc);
      writeOn(out);
      out.flush();
      // The closing reporting element is appended to the flushed text before the XML prolog is
      // stripped.
      String xml = os.toString() + XMLUtil.closeElement("reporting");
      return XMLUtil.stripXMLProlog(xml);
    } catch (IOException e) {
      ParasoftLogger.getLogger().error("Failed to serialize " + Util.debug(this), e);
      // On a serialization failure the error is logged and an empty reporting element is returned
      // instead of throwing.
      return XMLUtil.createElement("reporting", null);
    }
  }

  // ==========================================================
  public ClassLoader getEventMonitoringProviderClassLoader() {
    // A built-in provider is loaded by this class's own loader. Otherwise the loader comes from
    // the system-properties preference provider. The two methods below apply the same rule.
    if (_eventMonitoringJmsSelector.isUsingBuiltin()) { return this.getClass().getClassLoader(); }
    return AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
  }

  public ClassLoader getStatisticsProviderClassLoader() {
    if (_statisticsJmsSelector.isUsingBuiltin()) { return this.getClass().getClassLoader(); }
    return AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
  }

  public ClassLoader getJdbcClassLoader() {
    if (_jdbcJmsSelector.isUsingBuiltin()) { return this.getClass().getClassLoader(); }
    return AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
  }
}
