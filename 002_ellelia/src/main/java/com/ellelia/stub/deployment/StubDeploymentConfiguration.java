/*
 * Keeps the whole stub deployment: global JMS, MQ, custom transport, reporting, proxy, connection
 * and JDBC proxy settings plus a map of stub configurations keyed by id. Adding a stub passes its
 * name through UniqueNameProvider and its id through getUniqueId before storing it, with ids also
 * checked against proxy ids. Lookups, enable checks and the iterators work on that map under the
 * instance lock, and the iterators hand out copies so callers can walk them without holding it.
 * toXML writes everything inside a single stubs element.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.connection.ConnectionConfigurations;
import com.ellelia.stub.jdbc.JdbcProxyConfiguration;
import com.ellelia.stub.jdbc.JdbcProxyConfigurations;
import com.ellelia.stub.proxy.ProxyConfiguration;
import com.ellelia.stub.proxy.ProxyConfigurations;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the stub deployment configuration.
 */
public class StubDeploymentConfiguration
{
  private static final String NL_BEGIN_STUB = "<stubs>";
  private static final String NL_END_STUB = "</stubs>";
  
  /**
   * Separator passed to UniqueNameProvider when deduplicating stub and proxy names.
   */
  private static final String NL_NAME_DEDUP_SEPARATOR = "-";

  private JMSConfiguration globalJMSConfiguration;
  private MQConfiguration globalMQConfiguration;
  private CustomTransportConfiguration globalCustomConfiguration;
  private ReportingConfiguration globalReportingConfiguration;
  private ProxyConfigurations globalProxyConfigurations;
  private ConnectionConfigurations globalConnectionConfigurations;
  /**
   * A TreeMap, so iteration and toXML run in the string order of ids: "10" comes before "2".
   */
  private Map<String, StubConfiguration> stubConfigurations = new TreeMap<String, StubConfiguration>();
  private JdbcProxyConfigurations jdbcProxyConfigurations;

  public StubDeploymentConfiguration()
  {
    globalJMSConfiguration = new JMSConfiguration();
    globalMQConfiguration = new MQConfiguration();
    globalCustomConfiguration = new CustomTransportConfiguration();
    globalReportingConfiguration = new ReportingConfiguration();
    globalProxyConfigurations = new ProxyConfigurations();
    globalConnectionConfigurations = new ConnectionConfigurations();
    jdbcProxyConfigurations = new JdbcProxyConfigurations();
    
  }


  public JMSConfiguration getGlobalJMSConfiguration()
  {
    return globalJMSConfiguration;
  }


  public void setGlobalJMSConfiguration( JMSConfiguration globalJMSConfiguration )
  {
    // Each global setter ignores null and keeps the current object, so fields set in the
    // constructor stay non-null through these setters.
    if( globalJMSConfiguration != null ) {
      this.globalJMSConfiguration = globalJMSConfiguration;
    }
  }


  public MQConfiguration getGlobalMQConfiguration()
  {
    return globalMQConfiguration;
  }


  public void setGlobalMQConfiguration( MQConfiguration globalMQConfiguration )
  {
    if( globalMQConfiguration != null ) {
      this.globalMQConfiguration = globalMQConfiguration;
    }
  }

  public CustomTransportConfiguration getGlobalCustomConfiguration()
  {
    return globalCustomConfiguration;
  }


  public void setGlobalCustomConfiguration( CustomTransportConfiguration globalCustomConfiguration )
  {
    if( globalCustomConfiguration != null ) {
      this.globalCustomConfiguration = globalCustomConfiguration;
    }
  }

  public ReportingConfiguration getGlobalReportingConfiguration()
  {
    return globalReportingConfiguration;
  }


  public void setGlobalReportingConfiguration( ReportingConfiguration golbalReportingConfiguration )
  {
    if( golbalReportingConfiguration != null ) {
      this.globalReportingConfiguration = golbalReportingConfiguration;
    }
  }
  
  
  public ProxyConfiguration getProxyConfiguration( String id )
  {
    // Null or empty ids give null without consulting the proxy configurations.
    if( !StringUtil.hasContent( id ) ) {
      return null;
    }
    return globalProxyConfigurations.getConfiguration( id );
  }
  
  
  public ProxyConfigurations getGlobalProxyConfigurations()
  {
    return globalProxyConfigurations;
  }
  
  
  public void setGlobalProxyConfigurations( ProxyConfigurations proxyConfigs )
  {
    if( proxyConfigs != null ) {
      globalProxyConfigurations = proxyConfigs;
    }
  }
  public ConnectionConfigurations getGlobalConnectionConfigurations()
  { return globalConnectionConfigurations; }
  
  
  public void setGlobalConnectionConfigurations( ConnectionConfigurations connectionConfigurations)
  {
    if( connectionConfigurations != null) {
      globalConnectionConfigurations = connectionConfigurations;
    }
  }
  
