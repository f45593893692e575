/*
 * A JMS event source for a generic JMS system that uses plain connection settings and no
 * vendor-specific provider setup. Serialization adds only a version byte in front of the
 * superclass state.
 */
package com.ellelia.event;

import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class GenericJMSEventSource extends JMSEventSource
 {
  private static final int VERSION = 1;

  public static final String NL_LABEL="JMS";

  private static final String NL_DESC = "Generic JMS system";

  public GenericJMSEventSource()
   {
    super();
    // The no-argument form starts with empty default connection settings.
    _con = new JMSConnectionSettings();
   }

  public GenericJMSEventSource( JMSConnectionSettings con )
   {
    super(con);
    // Clears the inherited provider field, so this source does not carry a vendor provider.
    _provider = null;
   }

  /**
   * Does nothing, so the provider field keeps whatever the constructor left in it.
   */
  @Override
  public void initProvider( ClassLoader cl )
           throws DetailedMessageException
   {
    // do nothing
   }

  @Override
  public String getDescription()
   {
    return NL_DESC;
   }

  @Override
  public String getLabel()
   {
    return NL_LABEL;
   }

  @Override
  protected void readExternal( SerializationInput in )
                    throws IOException,ClassNotFoundException
   {
    // Only version 1 is readable; the version byte precedes the superclass state, which mirrors
    // `writeExternal`.
    int version = in.readByteVersion();
    if ( VERSION < version ) throw new UnsupportedVersion( version );
    if ( VERSION > version ) throw new UnsupportedVersion( version );

    super.readExternal(in);

    switch(version)
     {
      case 1 :
      // current version
      break;

      default : throw new UnsupportedVersion( version );
     }
   }

  @Override
  protected void writeExternal( SerializationOutput out )
                    throws IOException
   {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
   }
 }
