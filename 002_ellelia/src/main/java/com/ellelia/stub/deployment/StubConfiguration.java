/*
 * Models one deployed stub: its base-folder location, URL path, asset references, an optional stub
 * value, and nested JMS, MQ, custom transport, performance and data group settings. Outside the
 * class, instances come from the two factory methods, since the constructor is private; the
 * constructor seeds the path from the asset name and gives each nested configuration a fresh
 * default object. toXML writes the stub's attributes, with the inherited ones appended by the
 * superclass, then appends each nested configuration's XML in a fixed order. getRouterKeys gathers
 * the destinations and URL path used to route requests to this stub.
 */
package com.ellelia.stub.deployment;

import com.ellelia.util.StringUtil;

import java.util.List;
import java.util.Vector;

/**
 * Holds all data elements of a configured stub.
 */
public class StubConfiguration extends Deployable
{
  private static final int VERSION = 1;

  private static final String NL_STUB_BEGIN = "<stub ";
  private static final String NL_STUB_END = "</stub>";

  private String _location;
  private String _path;
  private JMSConfiguration _jmsConfiguration;
  private MQConfiguration _mqConfiguration;
  private CustomTransportConfiguration _customConfiguration;
  private StubPerformanceConfiguration _performanceConfiguration;
  private StubDataGroupsConfiguration _dataGroupConfiguration;

  private String _asset;
  private String _assetResource;
  private String _stub = ""; 
  

  /**
   * Create a disabled stub configuration.
   * 
   * @param assetName the name of the asset to include in the configuration.
   * @return the disabled stub configuration.
   */
  public static StubConfiguration createDisabledStubConfiguration( String assetName )
  {
    // Only the asset name is set; id, location and enabled state stay as the constructor and base
    // class leave them, and the path keeps its "/" + assetName default.
    return new StubConfiguration( assetName );
  }


  /**
   * Create a stub configuration.
   * 
   * @param id the ID to assign the stub configuration.
   * @param assetName the name of the asset to include in the configuration.
   * @param path the URL path to specify as the stub deployment path.
   * @param location the location to specify as the base folder.
   * @param enabled true if the stub configuration should be enabled.
   * @return the stub configuration.
   */
  public static StubConfiguration createStubConfiguration( String id, String assetName, String path, String location, boolean enabled )
  {
    StubConfiguration sc = new StubConfiguration( assetName );
    sc.setId( id );
    // Paths with content get a leading slash, so "orders" becomes "/orders"; a null or empty path
    // is passed through unchanged and replaces the constructor's default path, which also keeps it
    // out of getRouterKeys.
    if( StringUtil.hasContent( path ) && !path.startsWith( "/" ) ) {
      path = "/" + path;
    }
    sc.setPath( path );
    sc.setLocation( location );
    sc.setEnabled( enabled );
    return sc;
  }


  private StubConfiguration( String assetName )
  {
    super( assetName );

    // Default URL path: asset "Orders" gives "/Orders"; createStubConfiguration overwrites it with
    // its own path argument.
    _path = "/" + assetName;

    _jmsConfiguration = new JMSConfiguration();
    _mqConfiguration = new MQConfiguration();
    _customConfiguration = new CustomTransportConfiguration();
    _performanceConfiguration = new StubPerformanceConfiguration();
    _dataGroupConfiguration = new StubDataGroupsConfiguration();
  }


  public String getLocation()
  {
    return _location;
  }


  public void setLocation( String location )
  {
    _location = location;
  }


  public String getAsset()
  {
    return _asset;
  }


  public void setAsset( String asset )
  {
    _asset = asset;
  }


  public String getAssetResource()
  {
    return _assetResource;
  }


  public void setAssetResource( String assetResource )
  {
    _assetResource = assetResource;
  }


  public String getStub()
  {
    // Returns the stored value trimmed, so "  abc " reads back as "abc"; the field itself keeps
    // the untrimmed text.
    return StringUtil.getNotNullString( _stub ).trim();
  }


  public void setStub( String stub )
  {
    // Null is stored as the empty string, which toXML treats as having no stub attribute.
    _stub = stub != null ? stub : "";
  }


  public JMSConfiguration getJMSConfiguration()
  {
    return _jmsConfiguration;
  }


