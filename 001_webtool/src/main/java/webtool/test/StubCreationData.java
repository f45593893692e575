/*
 * Holds the raw settings for building a stub and copies a messaging client's transport settings
 * into a JMS configuration and an MQ configuration that the object owns. configureJms and
 * configureMq each read the client's TransportProperties and do nothing unless their own transport
 * is selected. Each logs and returns when a required properties object is null. Most text values
 * go through the private resolve helper, which expands variables against the client, before they
 * are stored. Subclasses decide readiness through isReady and may override the request-parameter
 * hooks, which by default report none.
 */
package webtool.test;

import com.ellelia.net.mq.JmsAreaData;
import com.ellelia.net.mq.McdAreaData;
import com.ellelia.net.mq.PscAreaData;
import com.ellelia.net.mq.RFH2Headers;
import com.ellelia.net.mq.UsrAreaData;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.stub.deployment.MQConfiguration;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.environment.StaticVariableResolverUtil;
import webtool.messaging.JMSConnectionProperties;
import webtool.messaging.JNDIProperties;
import webtool.messaging.MQConnectionProperties;
import webtool.messaging.MQProperties;
import webtool.messaging.MessagingClient;
import webtool.messaging.TransportProperties;
import webtool.messaging.mq.ApplyableJmsFolderConfiguration;
import webtool.messaging.mq.ApplyableMQRFH2FieldsConfiguration;
import webtool.messaging.mq.ApplyableMcdFolderConfiguration;
import webtool.messaging.mq.ApplyablePscFolderConfiguration;
import webtool.messaging.mq.ApplyableUsrFolderConfiguration;

/**
 * Contains all the raw information needed to create a stub.
 */
public abstract class StubCreationData
{
  /**
   * Set only by the constructor; there is no setter, so the name is fixed for the object's
   * lifetime.
   */
  private String _name;

  /**
   * Null until setRequestXPathParams is called; the setter stores the caller's collection
   * reference, not a copy.
   */
  protected Collection<String> requestParams;

  /**
   * Null until setRequestUrlParams is called, and then holds the caller's own collection
   * reference.
   */
  protected Collection<String> requestUrlParams;

  /**
   * Returns the live object, so callers see whatever configureJms has written into it.
   */
  public JMSConfiguration getJMSConfig()
  {
    return jmsConfig;
  }

  /**
   * Created eagerly so getJMSConfig never returns null, even when configureJms finds no JMS
   * transport.
   */
  protected JMSConfiguration jmsConfig = new JMSConfiguration();

  public MQConfiguration getMQConfig()
  {
    return mqConfig;
  }

  /**
   * Created eagerly like jmsConfig, so getMQConfig is non-null before or without configureMq.
   */
  protected MQConfiguration mqConfig = new MQConfiguration();

