/*
 * Keeps the chosen JMS provider as an integer mode together with the connection settings object
 * for that mode, and maps each mode to a provider object and a display label. Settings are built
 * from a mode by createJMSConnectionSettings, either as builtin-provider settings or as general
 * settings wrapped around the provider from getJMSProvider, with an optional default destination
 * type. writeOn and readFrom wrap writeExternal and readExternal, which store the mode followed by
 * the settings and must read them back in that same order.
 */
package com.ellelia.net.jms;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.net.NetConstants;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class JMSConnectionSelector {
  /**
   * Byte version that writeExternal writes and the highest that readExternal accepts; it is
   * separate from the int version 1 used by writeOn and readFrom.
   */
  private static final int VERSION = 2;

  private static final String UNLABELED = NetConstants.get("unlabeled");
  private static final String OTHER_JMS_PROVIDER = NetConstants.get("other.jms.provider");
  private static final String BUILTIN_PROVIDER = NetConstants.get("builtin.provider");
  private static final String NL_WEB_SPHERE_DEFAULT = "WebSphere Default JMS";
  private static final String NL_TIBCO_EMS = "TIBCO EMS JMS";
  private static final String NL_SONIC_MQ = "SonicMQ JMS";
  private static final String NL_ACTIVE_MQ = "ActiveMQ JMS";
  private static final String NL_WEBSPHERE_MQ = "WebSphere MQ JMS";

  /**
   * Mode numbers are written into streams by writeExternal, so changing a value changes how stored
   * selectors read back.
   */
  public static final int BUILTIN = 0;
  public static final int WEBSPHERE_DEFAULTJMS = 1;
  public static final int TIBCO_EMS = 2;
  public static final int SONIC = 3;
  public static final int GENERIC_JMS = 4;
  public static final int ACTIVE_MQ = 5;
  public static final int WEBSPHERE_MQ = 6;
  public static final int DEFAULT_TYPE = WEBSPHERE_MQ;

  private JMSConnectionSettings _con;

  private int _provider = BUILTIN;

  /**
   * Not written by writeExternal, so a selector built by readFrom keeps whatever its no-argument
   * constructor set, which is null for this class.
   */
  private transient String _defaultDestinationType;

  public JMSConnectionSelector() {
    this(BUILTIN, null);
  }

  public JMSConnectionSelector(int defaultProvider, String defaultDestinationType) {
    _provider = defaultProvider;
    _defaultDestinationType = defaultDestinationType;
    // Needs _defaultDestinationType assigned on the line above; because _con is still null here,
    // this always builds new settings.
    _con = getConnectionSettings(defaultProvider);
  }

  public void setDefaultDestinationType(String defaultDestinationType) {
  	_defaultDestinationType = defaultDestinationType;
  }
  
  public JMSConnectionSettings getConnectionSettings() {
    return getConnectionSettings(_provider);
  }

  public void setJMSConnectionSettings(JMSConnectionSettings con) {
    _con = con;
  }

  /**
   * Returns the held settings only when mode matches the current provider. Any other mode gets
   * newly built settings on every call, and they are not stored. setProvider keeps the held
   * settings, so getConnectionSettings() returns them under the new mode until
   * setJMSConnectionSettings stores another instance.
   */
  public JMSConnectionSettings getConnectionSettings(int mode) {
    if (_provider == mode && _con != null)
      return _con;
    else
      return createJMSConnectionSettings(mode);
  }

  private JMSConnectionSettings createJMSConnectionSettings(int mode) {
  	JMSConnectionSettings settings;
  	if(mode == BUILTIN)
  		settings = new BuiltinJMSProviderSettings();
  	else {
  		JMSProvider provider = getJMSProvider(mode);
  		// For GENERIC_JMS and for modes without a case, provider is null at this point.
  		if(_defaultDestinationType != null)
  			settings = new JMSConnectionSettings(provider, _defaultDestinationType);
  		else
  			settings = new JMSConnectionSettings(provider);
  	}
    return settings;
  }

  public int getProvider() {
    return _provider;
  }

  public void setProvider(int prov) {
    _provider = prov;
  }

  /**
   * Does nothing unless the held settings are builtin-provider settings; the current mode is not
   * checked.
   */
  public void setBuiltinProviderProvider(int builtInProvider, String hostname) {
    if(_con instanceof BuiltinJMSProviderSettings) {
      ((BuiltinJMSProviderSettings)_con).setProvider(builtInProvider, hostname);
    }
  }
  
  public JMSProvider getJMSProvider() {
    return getJMSProvider(_provider);
  }

  /**
   * Returns null for BUILTIN, GENERIC_JMS and any unknown mode; every other mode gets a newly
   * created provider object on each call.
   */
  public static JMSProvider getJMSProvider(int mode) {
    JMSProvider provider = null;
    switch (mode) {
      case BUILTIN:
        break;
      case WEBSPHERE_DEFAULTJMS:
        provider = new WebSphereDefaultProvider();
        break;
      case TIBCO_EMS:
        provider = new TibcoProvider();
        break;
      case SONIC:
        provider = new SonicProvider();
        break;
      case ACTIVE_MQ:
        provider = new ActiveMQProvider();
        break;
      case WEBSPHERE_MQ:
        provider = new WebSphereMQProvider();
        break;
      case GENERIC_JMS:
        // do nothing
        break;
      default:
    }
    return provider;
  }

  public static String getLabel(int mode) {
    String label = null;
    switch (mode) {
      case BUILTIN:
      	label = BUILTIN_PROVIDER;
        break;
      case WEBSPHERE_DEFAULTJMS:
        label = NL_WEB_SPHERE_DEFAULT;
        break;
      case TIBCO_EMS:
        label = NL_TIBCO_EMS;
        break;
      case SONIC:
        label = NL_SONIC_MQ;
        break;
      case ACTIVE_MQ:
        label = NL_ACTIVE_MQ;
        break;
      case WEBSPHERE_MQ:
        label = NL_WEBSPHERE_MQ;
        break;
      case GENERIC_JMS:
        label = OTHER_JMS_PROVIDER;
        break;
      // Unknown modes still get a non-null label, UNLABELED, after the error is logged.
      default:
        label = UNLABELED;
        Logger.getLogger().error("Failed to return label for mode: " + mode);
    }

    return label;
  }

  public static int[] getProviders(boolean includeSOAtest) {
  	if(includeSOAtest) {
  		// Index 0 keeps the array default 0, which equals BUILTIN, so the true case yields BUILTIN
  		// followed by the same six modes that the false case returns.
  		int[] providers = new int[7];
  		providers[1] = WEBSPHERE_MQ;
  		providers[2] = WEBSPHERE_DEFAULTJMS;
    providers[3] = TIBCO_EMS;
    providers[4] = SONIC;
    providers[5] = ACTIVE_MQ;
    providers[6] = GENERIC_JMS;
    return providers;
    
  	}
    return new int[] { WEBSPHERE_MQ, WEBSPHERE_DEFAULTJMS, TIBCO_EMS, SONIC, ACTIVE_MQ, GENERIC_JMS };
  }

  public boolean isUsingBuiltin() {
    if (_provider == BUILTIN) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isReady() {
    // Asks the held settings, which may have been built for a different mode if setProvider was
    // called since.
    return _con.isReady();
  }

  public boolean equals( Object obj ) {
    if( obj instanceof JMSConnectionSelector) {
      JMSConnectionSelector other = (JMSConnectionSelector) obj;
      // _defaultDestinationType plays no part in equality.
      if(_con.equals(other._con) && _provider == other._provider) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  public static JMSConnectionSelector readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int classVersion = in.readIntVersion();

    // This outer int version is always 1 as written by writeOn; the byte version checked in
    // readExternal changes separately.
    if(classVersion != 1) {
      throw new UnsupportedVersion( classVersion );
    }
    String name = in.readClassName();
    JMSConnectionSelector selector;
    try {
      Class<JMSConnectionSelector> clazz = (Class<JMSConnectionSelector>) Class.forName(name);
      // newInstance runs the public no-argument constructor of the class named in the stream, so a
      // subclass written by writeOn needs one to be read back.
      selector = clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IOException( e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException( e.getMessage());
    }
    selector.readExternal( in );
    in.endClass();
    return selector;
  }

  public void writeOn( SerializationOutput out) throws IOException {
    out.startClass( this );
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal( out );
    out.endClass();
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if( version > VERSION || version < 1 ) {
      throw new UnsupportedVersion( version );
    }
    switch(version) {
      case 1:
      case 2:
        _provider = in.readInt( "provider", BUILTIN );
        // The settings are read even when they are replaced below, so that the stream position
        // stays correct for whatever follows.
        _con = (JMSConnectionSettings) ConnectionSettings.readFrom( in );
        // Example: a version 1 stream with provider 0 has its stored settings dropped and replaced
        // by new BuiltinJMSProviderSettings; a version 2 stream keeps what was read.
        if(version < 2 && _provider == BUILTIN) {
          _con = createJMSConnectionSettings(_provider);
        }
      default:

    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    // Written in the order readExternal reads: provider, then settings, with BUILTIN given as the
    // default on both sides.
    out.writeInt( _provider, "provider", BUILTIN );
    _con.writeOn( out );
  }
}
