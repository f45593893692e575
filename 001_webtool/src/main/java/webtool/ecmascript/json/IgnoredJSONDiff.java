/*
 * Rule that names a JSON element by an identifier string and records which kinds of difference are
 * tolerated for it: modification, insertion or removal. There is one boolean per kind, indexed by
 * the MODIFY, INSERT and REMOVE codes, and the queries and setters index straight into that array.
 * The stream form is an outer int version, the class name, then a byte version followed by the
 * flags and identifier. readFrom recreates the named class and still accepts the byte-version-1
 * layout, where the identifier precedes a counted list of flags. clone gives the copy its own
 * identifier and a fresh three-slot flag array.
 */
package webtool.ecmascript.json;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.diff.IgnoredDiff;

public class IgnoredJSONDiff implements Cloneable, IgnoredDiff {
  /**
   * Byte version of the field block; version 2 writes the flags before the identifier, while
   * version 1 put the identifier first.
   */
  private static final int VERSION = 2;

  private static final String NL_FAILED_CLONE_SUPER = "Failed to clone super class";

  public static final int NUMBER_OPERATIONS = 3;
  /**
   * Indices into operations, each below NUMBER_OPERATIONS.
   */
  public static int MODIFY = 0;
  public static int INSERT = 1;
  public static int REMOVE = 2;

  private String identifier;
  private boolean[] operations;

  public IgnoredJSONDiff() {
    // A diff type of -1 is outside the valid range, so no difference is allowed initially.
    this("", -1);
  }

  public IgnoredJSONDiff(String id, int diffType) {
    identifier = id;
    operations = new boolean[NUMBER_OPERATIONS];
    // Out-of-range types are ignored; for example, diffType 1 allows only insertion, while
    // diffType 3 allows nothing.
    if (diffType > -1 && diffType < NUMBER_OPERATIONS) {
      operations[diffType] = true;
    }
  }

  public IgnoredJSONDiff(String id, boolean[] ops) {
    identifier = id;
    // The given array is stored directly, so later changes made by the caller show through here.
    operations = ops;
  }

  public boolean allowsModification() {
    return allowsDifference(MODIFY);
  }

  public boolean allowsInsertion() {
    return allowsDifference(INSERT);
  }

  public boolean allowsRemoval() {
    return allowsDifference(REMOVE);
  }
  
  public boolean allowsDifference(int type) {
    // The type must be a valid index into operations, otherwise the array access throws.
    return operations[type];
  }

  public String getIdentifer() {
    return identifier;
  }

  public void setIdentifer(String newIdentifier) {
    identifier = newIdentifier;
  }

  public void setAllowModification(boolean modifiable) {
    operations[MODIFY] = modifiable;
  }

  public void setAllowInsertion(boolean insertable) {
    operations[INSERT] = insertable;
  }

  public void setAllowRemoval(boolean removable) {
    operations[REMOVE] = removable;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    // readFrom checks this outer version for exactly 1; it is written before the class name.
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected void writeExternal(SerializationOutput out) 
                                                     throws IOException {
    
    out.writeByteVersion(VERSION);
    
    SerializationUtil.writeBoolean(out, operations, "operation");
    out.writeUTF(identifier, "identifier");
  }
  
  public static IgnoredJSONDiff readFrom(SerializationInput in) 
                                  throws IOException, ClassNotFoundException {

    in.startClass();

    // Only outer version 1 is accepted; the class name that follows decides which class is
    // instantiated, and that instance then reads its own fields.
    int version = in.readIntVersion();
    if (version != 1) {
      throw new UnsupportedVersion(version);
    }

    String name = in.readClassName();

    IgnoredJSONDiff ignoredDiff = null;
    
    try {
      Class<?> ignoredXPathClass = Class.forName(name);
      ignoredDiff = (IgnoredJSONDiff) ignoredXPathClass.newInstance();
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    ignoredDiff.readExternal(in);

    in.endClass();

    return ignoredDiff;
  }

  protected void readExternal(SerializationInput in) 
                                                     throws IOException {
    int version = in.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }
    
    switch (version) {
      case 1 :
        break;
      case 2 :
        operations = SerializationUtil.readBoolean(in, "operation");
        break;
    }

    // The identifier is read here for both versions: after the flags in version 2, and before them
    // in version 1.
    identifier = in.readUTF("identifier");
    
    if (version < 2) {
      // Version 1 stored a count followed by that many flags, so the array length comes from the
      // stream rather than from NUMBER_OPERATIONS.
      int num = in.readInt("operationsSize");
      operations = new boolean[num];
      if (num > 0) {
        for (int i = 0; i < num; ++i) {
          operations[i] = in.readBoolean("operation");
        }
      }
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof IgnoredJSONDiff)) {
      return false;
    }

    IgnoredJSONDiff diff = (IgnoredJSONDiff) obj;
    // Only the three known flags are compared, so any extra flags read from a version-1 stream do
    // not affect equality.
    if (StringUtil.equals(identifier, diff.identifier) &&
        operations[MODIFY] == diff.operations[MODIFY] &&
        operations[INSERT] == diff.operations[INSERT] &&
        operations[REMOVE] == diff.operations[REMOVE]) {
      return true;
    }

    return false;
  }

  @Override
  public Object clone() {
    IgnoredJSONDiff newObj = null;
    try {
      newObj = (IgnoredJSONDiff) super.clone();
    } catch (CloneNotSupportedException e) {
      // Our super always implements Cloneable
      AppLogger.firewall(NL_FAILED_CLONE_SUPER);
    }
    if (identifier != null) {
      newObj.identifier = new String(identifier);
    }
    // Copies the first NUMBER_OPERATIONS flags into a new array, so the clone's setters do not
    // change the original.
    newObj.operations = new boolean[NUMBER_OPERATIONS];
    for(int i = 0; i < NUMBER_OPERATIONS; ++i) {
      newObj.operations[i] = operations[i];
    }
    return newObj;
  }
}