  public void setJMSConfiguration( JMSConfiguration jmsConfiguration )
  {
    // A null argument is ignored and the current object is kept, so the nested objects that toXML
    // and getRouterKeys read stay non-null through this setter; the MQ, custom and performance
    // setters follow the same rule.
    if( jmsConfiguration != null ) {
      _jmsConfiguration = jmsConfiguration;
    }
  }


  public MQConfiguration getMQConfiguration()
  {
    return _mqConfiguration;
  }


  public void setMQConfiguration( MQConfiguration mqConfiguration )
  {
    if( mqConfiguration != null ) {
      _mqConfiguration = mqConfiguration;
    }
  }


  public CustomTransportConfiguration getCustomConfiguration()
  {
    return _customConfiguration;
  }


  public void setCustomConfiguration( CustomTransportConfiguration customConfiguration )
  {
    if( customConfiguration != null ) {
      _customConfiguration = customConfiguration;
    }
  }


  public StubPerformanceConfiguration getPerformanceConfiguration()
  {
    return _performanceConfiguration;
  }


  public void setPerformanceConfiguration( StubPerformanceConfiguration performanceConfiguration )
  {
    if( performanceConfiguration != null ) {
      _performanceConfiguration = performanceConfiguration;
    }
  }

  
  public StubDataGroupsConfiguration  getDataGroupConfiguration()
  { return _dataGroupConfiguration;  }
  
  /**
   * Unlike the other nested setters, this one stores its argument without a null check.
   */
  public void setDataGroupConfiguration( StubDataGroupsConfiguration  dataGroupConfiguration)
  { _dataGroupConfiguration = dataGroupConfiguration;  }
  
  
  
  public String toXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( NL_STUB_BEGIN );
    // Attribute order is version, then whatever the superclass appends into the same builder, then
    // location, path, asset and assetResource.
    sb.append( getAttribute( "version", Integer.toString( VERSION ) ) );
    sb.append( " " );
    super.toXML( sb );
    sb.append( getAttribute( "location", _location ) );
    sb.append( " " );
    sb.append( getAttribute( "path", _path ) );
    sb.append( " " );
    sb.append( getAttribute( "asset", _asset ) );
    sb.append( " " );
    sb.append( getAttribute( "assetResource", _assetResource ) );
    // The stub attribute is written only when the untrimmed value has content, so an empty stub
    // adds nothing to the element.
    if( StringUtil.hasContent( _stub ) ) {
      sb.append( " " );
      sb.append( getAttribute( "stub", _stub ) );
    }
    sb.append( ">" );
    sb.append( _jmsConfiguration.toXML() );
    sb.append( _mqConfiguration.toXML() );
    sb.append( _customConfiguration.toXML() );
    sb.append( _performanceConfiguration.toXML() );
    sb.append( _dataGroupConfiguration.toXML() );
    
    sb.append( NL_STUB_END );
    return sb.toString();
  }


  public String getPath()
  {
    return _path;
  }


  public void setPath( String path )
  {
    _path = path;
  }


  /**
   * Returns the router keys (transport destinations and URL path) associated with this stub.
   * @return a non-<code>null</code> list of router keys.
   */
  public List<String> getRouterKeys()
  {
    Vector<String> keys = new Vector<String>();
    // Keys come out in the order JMS, MQ, custom, URL path; the JMS key is added as returned,
    // while MQ and custom keys are added only when they have content.
    if( _jmsConfiguration != null && _jmsConfiguration.isValidConfiguration() ){
      String jmsDest = _jmsConfiguration.getRouterKey();
      keys.add( jmsDest );
    }
    if( _mqConfiguration != null && _mqConfiguration.isValidConfiguration()){
      String mqDest = _mqConfiguration.getRouterKey();
      if( StringUtil.hasContent( mqDest ) ){
        keys.add( mqDest );
      }
    }
    if(_customConfiguration != null && _customConfiguration.isValidConfiguration()){
      String customDest = _customConfiguration.getRouterKey();
      if( StringUtil.hasContent( customDest ) ){
        keys.add( customDest );
      }
    }
    String urlPath = getPath();
    // The URL path counts as a key only if it starts with "/", so a path of "" or "orders" is left
    // out.
    if( StringUtil.hasContent( urlPath ) && urlPath.startsWith( "/" ) ){
      keys.add( urlPath );
    }
    return keys;
  }

}
