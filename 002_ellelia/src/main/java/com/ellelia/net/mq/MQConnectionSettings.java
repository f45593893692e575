package com.ellelia.net.mq;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MQ connection settings. Queue manager name, host, port and channel live in managerSettings.
 * Shared settings can stand in for an incomplete manager.
 */
public class MQConnectionSettings extends ConnectionSettings
{
  /*********************************************************/
  /***************  Versioning for Serialization  *********/
  /*********************************************************/
  private static final int VERSION = 3;

  private MQManagerSettings managerSettings = new MQManagerSettings();
  private String putQueue;
  private String getQueue;
  private String appIdData;
  private boolean useReplyTo = false;

  //Shared-related
  private MQSharedSettings shared = new MQSharedSettings();

  //transient
  private transient MQManagerSettings activePutManager   = null;
  private transient MQManagerSettings activeGetManager   = null;
  private transient List<MQManagerSettings> allAvailablePutManagers = new ArrayList<>();

  /** @return the queueManager */
  public String getQueueManager()
  {
    // Manager fields are stored in managerSettings, so they are serialized and compared through
    // it.
    return managerSettings.getName();
  }

  /** @param queueManager the queueManager to set */
  public void setQueueManager(String queueManager)
  {
    managerSettings.setName( queueManager );
  }

  /** @return the channel */
  public String getChannel()
  {
    return managerSettings.getChannel();
  }

  /** @param channel the channel to set */
  public void setChannel(String channel)
  {
    managerSettings.setChannel( channel );
  }

  /** @return the putQueue */
  public String getPutQueue()
  {
    return putQueue;
  }
  /** @param putQueue the putQueue to set */
  public void setPutQueue(String putQueue)
  {
    this.putQueue = putQueue;
  }

  /** @return the getQueue */
  public String getGetQueue()
  {
    return getQueue;
  }
  /** @param getQueue the getQueue to set */
  public void setGetQueue(String getQueue)
  {
    this.getQueue = getQueue;
  }

  /** @return the host */
  public String getHost()
  {
    return managerSettings.getHost();
  }
  /** @param host the host to set */
  public void setHost(String host)
  {
    managerSettings.setHost( host );
  }

  /** @return the appIdData */
  public String getAppIdData()
  {
    return appIdData;
  }
  /** @param appIdData the appIdData to set */
  public void setAppIdData(String appIdData)
  {
    this.appIdData = appIdData;
  }

  /** @return the port */
  public int getPort()
  {
    return managerSettings.getPort();
  }
  /** @param port the port to set */
  public void setPort(int port)
  {
    managerSettings.setPort( port );
  }


  /** @return the useReplyTo */
  public boolean useReplyTo()
  {
    return useReplyTo;
  }

  /** @param useReplyTo the useReplyTo to set */
  public void setUseReplyTo(boolean useReplyTo)
  {
    this.useReplyTo = useReplyTo;
  }

  //MQManager

  /** @return the manager */
  public MQManagerSettings getManagerSettings() { return managerSettings; }

  //Shared specific
  public String getSharedPutManagerId()
  {
    return shared.getPutManagerId();
  }
  public void setSharedPutManagerId( String putManagerId )
  {
    shared.setPutManagerId( putManagerId );
  }

  public String getSharedGetManagerId()
  {
    return shared.getGetManagerId();
  }
  public void setSharedGetManagerId( String getManagerId )
  {
    shared.setGetManagerId( getManagerId );
  }

  public MQManagerSettings getActivePutManager()
  {
    return activePutManager;
  }

  public void setActivePutManager( MQManagerSettings putManager )
  {
    this.activePutManager = putManager;
  }

  public void setAllAvailablePutManagers(
      List<MQManagerSettings> allManagers )
  {
    // Null clears the list held now, which may be a list a caller passed earlier. A non-null list
    // is kept as given, so later changes to it show here.
    if( allManagers == null )
    {
      allAvailablePutManagers.clear();
    }
    else
    {
      allAvailablePutManagers = allManagers;
    }
  }

  public List<MQManagerSettings> getAllAvailablePutManagers()
  {
    return allAvailablePutManagers;
  }

  public MQManagerSettings getActiveGetManager()
  {
    return activeGetManager;
  }

  public void setActiveGetManager(MQManagerSettings getManager) {
    this.activeGetManager = getManager;
  }

  public MQSharedSettings getSharedSettings()
  {
    return shared;
  }

  /**
   * Must not be null: isSharedInUse, equals and writeExternal all dereference it.
   */
  public void setSharedSettings( MQSharedSettings shared )
  {
      this.shared = shared;
  }

