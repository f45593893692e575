/*
 * Stores a browser selection and a run-in-specified-browser-only flag, and reads every serialized
 * format from version 1 up to 8 into the current fields. Version 8 streams carry the type object
 * and the flag. Older streams are read through a fall-through switch that discards retired Firefox
 * executable settings, then rebuild the type from a legacy int and derive the flag from the
 * useDefault chain.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BrowserType;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SingleBrowserType;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomBrowserType extends DefaultCustomObject {

  private static final int VERSION = 8;

  /**
   * Defaults to every browser on Windows and to the non-Windows set elsewhere.
   */
  private BrowserType type = (FileUtil.usingWindows() ? BrowserType.ALL
      : BrowserType.ALL_NON_WINDOWS);

  private boolean runInSpecifiedBrowserOnly;

  public DefaultCustomBrowserType() {
    super();
  }

  public DefaultCustomBrowserType(boolean useDefault, Branch branch) {
    // Off Windows, inheritance is turned off, so the instance keeps its own value.
    super(FileUtil.usingWindows() ? useDefault : false, branch);
  }

  public BrowserType getValue() {
    return type;
  }

  public void setValue(BrowserType type) {
    this.type = type;
  }

  /**
   * Returns the parent's stored type directly, since getValue here does not consult useDefault.
   */
  public BrowserType getDefaultValue() {
    DefaultCustomObject obj = this.getParentDefaultCustomObject();

    if (obj instanceof DefaultCustomBrowserType) {
      return ((DefaultCustomBrowserType) obj).getValue();
    } else {
      return type;
    }
  }

  public boolean getRunInSpecifiedBrowserOnly() {
    return runInSpecifiedBrowserOnly;
  }

  public void setRunInSpecifiedBrowserOnly(boolean run) {
    this.runInSpecifiedBrowserOnly = run;
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    // The cases fall through on purpose: a stream reads its own version's fields and then those of
    // every older version below it. For example, version 5 reads and discards the
    // useLocalExecutable flag and the Firefox executable path, while only version 2 skips a
    // counted list of executables.
    switch (version) {
    case VERSION:
    case 7:
      type = BrowserType.readFrom(in);
    case 6:
      runInSpecifiedBrowserOnly = in.readBoolean("runInSpecifiedBrowserOnly");
    case 5:
      if(version < VERSION) {
        in.readBoolean("useLocalExecutable");
      }
    case 4:
      if(version < VERSION) {
        @SuppressWarnings("unused")
        String firefoxExecutable = in.readString("firefoxExecutable");
      }
    case 2:
    case 3:
      if (version <= 2) {
        int size = in.readInt("firefoxExecutablesSize");
        for (int i = 0; i < size; i++) {
          in.readString("executable");
        }
      }
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
    // Streams before version 7 keep the browser type as a legacy int after the other fields; it is
    // converted here.
    if (version < 7) {
      type = SingleBrowserType.deprecatedReadIntAndConvertToBrowserType(in,
          "type");
    }

    // For streams before version 6 the flag is derived: it is true when this object, or an
    // ancestor in the unbroken chain of browser-type parents, has useDefault off. For example,
    // useDefault on here and off on the parent gives true.
    if (version < 6) {
      boolean usesDefault = this.useDefault;
      DefaultCustomObject parent = this.getParentDefaultCustomObject();
      while (usesDefault && parent instanceof DefaultCustomBrowserType) {
        usesDefault = ((DefaultCustomBrowserType) parent).useDefault;
        parent = parent.getParentDefaultCustomObject();
      }
      runInSpecifiedBrowserOnly = !usesDefault;
      // An old stream that inherits copies the parent's type into the local field.
      if (this.useDefault) {
        this.type = getDefaultValue();
      }
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    type.writeOn(out);
    
    out.writeBoolean(runInSpecifiedBrowserOnly, "runInSpecifiedBrowserOnly");
  }
}
