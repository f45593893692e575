/*
 * Holds one set of login credentials together with the URL path and realm they apply to, and
 * serializes it. The user name, password, service principal and auth type all live in an inner
 * Authentication object, which the accessors read and write directly. The path and realm are kept
 * as fields of this class. writeExternal writes a version byte, then the Authentication, then path
 * and realm, and readExternal reads them back in exactly that order.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.security.Authentication;
import webtool.security.LoginCredentials;

/**
 * An object of this class couples a LoginCredentials with realm name and URL path.
 */
public class TargetedAuthentication implements LoginCredentials
{
   /**
    * Serialization format version written by writeExternal; readExternal rejects any stored
    * version above this or below 1.
    */
   private int VERSION=1;
   private Authentication authentication;
   private String path;
   private String realm;

   /**
    * Used only by readFrom, which leaves every field unset until readExternal fills it.
    */
   private TargetedAuthentication()
   { 
   }

   public TargetedAuthentication(String username, String password, String path, String realm, int type)
   {
      // The pair names come from WebtoolConstants lookups, so they follow whatever text those keys
      // resolve to.
      NameValuePair user = new NameValuePair(WebtoolConstants.get("username"),username);
      NameValuePair pass = new NameValuePair(WebtoolConstants.get("password"),password);
      authentication = new Authentication(user,pass,true);
      authentication.setAuthType(type);
      setPath(path);
      setRealm(realm);
   }
   
   /**
    * Builds principal-based credentials: user and password are empty strings, the realm is empty
    * and the auth type is fixed at 2.
    */
   public TargetedAuthentication(String servicePrincipal, String path){
	   NameValuePair user = new NameValuePair(WebtoolConstants.get("username"),"");
	   NameValuePair pass = new NameValuePair(WebtoolConstants.get("password"),"");
	   authentication = new Authentication(user,pass,true);
	   authentication.setService(servicePrincipal);
	   authentication.setAuthType(2);
	   setPath(path);
	   setRealm("");
   }

   @Override
   public  String getUser() { return authentication.getUsernameStr(); }
   public void setUser(String user) { authentication.setUsername(user); }

   @Override
   public  String getPassword(){ return  authentication.getPasswordStr(); }
   public void setPassword(String password) { authentication.setPassword(password); }
   
   @Override
   public String getServicePrincipal(){ return authentication.getServiceStr() ; }
   public void setServicePrincipal(String servicePrincipal) {authentication.setService(servicePrincipal); }

   @Override
   public  String getRealm() { return realm; }
   public void setRealm(String realm) { this.realm = StringUtil.getNotNullString(realm); }

   @Override
   public  String getPath() { return path; }
   public void setPath(String path) { this.path = StringUtil.getNotNullString(path); }

   @Override
   public  int getType() { return authentication.getAuthType(); }
   public void setType(int type) { authentication.setAuthType(type); }
   
   public Authentication getAuthentication(){
	   return authentication;
   }

   /**
    * @see com.ellelia.util.SerializationInput
    */
   public static TargetedAuthentication readFrom(SerializationInput in) throws IOException, ClassNotFoundException
   {
      // Wraps readExternal in startClass/endClass so the stream's class framing matches what
      // writeOn produced.
      TargetedAuthentication auth = new TargetedAuthentication();
      in.startClass();
      auth.readExternal(in);
      in.endClass();
      return auth;
   }

   /**
    * Restore existing object of this class from a serialization stream.
    */
   public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      // The version must be read before any field, because it decides how the remaining bytes are
      // laid out.
      int version = in.readByteVersion();
      if (version > VERSION || version < 1)
      {
         throw new UnsupportedVersion(version);
      }
      switch (version){
    	  case 1:
    	      // Fields are read in the same order writeExternal writes them; reordering either
    	      // side breaks every stored stream. Path and realm are assigned directly here, not
    	      // through the setters.
    	      authentication = Authentication.readFrom(in);
    	      path = in.readUTF("path");
    	      realm = in.readUTF("realm");
    	      break;
    	  default:
    		  throw new UnsupportedVersion(version);
      }
      
   }

   /**
    * Save existing object of this class to a serialization stream.
    * @see com.ellelia.util.SerializationOutput
    */
   public final void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      writeExternal(out);
      out.endClass();
   }


   /**
    * Output existing object of this class to a serialization stream.
    * @see com.ellelia.util.SerializationOutput
    */
   public void writeExternal(SerializationOutput out) throws IOException
   {
      // The version byte goes first so readExternal can reject streams it cannot parse before
      // reading further.
      out.writeByteVersion(VERSION);
      authentication.writeOn(out);
      out.writeUTF(path, "path");
      out.writeUTF(realm,"realm");
   }
}
