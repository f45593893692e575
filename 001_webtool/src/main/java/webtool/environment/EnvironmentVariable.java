package webtool.environment;

import com.ellelia.util.Base64;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A named value of an Environment. A masked variable holds a value that is not shown, such as a
 * password; in an environment file it is written in Base64 form.
 */
public class EnvironmentVariable implements NamedObject, ParasoftExternalizable {

  private static final int VERSION = 1;
  private static final String NL_TRUE = "true"; //$NON-NLS-1$
  private static final String NL_FALSE = "false"; //$NON-NLS-1$
  private static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$

  private String name;
  private String value;
  private boolean mask;

  public EnvironmentVariable() {
    this("", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public EnvironmentVariable(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * @return true if the value is masked
   */
  public boolean getMaskValue() {
    return mask;
  }

  public void setMaskValue(boolean mask) {
    this.mask = mask;
  }

  /**
   * @param mask "true" (any case) masks the value; anything else unmasks it
   */
  public void setMaskValue(String mask) {
    this.mask = NL_TRUE.equalsIgnoreCase(mask == null ? null : mask.trim());
  }

  public String getMaskValueAsString() {
    return mask ? NL_TRUE : NL_FALSE;
  }

  /**
   * @return the value as written to a file: Base64 of its UTF-8 bytes when masked, else as it is
   */
  public String getValueAsEncodedIfMasked() {
    if (!mask || value == null) {
      return value;
    }
    return Base64.encode(value);
  }

  /**
   * Sets the value read from a file, the reverse of {@link #getValueAsEncodedIfMasked()}. Text
   * that is not Base64 is kept as it is.
   */
  public void setValueAsDecodedIfMasked(String stored) {
    if (!mask || stored == null) {
      value = stored;
      return;
    }
    try {
      value = new String(Base64.decode(stored), NL_UTF8);
    } catch (IllegalArgumentException e) {
      value = stored;
    } catch (UnsupportedEncodingException e) {
      value = stored;
    }
  }

  public String toString() {
    return name + "=" + (mask ? "****" : value); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static EnvironmentVariable readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    in.readClassName();
    EnvironmentVariable variable = new EnvironmentVariable();
    variable.readExternal(in);
    in.endClass();
    return variable;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        name = in.readUTF("name"); //$NON-NLS-1$
        value = in.readUTF("value"); //$NON-NLS-1$
        mask = in.readBoolean("mask"); //$NON-NLS-1$
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(name, "name"); //$NON-NLS-1$
    out.writeUTF(value, "value"); //$NON-NLS-1$
    out.writeBoolean(mask, "mask"); //$NON-NLS-1$
  }
}
