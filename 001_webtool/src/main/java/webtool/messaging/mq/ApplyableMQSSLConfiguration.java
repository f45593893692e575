/*
 * Stores the SSL settings for an MQ connection: a cipher suite picked from a fixed list and a peer
 * name. Both are name-value pairs parented to this configuration. The cipher suite's choices are
 * reset to the fixed list whenever setCipherSuite replaces it. Serialization writes the superclass
 * state before the version byte and readExternal reads in the same order, unlike the sibling
 * configurations, which write the version first. Only the peer name takes part in search, while
 * both pairs count for data source use.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.EnumNameValuePair;
import webtool.data.NameValuePair;
import webtool.messaging.MQProperties;

public class ApplyableMQSSLConfiguration extends AbstractApplyableConfiguration implements Searchable
{
   private static final int VERSION = 1;

   private static final String STR_SSL = WebtoolConstants.get("ssl");
   private static final String STR_PEER_NAME = WebtoolConstants.get("peer.name");
   private static final String STR_CIPHER_SUITE = WebtoolConstants.get("cipher.suite");

   private static final String NL_CS_1 = "SSL_RSA_WITH_NULL_MD5";
   private static final String NL_CS_2 = "SSL_RSA_WITH_NULL_SHA";
   private static final String NL_CS_3 = "SSL_RSA_EXPORT_WITH_RC4_40_MD5";
   private static final String NL_CS_4 = "SSL_RSA_WITH_RC4_128_MD5";
   private static final String NL_CS_5 = "SSL_RSA_WITH_RC4_128_SHA";
   private static final String NL_CS_6 = "SSL_RSA_WITH_DES_CBC_SHA";
   private static final String NL_CS_7 = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";

   /**
    * Choices offered for the cipher suite, in display order, with an empty entry ahead of the
    * seven named suites.
    */
   private static final String[] mqCipherSuites = new String[]{"", NL_CS_1, NL_CS_2, NL_CS_3, NL_CS_4, NL_CS_5, NL_CS_6, NL_CS_7};

   private EnumNameValuePair cipherSuite;
   private NameValuePair peerName;

   /**
    * Leaves both pairs null, so only readExternal or the setters make the instance usable.
    */
   @Deprecated
   public ApplyableMQSSLConfiguration()
   {
      init(STR_SSL);
   }

   public ApplyableMQSSLConfiguration(MQProperties properties)
   {
      super(properties);
      init(STR_SSL);
      cipherSuite = new EnumNameValuePair(STR_CIPHER_SUITE, getCiphers());
      peerName = new NameValuePair(STR_PEER_NAME);

      cipherSuite.setParentBranch(this);
      peerName.setParentBranch(this);
   }

   public Component createControl(Branch parent)
   {
      return new MQSSLConfigurationControl(this, parent);
   }

   public EnumNameValuePair getCipherSuite()
   {
      return cipherSuite;
   }

   public void setCipherSuite(EnumNameValuePair cipherSuite)
   {
      this.cipherSuite = cipherSuite;
      this.cipherSuite.setParentBranch(this);
      // Overwrites whatever choices the supplied pair carried with the fixed list, so every pair
      // set here offers the same eight entries.
      cipherSuite.setItems(getCiphers());
   }


   public NameValuePair getPeerName()
   {
      return peerName;
   }

   public void setPeerName(NameValuePair peerName)
   {
      this.peerName = peerName;
      this.peerName.setParentBranch(this);
   }

   /**
    * True when either pair reads from one of the given columns.
    */
   public boolean isUsingDataSource(Set<String> columns)
   {
      if(!peerName.isUsingDataSource(columns) &&
              !cipherSuite.isUsingDataSource(columns))
      {
         return false;
      }
      return true;
   }

   @Override
   public void writeExternal(SerializationOutput out) throws IOException
   {
      // The superclass state is written between the buffering calls and the version byte follows
      // it. readExternal depends on this order: it reads the superclass state first and the
      // version after.
      out.startBufferingWrites();
      super.writeExternal(out);
      out.stopBufferingWrites();
      out.writeByteVersion(VERSION);
      peerName.writeOn(out);
      cipherSuite.writeOn(out);
   }

   @Override
   public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      super.readExternal(in);
      int version = in.readByteVersion();
      if(version > VERSION || version < VERSION)
      {
         throw new UnsupportedVersion(version);
      }
      switch(version)
      {
         case 1:
         {
            peerName = NameValuePair.readFrom(in, this);
            // The second pair must have been written as an EnumNameValuePair, or the cast throws
            // ClassCastException.
            cipherSuite = (EnumNameValuePair) NameValuePair.readFrom(in, this);
            break;
         }
         default:
         {
            throw new UnsupportedVersion(version);
         }
      }
   }

   private Vector<String> getCiphers()
   {
      return VectorUtil.toVector(mqCipherSuites);
   }

   public static List<String> getSearchFieldNames()
   {
      return Arrays.asList(new String[]{STR_PEER_NAME});
   }

   @Override
   public List<SearchField> getSearchFields()
   {
      // The cipher suite is left out, matching getSearchFieldNames, which lists only the peer
      // name.
      List<SearchField> fields = new ArrayList<SearchField>();
      fields.addAll(peerName.getSearchFields());
      return fields;
   }
}
