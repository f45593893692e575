/*
 * Keeps an ordered list of name/value pairs, parents each added pair to itself as a branch, and
 * offers lookup by exact or case-insensitive name, update-or-append by name and whole-list
 * copying. attemptSet replaces the contents with copies of another instance's pairs and takes its
 * view mode; createCopy and updateProperties both go through it. readFrom and writeOn wrap an
 * outer frame (version and class name) around readExternal and writeExternal, which carry the
 * mode, the pair count and each pair in order. updateProperties merges a new pair list into an old
 * one, keeping the old pair objects where names match.
 */
package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An ordered collection of NameValuePairs.
 */
public class NameValueProperties implements RelocatableBranch, Iterable<NameValuePair>, ParasoftExternalizable {
  /**
   * TABLE_VIEW and LITERAL_VIEW are the only values setMode accepts; the chosen one is kept in
   * mode and written by writeExternal.
   */
  public final static int TABLE_VIEW = 0;
  public final static int LITERAL_VIEW = 1;
  private final static int DEFAULT_MODE = TABLE_VIEW;
  /**
   * Inner format version written by writeExternal; readExternal accepts every version from 1 up to
   * this value.
   */
  private static final int VERSION = 4;

  /** Old package name */
  private static final String NL_OLDNAME = "webtool.soap.client.Properties";
  /** Old package name */
  private static final String NL_OLDNAME_2 = "com.ellelia.data.NameValueProperties";
  /**
   * Class name readFrom uses in place of either old name, so data saved under those names loads as
   * this class.
   */
  private static final String NL_NEWNAME = "webtool.data.NameValueProperties";

  /**
   * Transient: never written by writeExternal; readFrom sets it from its parent argument after
   * creating the instance.
   */
  protected transient Branch parentBranch;
  protected List<NameValuePair> properties = new ArrayList<NameValuePair>();
  private int mode = DEFAULT_MODE;
  
  public NameValueProperties() {
    this(null);
  }
  /**
   * The given list is used as is, not copied, so later changes to it show here; null gives a new
   * empty list. Pairs already in the list do not get their parent branch set.
   */
  public NameValueProperties(List<NameValuePair> props) {
    this.properties = props;
    if (this.properties == null) {
      this.properties = new ArrayList<NameValuePair>();
    }
  }

  /**
   * Sets this as the pair's parent before appending; duplicates are allowed and go to the end.
   */
  public void addProperty(NameValuePair prop) {
    prop.setParentBranch(this);
    properties.add(prop);
  }

  /**
   * Clears this list, then adds a copy of each of the other's pairs made by CopyUtil.copy. If a
   * copy fails, the failure is logged and the original pair object is added instead, so it ends up
   * shared and reparented to this. A null argument leaves everything unchanged.
   */
  public void attemptSet(NameValueProperties other) {
    if (other == null) {
      return;
    }

    properties.clear();
    for (NameValuePair pair : other) {
      NameValuePair copy = pair;
      try {
        copy = (NameValuePair) CopyUtil.copy(pair, this);
      } catch (CopyFailedException e) {
        AppLogger.logException(e);
      }
      addProperty(copy);
    }
    this.mode = other.mode;
  }
  
  /**
   * The copy starts with no parent branch; pairs and mode come from attemptSet.
   */
  public NameValueProperties createCopy() {
    NameValueProperties nvp = new NameValueProperties();
    nvp.attemptSet(this);
    return nvp;
  }

  public void clearProperties() {
    properties.clear();
  }

  public boolean isEmpty() {
    return properties.isEmpty();
  }

  public int size() {
    return properties.size();
  }

  public boolean contains(NameValuePair pair) {
    return properties.contains(pair);
  }

