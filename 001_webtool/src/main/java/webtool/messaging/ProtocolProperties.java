package webtool.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Set;

/**
 * Base class for protocol properties.  This provides an interface to the
 * different protocol properties supported.
 */
public abstract class ProtocolProperties
   implements ReadyProvider, RelocatableBranch, Searchable
{
   /**
    * The parent branch is transient and not written by writeOn, so readFrom sets it on the new
    * instance.
    */
   protected transient Branch _parentBranch;

   /**
    * Tag fragments for subclass writeXML output. NL_HEADER1 and NL_CONFIGURATION_OPEN omit the
    * closing bracket so attributes can follow, ended by NL_END or NL_END2.
    */
   protected final static String NL_HEADERS1              = "<Headers>";
   protected final static String NL_HEADERS2              = "</Headers>";
   protected final static String NL_HEADER1               = "<Header";
   protected final static String NL_HEADER2               = "</Header>";
   protected final static String NL_NAME                  = "name";
   protected final static String NL_CONFIGURATION_OPEN    = "<Configuration";
   protected final static String NL_CONFIGURATION_CLOSE   = "</Configuration>";
   protected final static String NL_END                   = ">";
   protected final static String NL_END2                  = "/>";

  /**
   * Default constructor.
   */
   public ProtocolProperties()
   {
      // default, no-op
   }

  /**
   * Simple constructor.
   *
   * @param parentBranch the parent branch.
   */
   public ProtocolProperties( final Branch parentBranch )
   {
      _parentBranch = parentBranch;
   }

  /**
   * Gets the parent branch.
   *
   * @return the parent branch.
   */
   public final Branch getParentBranch()
   {
      return _parentBranch;
   }

  /**
   * Sets the parent branch.
   *
   * @param parentBranch the parent branch.
   */
   public final void setParentBranch( final Branch parentBranch )
   {
      _parentBranch = parentBranch;
   }

  /**
   * Gets list of field names for search.
   *
   * @return the list of field names
   */
   public abstract List<String> getSearchFieldNames();

  /**
   * Protocol properties in XML format
   *
   * @param out the writer to write the XML to.
   * @throws IOException
   */
   public abstract void writeXML( final Writer out )
      throws IOException;

   /**
    * Determines if any of the protocol properties is using the datasource
    * values.
    *
    * @param columns the datasource columns.
    * @return <code>true</code> if any of the properties is using the datasource
    *         values; <code>false</code> otherwise.
    */
    public abstract boolean isUsingDataSource( Set<String> columns );
    
  /**
   * Reads externalized protocol properties from the input stream.
   * 
   * @param sis the input stream.
   * @throws IOException a serialization error has taken place.
   * @throws ClassNotFoundException a class that is used to deserialize is not
   *         found.
   */
   abstract protected void readExternal(SerializationInput sis)
      throws IOException, ClassNotFoundException;
   
  /**
   * Writes the externalized protocol properties to the output stream.
   * 
   * @param sos the output stream.
   * @throws IOException a serialization error has taken place.
   */
   abstract protected void writeExternal(SerializationOutput sos)
      throws IOException;   

  /**
   * Gets the protocol type.
   *
   * @return the protocol type
   */
   public abstract Protocol getProtocol();

  /**
   * Gets the protocol as a string.
   *
   * @return the protocol as a string
   */
   public final String getTransportAsString()
   {
      // getProtocol must not return null here.
      return getProtocol().getTypeAsString();
   }

  /**
   * Reads in from the serialization input stream the protocol properties.
   *
   * @param sis the serialization input stream.
   * @param parent the parent branch.
   * @return the protocol properties.
   * @throws IOException serialization error.
   * @throws ClassNotFoundException serialization error.
   */
   public static ProtocolProperties readFrom(final SerializationInput sis,
                                             final Branch parent)
      throws IOException, ClassNotFoundException
   {
      // The class name in the stream selects the subclass, which needs an accessible no-argument
      // constructor. A class name that cannot be loaded propagates as ClassNotFoundException.
      // Instantiation failures become an IOException that keeps only the message.
      sis.startClass();

      final String className = sis.readClassName();
      
      try
      {
         // Create a new instance of the protocol properties class.
         final ProtocolProperties properties =
            ( ProtocolProperties )Class.forName(className).newInstance();

         // The parent is set before readExternal so the subclass can use it while reading.
         properties.setParentBranch(parent);
         properties.readExternal(sis);

         sis.endClass();

         return properties;
      }
      catch (final InstantiationException e)
      {
         throw new IOException(e.getMessage());
      }
      catch (final IllegalAccessException e)
      {
         throw new IOException(e.getMessage());
      }
   }

  /**
   * Writes out the protocol properties to the serialization output stream.
   *
   * @param sos the serialization output stream.
   * @throws IOException serialization error.
   */
   public final void writeOn(final SerializationOutput sos)
      throws IOException
   {
      // This order must mirror readFrom: start marker, class name, body, end marker.
      sos.startClass(this);
      sos.writeClassName();

      writeExternal(sos);

      sos.endClass();
   }
   
}
