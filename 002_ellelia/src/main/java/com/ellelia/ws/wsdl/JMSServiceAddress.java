/*
 * Describes a JMS endpoint for a WSDL service. On top of the provider URL kept by ServiceAddress,
 * it holds the destination style, JNDI lookup names, reply-to, credentials and an optional map of
 * JMS property values. writeExternal writes the version 4 layout after the superclass fields.
 * readExternal accepts versions 1 to 4 and reads only what each version held, by falling through
 * its switch from the newest case to the oldest. The two methods must stay in step: each field has
 * to be written and read at the same position.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class JMSServiceAddress extends ServiceAddress {
   /**
    * Written first by writeExternal. Raising it needs a new top case in the readExternal switch,
    * because reading rejects any higher value.
    */
   private static final int VERSION = 4;

   private static final String JMS_SUFFIX = " JMS"; // $NON-NLS-1$

   private String destinationStyle;
   private String initContFactory;
   private String jndiConnFactName;
   private String jndiDestName;

   // additional JMS specific info
   private String _replyTo;
   private String _userName;
   private String _password;

   /**
    * Created lazily, so it stays null until addPropertyValue runs or a version 3+ stream carries
    * at least one entry. getPropertyValues and the serializer can therefore see null.
    */
   private Hashtable<String, String> propertyValues;

   protected JMSServiceAddress() {
   } // <init>()

   public JMSServiceAddress(String destinationStyle, String initContFactory,
                            String jndiConnFactName, String jndiDestName,
                            String provURL, String replyTo, String userName,
                            String password) {
      super(provURL);
      this.destinationStyle = destinationStyle;
      this.initContFactory = initContFactory;
      this.jndiConnFactName = jndiConnFactName;
      this.jndiDestName = jndiDestName;
      _replyTo = replyTo;
      _userName = userName;
      _password = password;
   }

   public String getDestinationStyle() { return this.destinationStyle; }
   public String getInitialContextFactory() { return this.initContFactory; }
   public String getJNDIConnectionFactoryName() { return this.jndiConnFactName; }
   public String getJNDIDestinationName() { return this.jndiDestName; }
   public String getReplyTo() { return _replyTo; }
   public String getUserName() { return _userName; }
   public String getPassword() { return _password; }

   // JMS Property Values
   public void addPropertyValue(String name, String value) {
      // Builds the table on first use. Hashtable rejects null keys and values, so put throws
      // NullPointerException if either is null.
      if (propertyValues == null) {
         propertyValues = new Hashtable<String, String>();
      }
      propertyValues.put(name, value);
   } // addPropertyValue()

   public Map<String, String> getPropertyValues() {
      // Returns the live table rather than a copy, so callers can change it. It is null when no
      // property was ever added.
      return propertyValues;
   } // getPropertyValues()

   @Override
   protected void writeExternal(SerializationOutput out) throws IOException {
      // Write the version
      out.writeByteVersion(VERSION);

      super.writeExternal(out);

      // This order is the stream layout: version, superclass fields, reply-to/user/password,
      // property map, then the four destination fields. readExternal reads the destination fields
      // last in every version, which is why they are written last.
      FileUtil.writeUTF(out, _replyTo, "replyTo"); // $NON-NLS$
      FileUtil.writeUTF(out, _userName, "userName"); // $NON-NLS$
      FileUtil.writeUTF(out, _password, "password"); // $NON-NLS$
      SerializationUtil.writeUTFStringStringMap(out, propertyValues,
                                                "propertyValue", "name", "value"); // $NON-NLS$ $NON-NLS$ $NON-NLS$

      FileUtil.writeUTF(out, destinationStyle, "destinationStyle");
      FileUtil.writeUTF(out, initContFactory, "initContFactory");
      FileUtil.writeUTF(out, jndiConnFactName, "jndiConnFactName");
      FileUtil.writeUTF(out, jndiDestName, "jndiDestName");
   } // writeExternal()

   @Override
   protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException {
      // Read the version
      int _version = in.readByteVersion();

      // Checked before the superclass read, so a bad version byte fails without consuming further
      // data.
      if ((_version > VERSION) || (_version < 1))
         throw new UnsupportedVersion(_version);

      // Read the super fields
      super.readExternal(in);

      // Read the serializable fields
      // cases fall through intentionally
      switch (_version) {
      default:
         throw new UnsupportedVersion(_version);
      // Each case falls into the ones below. A version 4 stream reads every block. A version 2
      // stream skips the credentials and the map, reads the legacy boolean-prefixed list, then the
      // destination fields.
      case VERSION:
         _replyTo = FileUtil.readUTF(in, "replyTo"); // $NON-NLS$
         _userName = FileUtil.readUTF(in, "userName"); // $NON-NLS$
         _password = FileUtil.readUTF(in, "password"); // $NON-NLS$
      case 3:
         Hashtable<String, String> props = new Hashtable<String, String>();
         SerializationUtil.readUTFStringStringMap(in, "propertyValue", "name", "value", props); // $NON-NLS$ $NON-NLS$ $NON-NLS$
         // An empty map leaves propertyValues as it was (null on a fresh object), matching the
         // lazy creation in addPropertyValue.
         if (props.size() > 0) {
            propertyValues = props;
         }
      case 2:
         // JMS Property Values are read this way only in version 2
         if ((_version < 3) && in.readBoolean("havePropertyValues")) { // $NON-NLS-1$
            int size = in.readInt("propertyValuesSize"); // $NON-NLS-1$

            String name;
            String value;

            for (int i = 0; i < size; i++) {
               name = in.readUTF("name"); // $NON-NLS-1$
               value = in.readUTF("value"); // $NON-NLS-1$
               // Goes through addPropertyValue so the table is created on the first entry. A size
               // of zero or less reads nothing and leaves the table null.
               addPropertyValue(name, value);
            }
         }
      case 1:
         destinationStyle = FileUtil.readUTF(in, "destinationStyle");
         initContFactory = FileUtil.readUTF(in, "initContFactory");
         jndiConnFactName = FileUtil.readUTF(in, "jndiConnFactName");
         jndiDestName = FileUtil.readUTF(in, "jndiDestName");
         break;
      }
   } // readExternal()

   @Override
   void debug() {
      super.debug();

      String _class = "JMSServiceAddress"; // $NON-NLS-1$
      String _message;

      System.out.println(_class);

      if (propertyValues != null) {
         _message = "JMS property values:"; // $NON-NLS-1$
         System.out.println(_message); //debug

         Iterator<String> names = propertyValues.keySet().iterator();
         Iterator<String> values = propertyValues.values().iterator();
         String name;
         String value;

         while (names.hasNext() && values.hasNext()) {
            name = names.next();
            value = values.next();

            _message = name + ": " + value; // $NON-NLS-1$
            System.out.println(_message);
         }
      } else {
         _message = "Null propertyValues"; // $NON-NLS-1$
         System.out.println(_message);
      }
   } // debug()

   /**
    * Returns " JMS".
    * 
    * @return the JMS message name suffix.
    */
   @Override
   public String getMethodNameSuffix() {
      return JMS_SUFFIX;
   } // getMethodNameSuffix()

   /**
    * Returns true if the super class has a valid address or any of the
    * JMS specific fields has content.
    */
   @Override
   public boolean hasValidAddress() {
      // True as soon as any single field has content per StringUtil.hasContent, even without a
      // superclass address. For example, an address with only a JNDI destination name set counts
      // as valid.
      if (super.hasValidAddress()
          || StringUtil.hasContent(destinationStyle)
          || StringUtil.hasContent(initContFactory)
          || StringUtil.hasContent(jndiConnFactName)
          || StringUtil.hasContent(jndiDestName)
          || StringUtil.hasContent(_replyTo)
          || StringUtil.hasContent(_userName)
          || StringUtil.hasContent(_password)) {
         return true;
      } else {
         return false;
      }
   } // hasValidAddress()
} // class JMSServiceAddress
