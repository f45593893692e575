package webtool.mail;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 *	A MailAccount represents the information necessary to interact with a mail system.
 *	it also stores all the mail messages it knows about, the cache parameters, name
 *	and address, as well as pop3, smtp and username information.
 */
public class MailAccount {

private final static String NL_ANONYMOUS = "Anonymous";
private final static String NL_POP3 = "pop3";

/**
 * Format version of the body written by writeExternal. The outer wrapper written by writeOn has
 * its own version, fixed at 1.
 */
private final static int VERSION = 2;

	private String							POPHost;
	private String							username;
	private String							password;
	private boolean							deleteMail = false;
	private File						cache = null;

	private String							SMTPHost;
	private String							address;				//email address
	private String							name;					//individual name

	private final Vector<MailMessage>				messages = new Vector<>();

	MailAccount() {}

	/**
	 *	Sets the address value
	 */
	public void setAddress(String a) {
		// Blank or whitespace-only input is stored as null, so the getters never return an empty
		// string. The other setters follow the same rule.
		if(a != null) {
			a = a.trim();
			if(a.length() == 0) a = null;
		}
		address = a;
	}

	/**
	 * @return email/smtp address for this account
	 */
	public String getAddress() {
		return address;
	}

	/**
	 *	Sets the password value
	 */
	public void setPassword(String p) {
		if(p != null) {
			p = p.trim();
			if(p.length() == 0) p = null;
		}
		password = p;
	}

	/**
	 * @return password for this account
	 */
	public String getPassword() {
		return password;
	}

	/**
	 *	Sets the name value
	 */
	public void setName(String n) {
		if(n != null) {
			n = n.trim();
			if(n.length() == 0) n = null;
		}
		name = n;
	}

	/**
	 * @return friendly name of this account
	 */
	public String getName() {
		return name;
	}

	/**
	 *	Sets the username value
	 */
	public void setUsername(String n) {
		if(n != null) {
			n = n.trim();
			if(n.length() == 0) n = null;
		}
		username = n;
	}

	/**
	 * @return username of this account
	 */
	public String getUsername() {
		return username;
	}

	/**
	 *	Sets the hostname for POP3 services.
	 */
	public void setPOP3(String h) {
		if(h != null) {
			h = h.trim();
			if(h.length() == 0) h = null;
		}
		POPHost = h;
	}

	/**
	 * @return server host name.
	 */
	public String getPOP3() { return POPHost; }

	/**
	 *	Sets the hostname for SMTP services.
	 */
	public void setSMTP(String h) {
		if(h != null) {
			h = h.trim();
			if(h.length() == 0) h = null;
		}
		SMTPHost = h;
	}

	/**
	 * @return smtp host name
	 */
	public String getSMTP() { return SMTPHost; }

// *** Serialization ***

	/**
	 *	Reads a MailAccount from the given input.
	 */
	public static MailAccount readFrom(SerializationInput in) throws IOException,ClassNotFoundException {
		in.startClass();
		int v = in.readByteVersion();
		// The outer wrapper accepts only version 1, matching what writeOn writes.
		if(v != 1) throw new UnsupportedVersion(v);
		MailAccount account = new MailAccount();
		account.readExternal(in);
		in.endClass();
		return account;
	}

	/**
	 *	The body of the deserialization code for uniform external/internal use.
	 */
	protected void readExternal(SerializationInput in) throws IOException,ClassNotFoundException {
		int version = in.readByteVersion();
		// Version 1 data carries no cache entry. Version 2 carries a flag, followed by the cache
		// file only when the flag is true.
		if(version < 1 || version > 2) throw new UnsupportedVersion(version);

		switch(version) {
			case 1:
				break;

			case 2:
				if(in.readBoolean("writeCache")) {
					cache = (File)in.readObject("cache");
				}
				break;

			default: throw new UnsupportedVersion(version);
		}

		// Fields must be read in exactly the order writeExternal writes them.
		POPHost = FileUtil.readUTF(in,"POPHost");
		username = FileUtil.readUTF(in,"username");
		password = in.readEncryptedString("password");
		deleteMail = in.readBoolean("deleteMail");
		SMTPHost = FileUtil.readUTF(in,"SMTPHost");
		address = FileUtil.readUTF(in,"address");
		name = FileUtil.readUTF(in,"name");

		// A zero or negative count reads no messages. Messages read here are appended to any the
		// account already holds.
		for(int ct = in.readInt("messagesSize"); ct > 0; ct--) {
			messages.add(MailMessage.readFrom(in));
		}
	}

