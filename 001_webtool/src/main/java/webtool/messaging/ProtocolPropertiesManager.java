package webtool.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import webtool.app.SOAPConstantsInterface;

/**
 * Manages the current protocol and the associated properties selected for
 * interacting with a given Web service.
 */
public class ProtocolPropertiesManager
   implements SOAPConstantsInterface
{
    /**
     * Version ID representing the current implementation of the class.
     */
   private static final int VERSION = 1;

    /**
     * Parent branch of the protocol properties manager.
     */
   private transient Branch _parentBranch;

    /**
     * Cached protocol properties.
     */
   private Map<Protocol,ProtocolProperties> _cachedProtocolProperties =
      new LinkedHashMap<Protocol,ProtocolProperties>();

    /**
     * Point to the currently selected protocol.
     */
   private Protocol _selectedProtocol;

    /**
     * Default constructor.
     */
   public ProtocolPropertiesManager()
   {
      // no-op
   }

    /**
     * Simple constructor.
     *
     * @param parentBranch the parent branch.
     */
   public ProtocolPropertiesManager( final Branch parentBranch )
   {
      _parentBranch = parentBranch;
   }

    /**
     * Gets the currently selected protocol.
     *
     * @return the currently selected protocol.
     */
   public Protocol getSelectedProtocol()
   {
      return _selectedProtocol;
   }

    /**
     * Sets the currently selected protocol.
     *
     * @param protocol the currently selected protocol.
     */
   public void setSelectedProtocol( final Protocol protocol )
   {
      _selectedProtocol = protocol;
   }

    /**
     * Get the currently selected protocol's properties.
     *
     * @return the currently selected protocol's properties.
     */
   public ProtocolProperties getSelectedProtocolProperties()
   {
      // A null selected protocol reaches the factory, which has no case for it, so null is
      // returned.
      return getProtocolProperties(_selectedProtocol);
   }

    /**
     * Gets the protocol properties indicated by the given protocol.
     *
     * @param protocol the given protocol.
     * @return the protocol properties.
     */
   public ProtocolProperties getProtocolProperties( final Protocol protocol )
   {
      // Properties are created lazily, one instance per protocol, and reused afterwards. A
      // protocol the factory does not handle yields null.
      ProtocolProperties ret = _cachedProtocolProperties.get( protocol );

      if (ret == null)
      {
         ret =
            ProtocolPropertiesFactory.createProtocolProperties(
               _parentBranch,
               protocol );

         if (ret != null)
         {
            _cachedProtocolProperties.put( protocol, ret );
         }
      }

      return ret;
   }

    /**
     * Sets the protocol properties to the internal data map.
     *
     * @param protocolProperties the protocol properties.
     */
   public void setProtocolProperties(
      final ProtocolProperties protocolProperties )
   {
      if (protocolProperties != null)
      {
         // The properties are reparented to this manager's branch and replace any cached entry for
         // the same protocol.
         protocolProperties.setParentBranch( _parentBranch );

         _cachedProtocolProperties.put(
            protocolProperties.getProtocol(),
            protocolProperties );
      }
   }

    /**
     * Reads in from the serialization input stream the protocol properties
     * manager contents.
     *
     * @param sis the serialization input stream.
     * @param parentBranch the parent branch.
     * @return the protocol properties manager.
     * @throws IOException serialization error.
     * @throws ClassNotFoundException serialization error.
     */
   public static ProtocolPropertiesManager readFrom( final SerializationInput sis,
                                              final Branch parentBranch )
      throws IOException, ClassNotFoundException
   {
      sis.startClass();

      final String className = sis.readClassName();

      try
      {
         // Create a new instance of the protocol properties manager class.
         final ProtocolPropertiesManager manager =
            ( ProtocolPropertiesManager ) Class.forName( className ).newInstance();

         // The parent must be set before readExternal, which hands _parentBranch to every entry it
         // reads.
         manager._parentBranch = parentBranch;
         manager.readExternal( sis );

         sis.endClass();

         return manager;
      }
      catch (final InstantiationException e)
      {
         throw new IOException( e.getMessage() );
      }
      catch (final IllegalAccessException e)
      {
         throw new IOException( e.getMessage() );
      }
   }

    /**
     * Writes out to the serialization output stream the protocol properties
     * manager.
     *
     * @param sos the serialization output stream.
     * @throws IOException serialization error.
     */
   public void writeOn( final SerializationOutput sos )
      throws IOException
   {
      sos.startClass( this );
      sos.writeClassName();

      writeExternal( sos );

      sos.endClass();
   }

    /**
     * Writes the externalized protocol properties to the output stream.
     *
     * @param sos the output stream.
     * @throws IOException a serialization error has taken place.
     */
   protected void writeExternal(final SerializationOutput sos)
      throws IOException
   {
      // Used to indicate the version for the given class.
      sos.writeByteVersion(VERSION);

      // Writes the currently selected protocol to the serialization stream.
      sos.writeInt(_selectedProtocol.getType(), "protocol");

      // The selected protocol is stored by its getType id and must be non-null. The count written
      // here must equal the number of entries that follow, because readExternal reads exactly that
      // many. The LinkedHashMap keeps them in insertion order.
      Collection<ProtocolProperties> values = _cachedProtocolProperties.values();
      sos.writeInt(values.size(), "size");

      Iterator<ProtocolProperties> valuesItr = values.iterator();

      while (valuesItr.hasNext())
      {
         ProtocolProperties protocolProperties = valuesItr.next();

         // Each entry writes its own class name, so readFrom can rebuild the right subclass.
         protocolProperties.writeOn(sos);
      }
   }

    /**
     * Reads externalized protocol properties manager from the input stream.
     *
     * @param sis the input stream.
     * @throws IOException a serialization error has taken place.
     * @throws ClassNotFoundException a class that is used to deserialize is not
     *         found.
     */
   protected void readExternal( final SerializationInput sis )
      throws IOException, ClassNotFoundException
   {
      // The version must equal to the current implementation VERSION.
      int version = sis.readByteVersion();
      // Only VERSION 1 is accepted. Any other value is rejected here before the switch.
      if ( version > VERSION || version < (VERSION) )
      {
         throw new UnsupportedVersion( version );
      }

      switch (version)
      {
         case VERSION:
         {
            final int protocol = sis.readInt( "protocol" );

            // An unknown stored id becomes HTTP10.
            _selectedProtocol = Protocol.toProtocol( protocol );

            int size = sis.readInt("size");
            for (int i = 0; i < size; i++)
            {
               ProtocolProperties protocolProperties =
                  ProtocolProperties.readFrom(sis, _parentBranch);

               // Entries are added to the map without clearing it first, keyed by getProtocol. If
               // the stream holds the same protocol twice, the later entry wins.
               _cachedProtocolProperties.put(protocolProperties.getProtocol(),
                                             protocolProperties);
            }
            
            break;
         }
         default:
         {
            throw new UnsupportedVersion( version );
         }
      }
   }

    /**
     * Factory for returning an instance of the protocol properties for the given
     * protocol.
     */
   private static class ProtocolPropertiesFactory
   {
        /**
         * Creates a new instance of the properties for the given protocol.
         *
         * @param branch the branch from which the properties will be invoked.
         * @param protocol the protocol to use.
         * @return the protocol properties used to populate the GUI.
         */
      static ProtocolProperties createProtocolProperties(
         final Branch branch,
         final Protocol protocol )
      {
         // Returns null for a null or unmatched protocol. HTTP 1.0 and 1.1 share one builder, and
         // both WCF variants share WcfProperties with the protocol passed through.
         ProtocolProperties ret = null;

         if (protocol == Protocol.HTTP10)
         {
            ret =
               createHTTPProperties( branch, protocol );
         }
         else if (protocol == Protocol.HTTP11)
         {
            ret =
               createHTTPProperties( branch, protocol );
         }
         else if (protocol == Protocol.JMS)
         {
            ret =
               new JNDIProperties( branch );
         }
         else if ( protocol == Protocol.SONICMQ) 
         {
            ret = 
               new SonicMQJNDIProperties( branch );
         }
         else if (protocol == Protocol.WEBSPHEREMQ)
         {
            // Handle WebSphere MQ version.
            ret =
               new MQProperties( branch );
         }
         else if (protocol == Protocol.RMI)
         {
            ret =
               new RMIProperties( branch );
         }
         else if (protocol == Protocol.SMTP)
         {
            ret =
               new SMTPConnectionProperties( branch );
         }
         else if (protocol == Protocol.TIBCO)
         {
            ret =
               new TIBCOProperties( branch );
         }
         else if (protocol == Protocol.NETWCFHTTP)
         {
            ret =
               new WcfProperties( branch, protocol );
         }
         else if (protocol == Protocol.NETWCFTCP)
         {
            ret =
               new WcfProperties( branch, protocol );
         }
         else if (protocol == Protocol.NONETRANSPORT)
         {
            ret =
               new NoneTransportProperties( branch );
         }
         else if (protocol == Protocol.CUSTOMTRANSPORT)
         {
            ret =
               new CustomTransportProperties( branch );
         }

         return ret;
      }

        /**
         * Creates an instance of the HTTP Properties.
         *
         * @param branch the branch from which the properties will be invoked.
         * @param transport the transport type to use.
         * @return the HTTP protocol properties.
         */
      static HTTPProperties createHTTPProperties(
         final Branch branch,
         final Protocol transport )
      {
         final MessagingClient messagingClient =
            ( MessagingClient ) BranchUtil.getBranch(
               branch,
               MessagingClient.class );
         HTTPProperties ret = null;

         // When a MessagingClient is found from the branch, it creates the HTTP properties.
         // Otherwise the plain HTTPProperties is used.
         if (messagingClient != null)
         {
            ret =
               messagingClient.createHTTPProperties( branch, transport );
         }
         else
         {
            ret = new HTTPProperties( branch, transport );
         }

         return ret;
      }
   }
}
