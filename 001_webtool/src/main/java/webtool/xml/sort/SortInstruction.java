package webtool.xml.sort;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * A sort target plus two parallel lists, key XPaths and number flags; entry i of each list
 * describes the same key.
 */
public class SortInstruction {

  /**
   * Default key: the text content of each target node.
   */
  public static final String NL_DEFAULT_SORT_KEY_XPATH = "text()";

  /** This class' version. */
  private static final int VERSION = 1;

  /** XPath expression to select node being sorted. */
  private String _targetXPath = ""; //$NON-NLS-1$

  /** List of XPath expressions selecting key nodes. */
  private List<String> _keyXPaths;

  /** List of Booleans indicating if key should be evaluated as a number. */
  private List<Boolean> _asNumber;

  
  /**
   * Default constructor.
   */
  public SortInstruction() {
    _keyXPaths = new Vector<>();
    _asNumber = new Vector<>();
  }

  /**
   * Sets a list of XPath expressions for sort keys, must have the same
   * size as the list of number flags.
   * @param keyXPaths xPath expressions for sort keys
   */
  public void setKeyXPaths(List<String> keyXPaths) {
    if (keyXPaths == null) {
      _keyXPaths = new Vector<>();
    } else {
      // The given list is kept as is, so later changes by the caller show up here.
      _keyXPaths = keyXPaths;
    }
  }

  /**
   * Sets a list of Booleans indicating if the compared keys will be evaluated
   * as numbers.
   * @param asNumber list
   */
  public void setKeyXPathsAsNumbers(List<Boolean> asNumber) {
    if (asNumber == null) {
      _asNumber = new Vector<>();
    } else {
      _asNumber = asNumber;
    }
  }

  /**
   * Gets a list of XPath expressions for sort keys.
   * @return xPath expressions
   */
  public List<String> getKeyXPaths() {
    return _keyXPaths;
  }

  /**
   * Gets a list of Booleans indicating which key XPaths will be evaluated
   * as numbers.
   * @return number flags
   */
  public List<Boolean> getKeyXPathsAsNumbers() {
    return _asNumber;
  }


  /**
   * Add a default key XPath when sort target selected in the first wizard step.
   */
  public void addDefaultKeyXPath() {
    // Adds to both lists together so they stay the same size; does nothing when keys already
    // exist.
    if (_keyXPaths.size() == 0) {
      _keyXPaths.add(NL_DEFAULT_SORT_KEY_XPATH);
      _asNumber.add(Boolean.FALSE);
    }
  }



  /**
   * @return target xpath
   */
  public String getTargetXPath() {
    return _targetXPath;
  }

  /**
   * @param targetXPath
   */
  public void setTargetXPath(String targetXPath) {
    _targetXPath = targetXPath;
  }

  /** @see Object#equals(Object) */
  public boolean equals(Object obj) {
    if (obj instanceof SortInstruction) {
      SortInstruction other = (SortInstruction)obj;
      if (!_targetXPath.equals(other._targetXPath) ||
          !_keyXPaths.equals(other._keyXPaths) ||
          !_asNumber.equals(other._asNumber)) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Reads an instance of this class from input.
   * @param in input to read from
   * @return instance read from input
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public static SortInstruction readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    // writeOn writes this outer version as an int, and only 1 is accepted.
    int tver = in.readIntVersion();
    if (tver != 1) {
      throw new UnsupportedVersion(tver);
    }
    // The concrete class is named in the stream and needs an accessible no-argument constructor.
    String name = in.readClassName();
    SortInstruction ret;
    try {
      @SuppressWarnings("unchecked")
      Class<SortInstruction> retClass = (Class<SortInstruction>)(Class.forName(name));
      ret = retClass.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    // Fields go into the fresh instance, whose lists start empty, so entries are appended in
    // stream order.
    ret.readExternal(in);
    in.endClass();
    return ret;
  }

  /** Reads this instance's fields from input. */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if ( version > 1 || version < 1 ) {
      throw new UnsupportedVersion( version );
    }

    switch (version) {
      case 1:
        _targetXPath = FileUtil.readUTF(in, "targetXPath"); //$NON-NLS-1$
        // Read order must match writeExternal: target, then keys, then flags.
        in.readString("keyXPaths", _keyXPaths, 1); //$NON-NLS-1$
        SerializationUtil.readBoolean(in, "asNumber", _asNumber); //$NON-NLS-1$
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Serializes this class instance onto output.
   * @param out output
   * @throws IOException
   */
  public void writeOn(SerializationOutput out) throws IOException {
    // Layout: int version, class name, then byte version and fields; readFrom expects exactly this
    // order.
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /** Writes this instance's fields onto output. */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    FileUtil.writeUTF(out, _targetXPath, "targetXPath"); //$NON-NLS-1$
    out.writeString(_keyXPaths, "keyXPaths", 1); //$NON-NLS-1$
    SerializationUtil.writeBoolean(out, _asNumber, "asNumber"); //$NON-NLS-1$
  }
}