  protected StubCreationData( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public Collection<String> getXPathRequestParams()
  {
    return requestParams;
  }

  public void setRequestXPathParams( Collection<String> params )
  {
    requestParams = params;
  }

  public Collection<String> getRequestUrlParams()
  {
    return requestUrlParams;
  }

  public void setRequestUrlParams( Collection<String> params )
  {
    requestUrlParams = params;
  }

  /**
   * Acts only for JMS or SonicMQ transports and overwrites fields of jmsConfig in place. Fields
   * that belong only to the other messaging model are not cleared, so a point-to-point call
   * followed by a publish-and-subscribe call leaves both sets populated.
   */
  public void configureJms( MessagingClient tool )
  {
    TransportProperties transProps = tool.getTransportProperties();
    if ( transProps != null && (transProps.isJMSTransport() || transProps.isSonicMQTransport()) ) {
      JNDIProperties jndiProps = transProps.getJNDIProperties();
      if ( jndiProps == null ) {
        Logger.getLogger().error( "Null JNDIProperties found in Client " + tool );
        return;
      }
      JMSConnectionProperties conProps = jndiProps.getSelectedJMSConnectionProperties();
      if ( conProps == null ) {
        Logger.getLogger().error( "Null JMSConnectionProperties found in Client " + tool );
        return;
      }
      
      // In point-to-point mode the client's destination and reply-to become queue names. Otherwise
      // the same two values become the subscribe topic and the publish topic, and the factory goes
      // to the topic rather than the queue factory.
      if ( jndiProps.getUseP2P() ) {
        jmsConfig.setDestination( resolve( jndiProps.getJMSDestination().getDisplayValue(), tool ) );
        jmsConfig.setReplyTo( resolve( jndiProps.getJMSReplyTo().getDisplayValue(), tool ) );
        jmsConfig.setQueueConnectionFactory( resolve( conProps.getJMSFactory().getDisplayValue(), tool ) );
        jmsConfig.setType( "Point-to-Point" );
      } else {
        jmsConfig.setSubscribeTopic( resolve( jndiProps.getJMSDestination().getDisplayValue(), tool ) );
        jmsConfig.setPublishTopic( resolve( jndiProps.getJMSReplyTo().getDisplayValue(), tool ) );
        jmsConfig.setTopicConnectionFactory( resolve( conProps.getJMSFactory().getDisplayValue(), tool ) );
        jmsConfig.setType( "Publish-and-Subscribe" );
      }

      // These connection values are set in both modes. Username and password are also passed
      // through resolve.
      jmsConfig.setInitialContext( resolve( conProps.getJNDIFactory().getDisplayValue(), tool ) );
      jmsConfig.setProviderURL( resolve( conProps.getProviderURL().getDisplayValue(), tool ) );
      jmsConfig.setUsername( resolve( conProps.getAuthentication().getUsernameStr(), tool ) );
      jmsConfig.setPassword( resolve( conProps.getAuthentication().getPasswordStr(), tool ) );
      // If we've gotten this far, then we have a valid configuration
      jmsConfig.isValidConfiguration( true );

      // Add JMS Message Properties
      Map<String,Object> jmsProperties = new HashMap<String,Object>();
      // Property names are kept as given and only values are resolved. A name repeated in the list
      // keeps its last value, because HashMap.put replaces. A null list still installs an empty
      // map, which replaces any earlier properties.
      List<NameValuePair> msgProperties = jndiProps.getMsgProperties();
      if ( msgProperties != null ) {
        for ( NameValuePair msgProperty : msgProperties ) {
          final String name = msgProperty.getName();
          final String value = resolve( msgProperty.getDisplayValue(), tool );
          jmsProperties.put( name, value );
        }
      }
      jmsConfig.setJMSProperties( jmsProperties );
      // The worker count is copied without resolution.
      jmsConfig.setWorkerCount( jndiProps.getWorkerCount() );
    }
  }

  /**
   * Acts only for the MQ transport. It first builds RFH2 headers from the base fields and four
   * optional folders, then copies connection settings into mqConfig.
   */
  public void configureMq( MessagingClient tool )
  {
    TransportProperties transProps = tool.getTransportProperties();
    if ( transProps != null && transProps.isMQTransport() ) {
      MQProperties mqProps = transProps.getMQProperties();
      if ( mqProps == null ) {
        Logger.getLogger().error( "Null MQProperties found in Client " + tool );
        return;
      }
      // Starts from a default header object. It is later compared with a fresh default instance to
      // decide whether anything was set.
      RFH2Headers rfh2Headers = new RFH2Headers();
      ApplyableMQRFH2FieldsConfiguration rfh2 = mqProps.getMQRFH2FieldsConfiguration();
        // The numeric fields are parsed in order inside one try, so the first bad value skips the
        // rest. For example, a non-numeric encoding keeps the version already set but leaves the
        // CCSID, format, flags and name-value CCSID at their defaults. The exception is only
        // logged.
        try {
          // The content check is made on the raw display value, but the resolved text is what gets
          // parsed. If that text is not a decimal integer, parseInt throws.
          if ( StringUtil.hasContent( rfh2.getVersion().getDisplayValue() ) ){
            rfh2Headers.setVersion( Integer.parseInt( resolve( rfh2.getVersion().getDisplayValue(), tool ) ) ); }
          if ( StringUtil.hasContent( rfh2.getEncoding().getDisplayValue() ) ){
            rfh2Headers.setEncoding( Integer.parseInt( resolve( rfh2.getEncoding().getDisplayValue(), tool ) ) ); }
          if ( StringUtil.hasContent( rfh2.getCodedCharSetId().getDisplayValue() ) ){
            rfh2Headers.setCodedCharSetId( Integer.parseInt( resolve( rfh2.getCodedCharSetId().getDisplayValue(), tool ) ) ); }
          if ( StringUtil.hasContent( rfh2.getFormat().getDisplayValue() ) ){
            rfh2Headers.setFormat( resolve( rfh2.getFormat().getDisplayValue(), tool ) ); }
          if ( StringUtil.hasContent( rfh2.getFlags().getDisplayValue() ) ){
            rfh2Headers.setFlags( Integer.parseInt( resolve( rfh2.getFlags().getDisplayValue(), tool ) ) ); }
          if ( StringUtil.hasContent( rfh2.getNameValueCodedCharSetId().getDisplayValue() ) ){
            rfh2Headers.setNameValueCodedCharSetId( Integer.parseInt( resolve( rfh2.getNameValueCodedCharSetId().getDisplayValue(), tool ) ) ); }
        } catch ( NumberFormatException e ) {
          Logger.getLogger().error( e );
        }
        
        /******** MCD Area ********/
        ApplyableMcdFolderConfiguration mcd = mqProps.getMcdFolderConfiguration();
        // Each folder area is attached only when enabled. A disabled folder leaves that area of
        // the headers at its default.
        if ( mcd.getIsEnabled() ) {
          McdAreaData mcdArea = new McdAreaData();
          mcdArea.setMessageDomain( resolve( mcd.getMsd().getDisplayValue(), tool ) );
          mcdArea.setMessageSet( resolve( mcd.getSet().getDisplayValue(), tool ) );
          mcdArea.setMessageType( resolve( mcd.getType().getDisplayValue(), tool ) );
          mcdArea.setOutputFormat( resolve( mcd.getFmt().getDisplayValue(), tool ) );
          rfh2Headers.setMcdArea( mcdArea );
        }

        /******** PSC Area ********/
        ApplyablePscFolderConfiguration psc = mqProps.getPscFolderConfiguration();
        if ( psc.getIsEnabled() ) {
          PscAreaData pscArea = new PscAreaData();
          // The command and the boolean and join-mode options are copied as they are; only the
          // text fields are resolved.
          pscArea.setCommand( psc.getCommand() );
          final List<String> topics = psc.getTopics();
          // Each topic is resolved and added in list order.
          for ( String topic : topics ) {
            pscArea.addTopic( resolve( topic, tool ) );
          }
          pscArea.setSubIdentity( resolve( psc.getSubIdentity().getDisplayValue(), tool ) );
          pscArea.setSubscriptionQueue( resolve( psc.getQName().getDisplayValue(), tool ) );
          pscArea.setSubscriptionQueueManager( resolve( psc.getQMgrName().getDisplayValue(), tool ) );
          pscArea.setSubPoint( resolve( psc.getSubPoint().getDisplayValue(), tool ) );
          pscArea.setFilter( resolve( psc.getFilter().getDisplayValue(), tool ) );
          pscArea.setSubName( resolve( psc.getSubName().getDisplayValue(), tool ) );
          pscArea.setSubUserData( resolve( psc.getSubUserData().getDisplayValue(), tool ) );
          pscArea.setAddName( psc.getAddName() );
          pscArea.setFullResponse( psc.getFullResponse() );
          pscArea.setLocal( psc.getLocal() );
          pscArea.setNoAlteration( psc.getNoAlteration() );
          pscArea.setVariableUserId( psc.getVariableUserId() );
          pscArea.setCorrelAsId( psc.getCorrelAsId() );
          pscArea.setInformIfRetained( psc.getInformIfRetained() );
          pscArea.setNewPubsOnly( psc.getNewPubsOnly() );
          pscArea.setPubOnReqOnly( psc.getPubOnReqOnly() );
          pscArea.setJoinMode( psc.getJoinMode() );
          rfh2Headers.setPscArea( pscArea );
        }

        /******** USR Area ********/
        ApplyableUsrFolderConfiguration usr = mqProps.getUsrFolderConfiguration();
        if ( usr.getIsEnabled() ) {
          UsrAreaData usrArea = new UsrAreaData();
          final List<NameValuePair> props = usr.getUsrProperties(); 
          for ( NameValuePair prop : props ) {
            // Property names are kept and each value is resolved before it is added.
            usrArea.addProperty( prop.getName(), resolve( prop.getDisplayValue(), tool ) );
          }
          rfh2Headers.setUsrArea( usrArea );
        }

        /******** JMS Area ********/
        ApplyableJmsFolderConfiguration jms = mqProps.getJmsFolderConfiguration();
        if ( jms.getIsEnabled() ) {
          JmsAreaData jmsArea = new JmsAreaData();
          jmsArea.setDestination( resolve( jms.getDestination().getDisplayValue(), tool ) );
          jmsArea.setReplyTo( resolve( jms.getReplyTo().getDisplayValue(), tool ) );
          // As with the base fields, the first unparsable number skips the later setters in this
          // block. A bad expiration, for example, leaves correlation id, priority and delivery
          // mode unset. The area is still attached below.
          try {
            if ( StringUtil.hasContent( jms.getTimestamp().getDisplayValue() ) ){
              jmsArea.setTimestamp( Long.parseLong( resolve( jms.getTimestamp().getDisplayValue(), tool ) ) ); }
            if ( StringUtil.hasContent( jms.getExpiration().getDisplayValue() ) ){
              jmsArea.setExpiration( Long.parseLong( resolve( jms.getExpiration().getDisplayValue(), tool ) ) ); }
            jmsArea.setCorrelationId( resolve( jms.getCorrelationId().getDisplayValue(), tool ) );
            if ( StringUtil.hasContent( jms.getPriority().getDisplayValue() ) ){
              jmsArea.setPriority( Integer.parseInt( resolve( jms.getPriority().getDisplayValue(), tool ) ) ); }
            if ( StringUtil.hasContent( jms.getDeliveryMode().getDisplayValue() ) ){
              jmsArea.setDeliveryMode( Integer.parseInt( resolve( jms.getDeliveryMode().getDisplayValue(), tool ) ) ); }
          } catch ( NumberFormatException e ) {
            Logger.getLogger().error( e );
          }
          rfh2Headers.setJmsArea( jmsArea );
        }
        
        // Only set RFH2 headers if there is some difference from the default values 
        RFH2Headers empty = new RFH2Headers();
        // If the headers still equal the defaults, mqConfig keeps whatever RFH2 headers it already
        // had rather than clearing them.
        if ( !empty.equals( rfh2Headers ) ) {
          mqConfig.setRfh2Headers( rfh2Headers );
        }
    
      // Unlike the header and JMS values, connection values are stored as displayed, without
      // variable resolution.
      MQConnectionProperties mqConnectionProps = mqProps.getMQConnectionProperties();
      mqConfig.setHost( mqConnectionProps.getHost().getDisplayValue() );
      try {
        // A non-numeric port is logged and keeps mqConfig's current port.
        mqConfig.setPort( Integer.parseInt( mqConnectionProps.getPort().getDisplayValue() ) );
      } catch ( NumberFormatException e ) {
        Logger.getLogger().error( e );
      }
      mqConfig.setQueueManager( mqConnectionProps.getQueueManager().getDisplayValue() );
      mqConfig.setChannel( mqConnectionProps.getChannel().getDisplayValue() );
      mqConfig.setPutQueue( mqConnectionProps.getPutQueue().getDisplayValue() );
      mqConfig.setGetQueue( mqConnectionProps.getGetQueue().getDisplayValue() );
      mqConfig.setAppIdData( mqConnectionProps.getMessageID().getDisplayValue() );
      // The shared put and get manager ids go into mqConfig's settings object rather than onto
      // mqConfig itself.
      mqConfig.getSettings().setSharedPutManagerId( mqConnectionProps.getPutManagerId().getDisplayValue() );
      mqConfig.getSettings().setSharedGetManagerId( mqConnectionProps.getGetManagerId().getDisplayValue() );
      mqConfig.setWorkerCount( mqProps.getWorkerCount() );
    }
  }
  
  
  /**
   * Base answer is false; subclasses that capture request traffic override it.
   */
  public boolean hasRequestMessageTraffic()
  {
    return false;
  }
  
  /**
   * Returns true if this stub has URL parameters available for selection. The
   * values can be retrieved with getAvailableUrlRequestParams(). The selection
   * should be passed to the stub via setRequestUrlParams().
   */
  public boolean supportsUrlRequestParameterSelection()
  {
    return false;
  }
  
  /**
   * Returns null rather than an empty set, consistent with supportsUrlRequestParameterSelection
   * returning false here.
   */
  public Set<String> getAvailableUrlRequestParams()
  {
    return null;
  }

  /**
   * Single point through which every resolved value passes, so a change here affects both the JMS
   * and the MQ paths.
   */
  private static String resolve( String value, MessagingClient tool )
  {
    return StaticVariableResolverUtil.resolve( value, true, tool );
  }

  /**
   * @return true if enough information is present to create a stub with this
   * set of data.
   */
  public abstract boolean isReady();
}
