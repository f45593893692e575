/*
 * Holds the list of mail accounts and persists it, either through readFrom/writeOn or through the
 * AuxData hooks. writeOn wraps the data in a class marker and an outer version byte; writeExternal
 * then writes its own version byte, an account count and each account in turn. readFrom expects
 * the same two version bytes, while the AuxData readExternal/writeExternal pair handles only the
 * inner part. getAccount resolves a user-supplied name against the stored accounts in three
 * passes.
 */
package webtool.mail;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.site.AuxData;

public class MailConfiguration implements AuxData {

  private static final int VERSION = 1;

  /**
   * Raw Vector of MailAccount; getAccounts returns this live list, so callers' changes affect the
   * configuration directly.
   */
  private final Vector accounts = new Vector();

  public MailConfiguration() {
  }

  // file i/o

  public static MailConfiguration readFrom(SerializationInput data) throws IOException, ClassNotFoundException {
    data.startClass();
    int v = data.readByteVersion();
    // Only the current outer version is accepted here, unlike readExternal, which allows any
    // version from 1 to VERSION.
    if (v != VERSION) {
      throw new UnsupportedVersion(v);
    }
    MailConfiguration cfg = new MailConfiguration();
    cfg.readExternal(data);
    data.endClass();
    return cfg;
  }

  protected int readExternal(SerializationInput data) throws IOException, ClassNotFoundException {
    int version = data.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
      case 1:
        // A count of zero or less reads no accounts.
        int ct = data.readInt("accountsSize");  //L10N
        while (ct > 0) {
          accounts.add(MailAccount.readFrom(data));
          ct--;
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    return version;
  }

  public void writeOn(SerializationOutput data) throws IOException {
    data.startClass(this);
    data.writeByteVersion(VERSION);
    writeExternal(data);
    data.endClass();
  }

  protected void writeExternal(SerializationOutput data) throws IOException {
    data.writeByteVersion(VERSION);

    data.writeInt(accounts.size(), "accountsSize");  //L10N
    Iterator i = accounts.iterator();
    while (i.hasNext()) {
      MailAccount a = (MailAccount)i.next();
      a.writeOn(data);
    }
  }

  // accessors

  public Vector getAccounts() {
    return accounts;
  }

  public void add(MailAccount account) {
    accounts.add(account);
  }

  public void remove(MailAccount account) {
    accounts.remove(account);
  }

  /**
   * Search order: address compared with StringUtil.equalsIgnoreCase, then display name, then the
   * part of the address before the first '@'. The first account hit in list order wins, and null
   * means nothing matched. Example: "Jo" reaches an account whose address begins "jo@" only if no
   * account has "Jo" as its address or name.
   */
  public MailAccount getAccount(String name) {
    Iterator i = accounts.iterator();
    while (i.hasNext()) {
      MailAccount a = (MailAccount)i.next();
      if (StringUtil.equalsIgnoreCase(name, a.getAddress())) {
        return a;
      }
    }

    i = accounts.iterator();
    while (i.hasNext()) {
      MailAccount a = (MailAccount)i.next();
      if (StringUtil.equalsIgnoreCase(name, a.getName())) {
        return a;
      }
    }

    i = accounts.iterator();
    while (i.hasNext()) {
      MailAccount a = (MailAccount)i.next();
      String s = a.getAddress();
      if (s == null) {
        continue;
      }
      int o = s.indexOf('@');
      // o > 0 skips addresses with no '@' and addresses that start with it, which would give an
      // empty local part.
      if (o > 0) {
        s = s.substring(0, o);
        if (StringUtil.equalsIgnoreCase(name, s)) {
          return a;
        }
      }
    }

    return null;
  }

  /**
   * Determines if we don't want to persist this data
   */
  public boolean isTransient() {
    return false;
  }

  /**
   * Writes the data out.
   */
  public void writeExternal(SerializationOutput data, boolean p) throws IOException {
    writeExternal(data);
  }

  /**
   * Compulsory reading
   */
  public int readExternal(SerializationInput data, boolean p) throws IOException, ClassNotFoundException {
    return readExternal(data);
  }

  /**
   * Optional reading; nothing is loaded.
   */
  public AuxData load(SerializationInput data, boolean p) throws IOException, ClassNotFoundException {
    return null;
  }

}