  public void setJdbcProxyConfigurations(  JdbcProxyConfigurations jdbcProxyConfigurations )
  {
    if( jdbcProxyConfigurations != null ) {
      this.jdbcProxyConfigurations = jdbcProxyConfigurations;
    }
  }
  
  public JdbcProxyConfigurations getJdbcProxyConfigurations()
  { return jdbcProxyConfigurations; }
  
  public void addJdbcProxyConfiguration( String groupId)
  { jdbcProxyConfigurations.addJdbcProxyConfiguration( groupId ); }
  
  public void addJdbcProxyConfiguration( JdbcProxyConfiguration jdbcConfig )
  { jdbcProxyConfigurations.addJdbcProxyConfiguration( jdbcConfig ); }
  
  
  public synchronized void addStubConfiguration( StubConfiguration config )
  {
    // Configurations that are null or have no name are silently ignored.
    if( ( config != null ) && ( config.getName() != null ) ) {
      // Existing names are collected before this config is stored and passed with the "-"
      // separator to UniqueNameProvider; the id is then made unique and used as the map key, and
      // the config object itself is changed in place.
      String name = UniqueNameProvider.getUniqueName( config.getName(), getExistingStubNames(), NL_NAME_DEDUP_SEPARATOR, false );
      config.setName( name );
      String stubId = getUniqueId( config.getId() );
      config.setId( stubId );
      stubConfigurations.put( stubId, config );
    }
  }


  private Collection<String> getExistingStubNames()
  {
    Vector<String> ret = new Vector<String>();
    Iterator<StubConfiguration> it = getStubConfigurations();
    while( it.hasNext() ) {
      ret.add( it.next().getName() );
    }
    return ret;
  }


  public synchronized String getUniqueId( String desiredId )
  {
    // The desired id is kept only when it has content and no stub or proxy uses it, since both are
    // checked as one id space here.
    if( StringUtil.hasContent( desiredId ) && 
        !stubConfigurations.containsKey( desiredId ) &&
        !globalProxyConfigurations.containsId(  desiredId )) {
      return desiredId;
    }
    // Otherwise counts up from 1 and takes the first free number: with stubs "1" and "2" and proxy
    // "3" taken, the result is "4".
    int id = 1;
    String idStr;
    do {
      idStr = Integer.toString( id++ );

    } while( stubConfigurations.containsKey( idStr ) || globalProxyConfigurations.containsId( idStr ));
    return idStr;
  }


  public synchronized StubConfiguration getStubConfiguration( String id )
  {
    if( id == null ) {
      return null;
    }
    return stubConfigurations.get( id );
  }


  public synchronized StubConfiguration getStubConfiguration( Branch branch )
  {
    StubConfiguration ret = null;
    // With no base location for the branch there is nothing to match, so null is returned.
    BaseLocation baseLocation = BranchUtil.getBaseLocation( branch );
    if( baseLocation == null ) {
      return ret;
    }
    // The branch's absolute path is turned into the manager's relative form, then compared with
    // each stub's location; the first match in id order wins.
    String relativePath = getRelativeStubLocation( baseLocation.getAbsolutePath() );
    Iterator<StubConfiguration> it = stubConfigurations.values().iterator();
    while( it.hasNext() ) {
      StubConfiguration stubConfig = it.next();
      if( stubConfig.getLocation().equals( relativePath ) ) {
        return stubConfig;
      }
    }
    return ret;
  }


  /**
   * If there is a StubDeploymentManager, convert the absolute path to a relative one;
   * otherwise, do nothing.
   *
   * @param absolutePath the absolute path.
   * @return a change of the absolute path to a relative one; or the original absolute path, if
   *         no StubDeploymentManager is available.
   */
  public static String getRelativeStubLocation( String absolutePath )
  {
    String location = absolutePath;
    StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
    if( manager != null ) {
      location = manager.getFileLocation( absolutePath );
    }
    return location;
  }


  public synchronized Iterator<StubConfiguration> getStubConfigurations()
  {
    Collection<StubConfiguration> values = stubConfigurations.values();
    // Copies the values into a new list so the returned iterator is unaffected by later adds or
    // removes and can be used outside the lock.
    List<StubConfiguration> configurations = new Vector<StubConfiguration>( values.size() );
    for( StubConfiguration stub : values ) {
      configurations.add( stub );
    }
    return configurations.iterator();
  }


  public synchronized Iterator<StubConfiguration> getEnabledStubConfigurations()
  {
    // Builds a fresh list holding just the enabled stubs, in id order.
    List<StubConfiguration> enabledConfigs = new Vector<StubConfiguration>();
    Iterator<StubConfiguration> it = stubConfigurations.values().iterator();
    while( it.hasNext() ) {
      StubConfiguration config = it.next();
      if( config.isEnabled() ) {
        enabledConfigs.add( config );
      }
    }
    return enabledConfigs.iterator();
  }


