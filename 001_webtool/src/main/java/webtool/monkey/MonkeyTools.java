/*
 * Keeps a table of tool-option sets per load-test profile and saves it as auxiliary data. While in
 * use, the keys are MonkeyProfile objects. Right after readExternal they are profile name strings,
 * so resolve must run against a MonkeyInfo before getOptions, get, add or remove can find those
 * entries. writeExternal writes the count of non-empty option sets and then each set under its
 * profile name. readExternal accepts version 1, a count plus a string list, and version 2, which
 * uses MonkeyProfileOptions.readFrom.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.site.AuxData;

public class MonkeyTools implements AuxData {
  private static final int VERSION = 2;

  public MonkeyTools() {
    info = new Hashtable();
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
    out.writeByteVersion(VERSION);
    // The count comes from a first pass so that the written size matches the entries actually
    // written. Empty option sets are skipped in both passes.
    int ct = 0;
    Enumeration enumr = info.elements();
    while (enumr.hasMoreElements()) {
      MonkeyProfileOptions options = (MonkeyProfileOptions) enumr.nextElement();
      if (!options.isEmpty()) ct++;
    }
    out.writeInt(ct, "optionsSize");
    if (ct > 0) {
      // Keys and elements are read in step, one key per element. This relies on both enumerations
      // walking the unchanged table in the same order.
      enumr = info.elements();
      Enumeration keys = info.keys();
      while (enumr.hasMoreElements()) {
        MonkeyProfileOptions options = (MonkeyProfileOptions) enumr.nextElement();
        Object key = keys.nextElement();
        if (options.isEmpty()) continue;
        // A key is still a name string if resolve has not run since the last read; either way only
        // the name is saved.
        if (key instanceof MonkeyProfile) {
          MonkeyProfile mp = (MonkeyProfile) key;
          out.writeUTF(mp.getName(), "profileName");
        } else {
          out.writeUTF(key.toString(), "profileName");
        }
        options.writeOn(out);
      }
    }
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    switch (version) {
    case 1:
    case 2:
      for (int size = in.readInt("optionsSize"); size > 0; size--) {
        String name = in.readUTF("profileName");
        MonkeyProfileOptions options;
        // Version 1 stored only a plain list of tool strings, so that list is wrapped in a new
        // options object.
        if (version < 2) {
          int n = in.readInt("");
          Vector v = new Vector();
          while (n > 0) {
            v.add(in.readUTF(""));
            n--;
          }
          info.put(name, new MonkeyProfileOptions(v));
        } else {
          options = MonkeyProfileOptions.readFrom(in);
          info.put(name, options);
        }
      }
      return version;
    // Any version other than 1 or 2 throws UnsupportedVersion.
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    return null;
  }

  public boolean isTransient() {
    return false;
  }

  /**
   * Convert any strings from a saved monkey test to profiles for the
   * MonkeyInfo object
   */
  public void resolve(MonkeyInfo mi) {
    // A fresh table is built, not rekeyed in place, so the enumerations over the old table stay
    // valid while entries are added.
    Hashtable old = info;
    info = new Hashtable();
    Enumeration enumr = old.keys();
    Enumeration elem = old.elements();
    while (enumr.hasMoreElements()) {
      Object o = enumr.nextElement();
      Object value = elem.nextElement();
      // Keys that are already profiles are carried over unchanged.
      if (o instanceof MonkeyProfile) {
        info.put(o, value);
        continue;
      }
      String name = (String) o;
      MonkeyProfile profile = mi.getProfile(name);
      // A name with no matching profile gets a new profile of that name, registered with the
      // MonkeyInfo, so saved options are kept.
      if (profile == null) {
        profile = new MonkeyProfile();
        profile.setName(name);
        mi.addProfile(profile);
      }
      info.put(profile, value);
    }
  }

  /**
   * With create false, an unknown profile gives null. With create true, an empty options object is
   * stored and returned.
   */
  public MonkeyProfileOptions getOptions(MonkeyProfile profile, boolean create) {
    MonkeyProfileOptions options = (MonkeyProfileOptions) info.get(profile);
    if (create && options == null) {
      options = new MonkeyProfileOptions();
      info.put(profile, options);
    }
    return options;
  }

  /**
   * Returns the options' own tools vector, so changes to it change the stored options. Returns
   * null when there is no entry.
   */
  public Vector get(MonkeyProfile profile) {
    MonkeyProfileOptions options = getOptions(profile, false);
    if (options == null) return null;
    return options.tools;
  }

  public void add(MonkeyProfile profile, String tool) {
    MonkeyProfileOptions options = getOptions(profile, true);
    options.add(tool);
  }

  /**
   * Removing from a profile with no entry does nothing.
   */
  public void remove(MonkeyProfile profile, String tool) {
    MonkeyProfileOptions options = getOptions(profile, false);
    if (options != null) {
      options.remove(tool);
    }
  }

  public void remove(MonkeyProfile profile) {
    info.remove(profile);
  }

  /**
   * Counts entries only, so a table holding just empty option sets is not empty here, though
   * writeExternal would save none of them.
   */
  public boolean isEmpty() {
    if (info.size() == 0) return true;
    return false;
  }

  public Iterator iterator() {
    return info.entrySet().iterator();
  }

  Hashtable info = new Hashtable();
}
