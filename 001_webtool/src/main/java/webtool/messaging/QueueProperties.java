package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.data.NameValuePair;

/**
 * JMS destination and reply-to queue settings plus a temporary-queue flag. parentBranch and
 * isClient are transient, so neither survives serialization. A deserialized instance is always
 * client-side until setIsClient changes it.
 */
public class QueueProperties
    implements Branch, ApplyableConfiguration, ParasoftExternalizable
{
   /**
    *  Version ID representing the current implementation of the class.
    */
   private static final int VERSION = 1;

   /**
    *  Indicates whether to create a temporary JMS destination queue.
    */
   private boolean createTemporary = false;
   
   /**
    *  Stores the name of the JMS destination queue. 
    */
   private NameValuePair jmsDestination;
   
   /**
    *  Stores the name of the JMS response destination queue. 
    */
   private NameValuePair jmsReplyTo;
   
   /**
    * Keeps track of the parent branch of the queue properties.
    */
   private transient Branch parentBranch;
   
   /**
    * Indicates whether this is to be created in the client or server side.
    */
   private transient boolean isClient = true;

   /**
    * Default constructor.
    */
   public QueueProperties()
   {
   }

   /**
    * Simple constructor.
    * @param destination the JMS destination queue.
    * @param replyTo the JMS response destination queue.
    * @param parentBranch the parent branch. 
    */
   public QueueProperties(NameValuePair destination, 
         NameValuePair replyTo,
         Branch parentBranch)
   {
      this.jmsDestination = destination;
      this.jmsReplyTo = replyTo;
      this.parentBranch = parentBranch;
   }
      
   /**
    * Gets the parent branch.
    * 
    * @return the parent branch.
    */
   public Branch getParentBranch()
   {
      return parentBranch;
   }

   /**
    * Indicates whether to create a temporary JMS destination queue.
    * @return <code>true</code> to indicate that the destination queue is temporary.
    */
   public boolean getCreateTemporary() {
      return createTemporary;
   }
   
   /**
    * Sets whether to create a temporary JMS destination queue.
    * @param bool <code>true</code> to indicate that the destination queue is temporary.
    */
   public void setCreateTemporary( boolean bool) {
	 createTemporary = bool;
   }
   
   /**
    * Gets the name of the JMS destination queue. 
    * @return the name of the JMS destination queue. 
    */
   public NameValuePair getJMSDestination() {
      return jmsDestination;
   }
   
   /**
    *  Sets the name of the JMS destination queue. 
    *  @param pair the name of the JMS destination queue. 
    */
   public void setJMSDestination( NameValuePair pair ) {
      jmsDestination = pair;
   }
   
   /**
    * Gets the name of the JMS response destination queue. 
    * @return the name of the JMS response destination queue. 
    */
   public NameValuePair getJMSReplyTo() {
      return jmsReplyTo;
   }
   
   /**
    *  Sets the name of the JMS response destination queue. 
    *  @param pair the name of the JMS response destination queue. 
    */
   public void setJMSReplyTo( NameValuePair pair ) {
      jmsReplyTo = pair;
   }
   
   /**
    * Determines if the queue properties are using datasource values.
    * 
    * @param columns the columns to evaluate against.
    * @return <code>true</code> if some part of the queue properties are using the datasource;
    *           <code>false</code> otherwise.
    */
   public boolean isUsingDataSource( Set columns )
   {
      // Both pairs must be non-null. The default constructor leaves them null until readExternal
      // or the setters assign them.
      if ( jmsDestination.getUseDataSource( columns ) )
      {
         return true;
      }
      if ( jmsReplyTo.getUseDataSource( columns ) )
      {
         return true;
      }
   
      return false;
   }
   

   public String getName()
   {
      // The name comes from the "queue.topic" message key, and getKey returns the same value.
      return MessagingConstants.get("queue.topic");
   }
   
   public Object getKey() {
      return getName();
   }


   public Component createControl(Branch parentBranch)
   {
      // The control depends on isClient, which defaults to true, so the request-side control is
      // chosen unless setIsClient(false) was called.
      if (!isClient)
      {
         return new QueuePropertiesResponseControl(this, parentBranch);
      }
      
      return new QueuePropertiesControl(this, parentBranch);
   }

   /**
    * @see com.ellelia.gui.ApplyableConfiguration#getApplyableConfigurations()
    */
   public Vector getApplyableConfigurations()
   {
      // No "per test case" configurations.
      return null;
   }

   public final void writeOn(SerializationOutput sos)
      throws IOException
   {
      sos.startClass(this);
      // Two version markers are written: an int version here, then a byte version inside
      // writeExternal. Both must be 1 for reading to succeed.
      sos.writeIntVersion(VERSION);
      sos.writeClassName();
      
      writeExternal(sos);

      sos.endClass();
      
   }
   
   public static QueueProperties readFrom(final SerializationInput sis, final Branch parent)      
   throws IOException, ClassNotFoundException
   {
      sis.startClass();

      // The version must equal to the current implementation VERSION.
      int tver = sis.readIntVersion();
      // Any other version is rejected before the class is loaded or instantiated.
      if (tver != VERSION)
      {
         throw new UnsupportedVersion( tver );
      }


      final String className = sis.readClassName();

      try
      {
         // Create a new instance of the queue properties.
         final QueueProperties qp = (QueueProperties)Class.forName(className).newInstance();

         // The parent branch is set before readExternal, although the nested pairs receive this
         // object as their parent.
         qp.parentBranch = parent;

         // Read the externalized properties based on its version
         qp.readExternal( sis );

         sis.endClass();

         return qp;
      }
      catch(final InstantiationException e)
      {
         throw new IOException(e.getMessage());
      }
      catch(final IllegalAccessException e)
      {
         throw new IOException(e.getMessage());
      }
      
   }

   /* (non-Javadoc)
    * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
    */
   public void writeExternal(SerializationOutput sos) throws IOException
   {
      // Used to indicate the version for the given class.
      sos.writeByteVersion( VERSION );

      // Both pairs must be non-null. This order (destination, reply-to, flag) must match
      // readExternal.
      jmsDestination.writeOn(sos);
      jmsReplyTo.writeOn(sos);
      sos.writeBoolean(createTemporary, "createTemporary");
   }

   /* (non-Javadoc)
    * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
    */
   public void readExternal(SerializationInput sis) throws IOException, ClassNotFoundException
   {
      int version;
      
      // The version must equal to the current implementation VERSION.
      version = sis.readByteVersion();
      // Only VERSION 1 is accepted, so the default case below is never reached.
      if ( version > VERSION || version < (VERSION) )
      {
         throw new UnsupportedVersion( version );
      }

      switch (version)
      {
         case VERSION:
         {
            jmsDestination = NameValuePair.readFrom(sis, this);
            jmsReplyTo = NameValuePair.readFrom(sis, this);

            createTemporary = sis.readBoolean("createTemporary");
            break;
         }
         default:
         {
            throw new UnsupportedVersion( version );
         }
      }
   }

   public boolean getIsClient()
   {
      return isClient;
   }

   /**
    * Package-private, and not persisted.
    */
   void setIsClient(boolean isClient)
   {
      this.isClient = isClient;
   }

   /**
    * Gets a list of these objects "as" parasoft externalizables.
    * 
    * @return the list of generated parasoft externalizables.
    */
   public List<ParasoftExternalizable> getExternalizables()
   {
      // The list always contains exactly one element, this object.
      List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
      list.add(this);
      return list;
   }

}