  public synchronized boolean hasStubConfiguration( String id )
  {
    return stubConfigurations.containsKey( id );
  }


  public boolean hasStubWithPath( String path )
  {
    boolean ret = false;
    // Not synchronized itself; it scans the snapshot from getStubConfigurations and stops at the
    // first stub whose path is equal.
    Iterator<StubConfiguration> it = getStubConfigurations();
    while( it.hasNext() ) {
      StubConfiguration config = it.next();
      if( StringUtil.equals( config.getPath(), path ) ) {
        ret = true;
        break;
      }
    }
    return ret;
  }


  public boolean hasStubWithName( String name )
  {
    boolean ret = false;
    Iterator<StubConfiguration> it = getStubConfigurations();
    while( it.hasNext() ) {
      StubConfiguration config = it.next();
      if( StringUtil.equals( config.getName(), name ) ) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  public synchronized void removeStubConfiguration( StubConfiguration sc )
  {
    if( sc != null ) {
      String stubId = sc.getId();
      if( stubId != null ) {
        // Removal is by id, so a stored configuration with the same id is removed even if it is a
        // different object than sc.
        stubConfigurations.remove( sc.getId() );
      }
    }
  }


  public synchronized String toXML()
  {
    StringBuilder sb = new StringBuilder();
    // Output order: stubs root, global JMS, MQ and custom transport, each stub in id order, then
    // reporting, proxies, connections and JDBC proxies.
    sb.append( NL_BEGIN_STUB );
    if( globalJMSConfiguration != null ) {
      sb.append( globalJMSConfiguration.toXML() );
    }
    if( globalMQConfiguration != null ) {
      sb.append( globalMQConfiguration.toXML() );
    }
    if( globalCustomConfiguration != null ) {
      sb.append( globalCustomConfiguration.toXML() );
    }
    for( StubConfiguration config : stubConfigurations.values() ) {
      sb.append( config.toXML() );
    }

    if( globalReportingConfiguration != null ) {
      sb.append( globalReportingConfiguration.toXML() );
    }

    if( globalProxyConfigurations != null ) {
      sb.append( globalProxyConfigurations.toXML() );
    }
    
    if( globalConnectionConfigurations != null ) {
      sb.append( globalConnectionConfigurations.toXML() );
    }
    

    if( jdbcProxyConfigurations!= null ) {
      sb.append( jdbcProxyConfigurations.toXML() );
    }
    
    sb.append( NL_END_STUB );
    return sb.toString();
  }


  public synchronized boolean hasStubs()
  {
    return !stubConfigurations.isEmpty();
  }


  public synchronized boolean hasEnabledStubs()
  {
    boolean ret = false;
    Iterator<StubConfiguration> it = stubConfigurations.values().iterator();
    // Stops at the first enabled stub; an empty map gives false.
    while( !ret && it.hasNext() ) {
      ret = it.next().isEnabled();
    }
    return ret;
  }


  public synchronized boolean stubNameAlreadyUsed( String id, String name )
  {
    Iterator iterator = stubConfigurations.values().iterator();
    while( iterator.hasNext() ) {
      StubConfiguration config = (StubConfiguration)iterator.next();
      // The stub with the given id is skipped, so a stub keeping its own name is not a clash; id
      // and name must be non-null since equals is called on them.
      if( !id.equals( config.getId() ) ) {
        if( name.equals( config.getName() ) ) {
          return true;
        }
      }
    }
    return false;
  }


  public synchronized boolean proxyNameAlreadyUsed(ProxyConfiguration configuration )
  {
    // An empty name is not treated as a clash: the configuration is given a unique default name
    // checked against existing proxy names, and false is returned, so this check also changes its
    // argument.
    if( !StringUtil.hasContent( configuration.getName() ) ) {
      List<String> existingNames = new LinkedList<String>();
      for( ProxyConfiguration existingConfig : globalProxyConfigurations.getConfigurations() ) {
        existingNames.add( existingConfig.getName() );
      }
      configuration.setName( UniqueNameProvider.getUniqueName( ProxyConfiguration.getDefaultName(), existingNames, NL_NAME_DEDUP_SEPARATOR ) );
      return false;
    }
    
    for( ProxyConfiguration existingConfig : globalProxyConfigurations.getConfigurations() ) {
      // A configuration without an id is compared against every existing proxy; one with an id
      // skips the entry with that same id.
      if (!configuration.hasId() || !configuration.getId().equals( existingConfig.getId() ) ) {
        if( configuration.getName().equals( existingConfig.getName() ) ) {
          return true;
        }
      }
    }
    return false;
  }



}