  public boolean containsName(String name) {
    for (NameValuePair pair : properties) {
      if (StringUtil.equals(pair.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if list contains specified name
   * - not case sensitive
   */
  public boolean containsNameIgnoreCase(String name) {
    for (NameValuePair pair : properties) {
      if (StringUtil.equalsIgnoreCase(pair.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first NameValuePair with specified name
   */
  public NameValuePair getPair(String name) {
    // Calls equals on each pair's name, so it relies on names being non-null; returns the first
    // exact match, or null when none matches.
    for (NameValuePair pair : properties) {
      if (pair.getName().equals(name)) {
        return pair;
      }
    }
    return null;
  }

  /**
   * Returns the first NameValuePair with specified name
   * - not case sensitive
   */
  public NameValuePair getPairIgnoreCase(String name) {
    for (NameValuePair pair : properties) {
      if (pair.getName().equalsIgnoreCase(name)) {
        return pair;
      }
    }
    return null;
  }

  public NameValuePair elementAt(int i) {
    return properties.get(i);
  }

  /**
   * Only the new pair is reparented; the pair it replaces keeps its parent. An out-of-range index
   * throws from List.set.
   */
  public void setElementAt(NameValuePair newValue, int i) {
    newValue.setParentBranch(this);
    properties.set(i, newValue);
  }

  public void remove(int i) {
    properties.remove(i);
  }

  /**
   * List.remove(Object) removes only the first equal element.
   */
  public void removePair(NameValuePair pair) {
    if (properties.contains(pair)) {
      properties.remove(pair);
    }
  }

  /**
   * Returns the backing list's own iterator, so removing through it changes this collection.
   */
  public Iterator<NameValuePair> iterator() {
    return properties.iterator();
  }

  /**
   * Changes the value of the first pair with that name, otherwise appends a new pair. Example:
   * with [a=1, b=2], setting b to 3 gives [a=1, b=3]; setting c to 4 gives [a=1, b=2, c=4].
   */
  public void setProperties(String name, String value) {
    boolean found = false;
    for (NameValuePair pair : properties) {
      if (StringUtil.equals(pair.getName(), name)) {
        found = true;
        pair.setValue(value);
        break;
      }
    }
    if (!found) {
      NameValuePair nvp = new NameValuePair(name, value);
      addProperty(nvp);
    }
  }

  /**
   * @return Returns true if any of the name/value pairs are using the given data source columns.
   */
  public boolean isUsingDataSource(Set<String> columns) {
    for (NameValuePair pair : properties) {
      if (pair.getUseDataSource(columns)) {
        return true;
      }
    }
    return false;
  }

  public void setParentBranch(Branch branch) {
    this.parentBranch = branch;
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public NameValuePropertiesControl createControl(String title, Branch parent) {
    return new NameValuePropertiesControl(this, title, parent);
  }
  public NameValuePropertiesControl createControl(String title, String border, Branch parent) {
    // Uses 7 rows when the caller gives none.
    return createControl(title, border, parent, 7);
  }
  public NameValuePropertiesControl createControl(String title, String border, Branch parent, int rows) {
    return new NameValuePropertiesControl(this, title, parent, rows, border);
  }

  /**
   * Compares only the pair lists; mode and parent branch are ignored.
   */
  public boolean equals(Object obj) {
    boolean ret = false;
    if (obj instanceof NameValueProperties) {
      NameValueProperties nvp = (NameValueProperties) obj;
      ret = Util.equals(this.properties, nvp.properties);
    }
    return ret;
  }

  /**
   * Reads the outer frame written by writeOn: the int version must be 1, then the class name,
   * which is instantiated by reflection with its no-arg constructor and parented before its own
   * data is read. A name that fails to load throws ClassNotFoundException from Class.forName.
   */
  public static NameValueProperties readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != 1)
      throw new UnsupportedVersion(tver);

    String name = in.readClassName();
    if (name.equals(NL_OLDNAME) || name.equals(NL_OLDNAME_2))
      name = NL_NEWNAME;

    NameValueProperties props = null;
    try {
      @SuppressWarnings("unchecked")
      Class<NameValueProperties> propertiesClass = (Class<NameValueProperties>) Class.forName(name);
      // Instantiation or access failures are rethrown as IOException carrying only the message.
      props = propertiesClass.newInstance();
      props.setParentBranch(parent);
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    props.readExternal(in);

    in.endClass();
    return props;
  }

  /**
   * The switch falls through, so each version reads its own fields and then everything older
   * versions hold. Version 4 reads the mode; version 2 reads a flag and, if set, a string that is
   * dropped; every version then reads the count and the pairs. Versions below 4 keep the current
   * mode, and pairs are appended to whatever the list holds.
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion(version);
    switch (version) {
      case 4:
        this.mode = in.readInt("mode", DEFAULT_MODE);
      case 3:
      case 2:
        // Case 3 also reaches this test, so only version 2 reads the flagged string.
        if (version < 3) {
          if (in.readBoolean("")) {
            in.readUTF("");
          }
        }
      case 1:
        int size = in.readInt("propertiesSize");
        for (int i = 0; i < size; i++) {
          NameValuePair nvp = NameValuePair.readFrom(in, this);
          addProperty(nvp);
        }
    }
  }

  /**
   * Outer frame must match readFrom: int version 1, class name, then the inner data.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();

    writeExternal(out);

    out.endClass();
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    // Order must match readExternal case 4: mode, count, then each pair.
    out.writeInt(mode, "mode", DEFAULT_MODE);
    out.writeInt(this.properties.size(), "propertiesSize");
    for (NameValuePair pair : properties) {
      pair.writeOn(out);
    }
  }

  /**
   * Need attempt to retain any properties that have been changed.
   */
  static public void updateProperties(NameValueProperties oldProps, NameValueProperties newProps) {
    if (oldProps == null || newProps == null) {
      return;
    }

    NameValueProperties tempProps = new NameValueProperties();
    for (NameValuePair newProp : newProps) {
      NameValuePair oldProp = oldProps.getPair(newProp.getName());
      if (oldProp != null) {
        oldProp.setValue(newProp.getActualValue());
        tempProps.addProperty(oldProp);
      } else {
        tempProps.addProperty(newProp);
      }
    }
    oldProps.attemptSet(tempProps);
  }

  public int getMode() {
    return mode;
  }

  /**
   * Any other value is logged through AppLogger.firewall and the mode stays unchanged.
   */
  public void setMode(int mode) {
    switch (mode) {
      case TABLE_VIEW:
        this.mode = mode;
        break;
      case LITERAL_VIEW:
        this.mode = mode;
        break;
      default:
        AppLogger.firewall("Invalid mode: " + mode);
        break;
    }
  }

  /**
   * Updates the column name for any of the name/value pairs that use data source variables.
   */
  public void updateColumnNames(ToolControlDataSourceUser user) {
    for (NameValuePair nvp : properties) {
      nvp.updateColumnNames(user);
    }
  }

  /**
   * Gets a list of search fields for data source variables in the name property.
   */
  public List<SearchField> getNameSearchFields(String fixedFieldName, String diplayFieldName) {
    // Joins each pair's search fields in list order; an empty list gives an empty result.
    List<SearchField> searchFields = new ArrayList<SearchField>();
    for (NameValuePair prop : properties) {
      searchFields.addAll(NameValuePair.getNameSearchFields(prop, fixedFieldName, diplayFieldName));
    }
    return searchFields;
  }

  /**
   * Gets a list of search fields for data source variables in the value property.
   */
  public List<SearchField> getValueSearchFields(String fixedFieldName, String diplayFieldName) {
    List<SearchField> searchFields = new ArrayList<SearchField>();
    for (NameValuePair prop : properties) {
      searchFields.addAll(NameValuePair.getValueSearchFields(prop, fixedFieldName, diplayFieldName));
    }
    return searchFields;
  }


}
