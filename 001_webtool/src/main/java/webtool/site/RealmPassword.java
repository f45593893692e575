package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Base64;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.security.LoginCredentials;

/**
 * Internal class for storing passwords requested for specific realms.
 */
public final class RealmPassword implements LoginCredentials
{
    /**
     * Written by writeExternal. readExternal also accepts versions 1 to 3, so raising this needs a
     * matching case there.
     */
    protected static final byte version = 4;

    String realm, user, password, path;
    boolean ntlm;
    boolean skip;

    /**
     * Required for de-serialization.
     */
    RealmPassword()
    {
	// A null URL leaves path as "" and ntlm as false. Records of version 3 and below keep these
	// values, since they carry neither field.
	this(null, null, false);
    }

    /**
     * Create a storeable realm password set of data.
     */
    public RealmPassword(String r, java.net.URL url, boolean ntlm)
    {
	this(r, null, null, url, ntlm);
    }

    /**
     * Create a storeable realm password set of data.
     */
    public RealmPassword(String r, String u, String p, java.net.URL url, boolean ntlm)
    {
	this.realm = r;
	this.user = u;
	this.password = p;
	this.path = getPath(url);
	this.ntlm = ntlm;
	this.skip = false;
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
	// Field order here must match case 4 of readExternal exactly: path, ntlm, skip, realm, user,
	// password.
	out.writeByteVersion(version);
	out.writeEncryptedString(path, "path");
	out.writeBoolean(ntlm, "ntlm");
	out.writeBoolean(skip, "skip");
	out.writeEncryptedString(realm, "realm");
	out.writeEncryptedString(user, "user");
	out.writeEncryptedString(password, "password");
    }

    public final void writeOn(SerializationOutput out) throws IOException
    {
	out.startClass(this);
	writeExternal(out);
	out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
	int version = in.readByteVersion();
	// Version 4 reads path and ntlm, then falls into the version 3 tail. Version 2 reads skip and
	// falls into version 1, whose strings are plain UTF rather than encrypted.
	switch (version) {
	case 4:
	    this.path = in.readEncryptedString("path");
	    this.ntlm = in.readBoolean("ntlm");
	    // fall through
	case 3:
	    this.skip = in.readBoolean("skip");
	    this.realm = in.readEncryptedString("realm");
	    this.user = in.readEncryptedString("user");
	    this.password = in.readEncryptedString("password");
	    break;
	case 2:
	    this.skip = in.readBoolean("skip");
	    // fall through
	case 1:
	    this.realm = FileUtil.readUTF(in, "realm");
	    this.user = FileUtil.readUTF(in, "user");
	    this.password = FileUtil.readUTF(in, "password");
	    break;
	default:
	    throw new IOException(
		WebtoolConstants.get("unsupported.version.compound",
				     Integer.toString(version)));
	}
    }

    /**
     * Read a set of data from the specified input.
     */
    public static RealmPassword readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
    {
	RealmPassword passwd = new RealmPassword();
	in.startClass();
	passwd.readExternal(in);
	in.endClass();
	return passwd;
    }

    /**
     * Set the requested domain path of these credentials.
     */
    public void setPath(String p)
    {
    	path = p;
    }

    /**
     * Set the server realm of these credentials.
     */
    public void setRealm(String r)
    {
    	realm = r;
    }
    
    /**
     * Set the password of these credentials.
     */
    public void setPassword(String p)
    {
    	password = p;
    }

    /**
     * Set whether the current dialog should be bypassed.
     */
    public void setSkip(boolean b)
    {
	skip = b;
    }

    /**
     * Return whether the current dialog should be bypassed.
     */
    public boolean getSkip()
    {
	return skip;
    }

    /**
     * Encode the credentials in base64.
     */
    public String getEncodedPassword()
    {
	// Joins the raw fields, not the getters, as user, colon, password, e.g. "bob:pw1" before
	// encoding.
	String foo = user + ":" + password;
	return Base64.encode(foo);
    }

    /**
     * Whether the necessary information is provided.
     * @return true if the user and password are specified (but 'skip' is not set);
     *	false otherwise.
     */
    public boolean isOK()
    {
	return ((!skip) && (user != null) && (password != null));
    }

    /**
     * Sets user.
     */
    public void setUser(String u)
    {
	// A blank or all-space name is stored as null, so isOK reports false.
	if (u != null) {
	    u = u.trim();
	    if (u.length() == 0)
		u = null;
	}

	user = u;
    }
    
    // LoginCredentials implementation

    /**
     * Get user for the credentials.
     */
    public String getUser()
    {
	// Callers get an empty string, never null.
	if (user == null)
	    return "";

	return user;
    }

    /**
     * Get password for the credentials.
     */
    public String getPassword()
    {
	if (password == null)
	    return "";

	return password;
    }

    /**
     * Get realm for the credentials.
     */
    public String getRealm()
    {
	return realm;
    }

    /**
     * Get path for the credentials.
     */
    public String getPath()
    {
	return path;
    }

    /**
     * Get the service principal for the credentials.
     */
    public String getServicePrincipal()
    {
	return "";
    }

    /**
     * Get the type for the credentials.
     * @return 1 (NTLM) if this {@link #isNTLM isNTLM} is <code>true</code>;
     *	0 (basic) otherwise.
     */
    public int getType()
    {
	int type = 0;

	if (ntlm)
	    type = 1;

	return type;
    }

    public boolean isNTLM()
    {
	return ntlm;
    }

    /**
     * Make a copy of the indicated RealmPassword.
     */
    public static RealmPassword copy(RealmPassword realmPassword)
    {
	RealmPassword ret = new RealmPassword();
	ret.realm = realmPassword.getRealm();
	// Copies the raw user and password fields, so a null in the source stays null in the copy.
	// The copy's isOK then matches the source's.
	ret.user = realmPassword.user;
	ret.password = realmPassword.password;
	ret.path = realmPassword.getPath();
	ret.ntlm = realmPassword.isNTLM();
	ret.skip = realmPassword.getSkip();
	return ret;
    }

    private String getPath(java.net.URL u)
    {
	if (u != null) {
    	    // Only the domain part from SiteUtil.getURLDomain is kept, not the full URL.
    	    return SiteUtil.getURLDomain(u.toString());
	}
	else
	    return "";
    }
}