	/**
	 *	Writes this MailAccount to the given output.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(1);
		writeExternal(out);
		out.endClass();
	}

	/**
	 *	The body of the serialization code for uniform external/internal use.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		// The flag tells readExternal whether a cache object follows; a null cache writes nothing
		// after it.
		if(cache == null) {
			out.writeBoolean(false,"writeCache");
		} else {
			out.writeBoolean(true,"writeCache");
			out.writeObject(cache,"cache");
		}

		FileUtil.writeUTF(out,POPHost,"POPHost");
		FileUtil.writeUTF(out,username,"username");
		out.writeEncryptedString(password,"password");
		out.writeBoolean(deleteMail,"deleteMail");
		FileUtil.writeUTF(out,SMTPHost,"SMTPHost");
		FileUtil.writeUTF(out,address,"address");
		FileUtil.writeUTF(out,name,"name");

		// write messages
		out.writeInt(messages.size(),"messagesSize");
		for(MailMessage message: messages) {
			message.writeOn(out);
		}
	}

// *** Miscellaneous methods ***

	/**
	 * @return a String representation of the mail acount
	 */
	public String toString() {
		if(address != null) return address;
		if(POPHost != null && username != null) return new StringBuilder(username).append('@').append(POPHost).toString();
		return NL_ANONYMOUS;
	}

// *** Webtool specific MailAccount methods ***

	/**
	 * @return a session for the services configured by this account.
	 */
	public Session getSession() {
		// The session is built from empty properties; hosts and credentials are supplied at
		// connect time in getStore instead.
		Properties props = new Properties();
		Session session = Session.getInstance(props,null);
		return session;
	}

	/**
	 * @return javax.mail.Address from this account, or null if this account doesn't define an address.
	 */
	public Address getInternetAddress() throws AddressException, UnsupportedEncodingException {
		if (address == null ) return null;
		if (name == null) return new InternetAddress(address);
		return new InternetAddress(address,name);
	}

	/**
	 * @return javax.mail.Store for this account.  Fails if the account doesn't have enough info also needs to connect immediately.
	 */
	public Store getStore() throws MessagingException {
		Store store = getSession().getStore(NL_POP3);
		try {
			// A failed connect closes the store before rethrowing. On success the caller owns the
			// connected store and must close it.
			store.connect(POPHost,username,password);
		} catch(MessagingException e) {
			store.close();
			throw e;
		}
		return store;
	}

	public void add(MailMessage msg) { messages.add(msg); }
	public void remove(MailMessage msg) { messages.remove(msg); }

	public boolean hasOutgoing() {
		// Sending needs only an SMTP host. Receiving needs POP host, username and password, all
		// non-null.
		if(SMTPHost != null) return true;
		return false;
	}

	public boolean hasIncoming() {
		if(POPHost != null && username != null && password != null) return true;
		return false;
	}

	/**
	 * Returns the account's own vector, so changes made by the caller change this account.
	 */
	public Vector<MailMessage> getMessages() { return messages; }
	public boolean deleteMail() { return deleteMail; }
	public void deleteMail(boolean b) {deleteMail=b;}

	public File getCacheDirectory() { return cache; }
	public void setCacheDirectory(File f) { cache = f; }

	public void refresh() {
		// Walk backwards so removeElementAt does not skip the following message. Messages whose
		// refresh returns false are dropped.
		for(int i=messages.size()-1; i>=0; i--) {
			MailMessage msg = messages.elementAt(i);
			if(!msg.refresh(this)) {
				messages.removeElementAt(i);
			}
		}
	}

}