  /**
   * Returns true if all settings indicate the user's settings indicate a valid
   * connection can be made.
   * @return true if all settings are present. False if anything is empty.
   */
  @Override
  public boolean isReady()
  {
    // && binds tighter than ||. An incomplete manager is acceptable only while shared settings are
    // in use. Both queue names are always required.
    if( !managerSettings.isReady() && !isSharedInUse() ||
        !StringUtil.hasContent( putQueue ) ||
        !StringUtil.hasContent( getQueue ) )
    {
      return false;
    }

    return true;
  }

  public boolean isSharedInUse()
  {
    return shared.isInUse();
  }

  /**
   * Sets the parameters of this object equal the passed in object's
   * @param settings another MQConnectionSettings object.
   */
  public void set( MQConnectionSettings settings )
  {
    // Copies into the existing managerSettings object. Shared settings and the transient fields
    // are left unchanged.
    super.set( settings );
    managerSettings.set( settings.managerSettings );
    putQueue        = settings.putQueue;
    getQueue        = settings.getQueue;
    appIdData       = settings.appIdData;
    useReplyTo      = settings.useReplyTo;
  }

  //overrides

  /**
   * Checks whether these settings are equivalent.
   * @param obj The other object which may be a MQConnectionSettings instance
   */
  @Override
  public boolean equals( Object obj )
  {
    boolean ret = false;
    if( obj instanceof MQConnectionSettings )
    {
      MQConnectionSettings other = ( MQConnectionSettings ) obj;
      // Includes shared settings and useReplyTo, but not the transient manager selections.
      ret = super.equals( other )                              &&
            managerSettings.equals( other.managerSettings )    &&
            !StringUtil.areDifferentStrings( putQueue,
                                             other.putQueue )  &&
            !StringUtil.areDifferentStrings( getQueue,
                                             other.getQueue )  &&
            !StringUtil.areDifferentStrings( appIdData,
                                             other.appIdData ) &&
            shared.equals( other.shared )                      &&
            useReplyTo == other.useReplyTo;
    }
    return ret;
  }

  //Externalizable methods
  @Override
  protected void readExternal( SerializationInput in )
  									throws IOException, ClassNotFoundException
  {
    // Reads the version byte first, as writeExternal writes it. Values outside 1 through VERSION
    // are rejected before any other field is read.
    int version = in.readByteVersion();
    if( version > VERSION || version < 1 )
    {
      throw new UnsupportedVersion( version );
    }
    // The superclass fields follow the version byte, in the same order as writeExternal.
    super.readExternal( in );
    switch( version )
    {
    // Cases fall through. Version 3 reads manager and shared settings, then useReplyTo like
    // version 2. Version 1 reads neither here.
    case 3:
      managerSettings = MQManagerSettings.readFrom( in );
      shared = MQSharedSettings.readFrom( in );
      //purposely fall through
    case 2:
      useReplyTo  = in.readBoolean( "useReplyTo", false );
      //purposely fall through
    case 1:
    	break;
    default:
     	throw new UnsupportedVersion( version );
    }
    //ManagerSettings replaces the following
    if( version > 2 )
    {
      putQueue    = in.readUTF( "putQueue"    );
      getQueue    = in.readUTF( "getQueue"    );
    	appIdData   = in.readUTF( "appIdData"   );
    }
    else
    {//before manager known and simple settings were kept as attributes
      String queueManager = in.readUTF( "queueManager" );
      String channel      = in.readUTF( "channel"      );
      putQueue    = in.readUTF( "putQueue"    );
      getQueue    = in.readUTF( "getQueue"    );
      String host = in.readUTF( "host"        );
      appIdData   = in.readUTF( "appIdData"   );
      // 1414 is the default passed to readInt when reading the port.
      int port    = in.readInt( "port", 1414  );

      managerSettings = new MQManagerSettings();
      managerSettings.setName( queueManager );
      managerSettings.setHost( host );
      managerSettings.setPort( port );
      managerSettings.setChannel( channel );
    }
  }

  @Override
  protected void writeExternal( SerializationOutput out ) throws IOException
  {
    // Order must match the version 3 read path exactly: manager, shared, useReplyTo, then
    // putQueue, getQueue and appIdData.
    out.writeByteVersion( VERSION );
    super.writeExternal( out );
    managerSettings.writeOn( out );
    shared.writeOn( out );

  	out.writeBoolean( useReplyTo   ,  "useReplyTo"   );
  	out.writeUTF( putQueue    ,  "putQueue"   );
  	out.writeUTF( getQueue    ,  "getQueue"   );
  	out.writeUTF( appIdData   ,  "appIdData"  );
  }
}
