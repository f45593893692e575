/*
 * Pairs a name with a PerformanceSignature and stores both in versioned form. Each constructed
 * profile gets its own new, initialized signature, so getSignature is non-null unless setSignature
 * was given null. Writing puts the name and then the signature's own envelope from writeOn;
 * reading mirrors that through PerformanceSignature.readFrom and replaces the signature the
 * constructor made.
 */
package webtool.test.performance;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A named performance profile: the response delay (its signature) that the responders of the
 * groups mapped to it apply.
 */
public class PerformanceProfile implements ParasoftExternalizable
{
   private static final int VERSION = 1;

   private String _name;
   private PerformanceSignature _signature;

   public PerformanceProfile()
   {
      // The empty name is what a profile created reflectively by readFrom starts with, before
      // readExternal sets it.
      this("");
   }

   public PerformanceProfile(String name)
   {
      _name = name;
      _signature = new PerformanceSignature();
      _signature.initialize();
   }

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public PerformanceSignature getSignature()
   {
      return _signature;
   }

   public void setSignature(PerformanceSignature signature)
   {
      _signature = signature;
   }

   public String toString()
   {
      return _name;
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version != VERSION) {
         // A field version other than 1 fails before name or signature are read.
         throw new UnsupportedVersion(version);
      }
      _name = in.readUTF("name");
      // The signature comes from its own envelope and replaces the one made at construction.
      _signature = PerformanceSignature.readFrom(in);
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      out.writeUTF(_name, "name");
      // Must follow the name, in the order readExternal reads them.
      _signature.writeOn(out);
   }

   /**
    * Envelope version 1, the class name, then the profile's own fields.
    */
   public static PerformanceProfile readFrom(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      in.startClass();
      int tver = in.readIntVersion();
      if (tver != 1) {
         throw new UnsupportedVersion(tver);
      }
      String name = in.readClassName();
      PerformanceProfile profile;
      try {
         // Instantiated by the stored class name through the no-argument constructor; the two
         // reflective failures become an IOException carrying the same message.
         profile = (PerformanceProfile) Class.forName(name).newInstance();
      }
      catch (InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }
      profile.readExternal(in);
      in.endClass();
      return profile;
   }

   public void writeOn(SerializationOutput out)
   throws IOException
   {
      out.startClass(this);
      // The envelope version written here is the one readFrom accepts.
      out.writeIntVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
