/*
 * Extends a parameterized test value with a boolean flag and a label, both stored after the
 * superclass data under their own version byte. matches also requires the other value to be of
 * this kind with the same flag, and ignores the label. createRelativeLocation turns the resolved
 * value into a location: when the flag is set and the branch has a base location with a non-empty
 * identifier, the value is resolved against that identifier's directory, and otherwise the value
 * text is used as is.
 */
package webtool.data;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;

/**
 * Holds a possibly parameterized test value with a boolean flag.
 * If the boolean value is true, the value of {@link #getValue(IBatchContext)}
 * is resolved relative to the directory of the branch's base location.
 */
public class ParameterizedTestBooleanValue extends ParameterizedTestValue
  implements ITestValueRelativeLocationCreator
{
  private static final int VERSION = 1;

  /**
   * Defaults to true, the same default used when reading and writing the flag.
   */
  private boolean _boolValue = true;
  private String _boolValueLabel = "";

  public ParameterizedTestBooleanValue() {
  }

  public ParameterizedTestBooleanValue(String value) {
    // Chains down with type -1, delimiter ":" and flag true when these are not given.
    this(value, -1);
  }

  public ParameterizedTestBooleanValue(String value, int type) {
    this(value, type, ":");
  }

  public ParameterizedTestBooleanValue(String value, int type, String delim) {
    this(value, type, delim, true);
  }

  public ParameterizedTestBooleanValue(String value, int type, String delim,
                                       boolean boolValue)
  {
    super(value, type, delim);
    _boolValue = boolValue;
  }

  public boolean getBoolValue() {
    return _boolValue;
  }

  public void setBoolValue(boolean boolValue) {
    _boolValue = boolValue;
  }

  public String getBoolValueLabel() {
    return _boolValueLabel;
  }

  public void setBoolValueLabel(String boolValueLabel) {
    _boolValueLabel = boolValueLabel;
  }

  protected void readExternal(SerializationInput in, String externalName)
    throws IOException, ClassNotFoundException
  {
    // The version byte comes before the superclass data, mirroring writeExternal's order.
    int version = in.readByteVersion();
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion(version);

    super.readExternal(in, externalName);

    switch(version) {
    case 1:
      _boolValue = in.readBoolean("boolValue", true);
      _boolValueLabel = FileUtil.readUTF(in, "boolValueLabel");
    }
  }

  protected void writeExternal(SerializationOutput out, String externalName)
    throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, externalName);
    out.writeBoolean(_boolValue, "boolValue", true);
    FileUtil.writeUTF(out, _boolValueLabel, "boolValueLabel");
  }

  /**
   * Needs superclass matching plus an instance of this class or a subclass with the same flag; the
   * label plays no part.
   */
  public boolean matches(TestValue value) {
    if (value == null) {
      return false;
    }
    if (super.matches(value)) {
      if (value instanceof ParameterizedTestBooleanValue
          && _boolValue == ((ParameterizedTestBooleanValue)value)._boolValue) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the value with the given context first, so the same text is used in both the relative
   * and the fallback case.
   */
  public RelativeLocation createRelativeLocation(IBatchContext context, Branch branch) {
    RelativeLocation loc = null;
    final String valueText = getValue(context);
    if (getBoolValue()) {
      BaseLocation baseLoc = BranchUtil.getBaseLocation(branch);
      if (baseLoc != null) {
        final String id = baseLoc.getIdentifier();
        if (StringUtil.hasContent(id)) {
          File file = new File(id);
          // When FileUtil.isFile accepts the identifier, its parent directory becomes the base;
          // otherwise the identifier itself is the base. Example: identifier /p/suite.tst accepted
          // as a file with value data.csv gives /p/data.csv.
          if (FileUtil.isFile(file)) {
            file = file.getParentFile();
          }
          file = new File(file, valueText);
          loc = new RelativeLocation(new BaseFile(file), branch);
        }
      }
    }
    // Reached when the flag is false, there is no base location, or its identifier is empty; the
    // value text is used unchanged.
    if (loc == null) {
      loc = new RelativeLocation(new BaseFile(valueText), branch);
    }
    return loc;
  }
}
