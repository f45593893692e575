/*
 * Holds an attachment encapsulation format as an int that is either set locally or inherited from
 * a parent default-custom of the same type. getValue resolves inherited values through the parent
 * chain, while setValue and serialization act only on the local field. getAttachmentFormat maps a
 * MIME flag to the code 0 or 1.
 */
package webtool.tool;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.preferences.AttachmentPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolConstants;

public class DefaultCustomAttachment extends DefaultCustomObject implements
    SOAPConstantsInterface, ApplyableConfiguration,
    AttachmentPreferenceProvider, ParasoftExternalizable {

  private static final String STR_ATTACHMENT_ENCAPSULATION_FORMAT = WebtoolConstants
      .get("attachment.encapsulation.format");

  private static final int VERSION = 1;

  private static final int DEFAULT_ATTACHMENT_FORMAT = 0;

  protected int attachmentFormat = DEFAULT_ATTACHMENT_FORMAT;

  public DefaultCustomAttachment() {
    super();
  }

  public DefaultCustomAttachment(boolean useDefault, Branch branch) {
    super(useDefault, branch);
  }

  public int getValue() {
    // When useDefault is set, the local field is ignored and the value comes from getDefaultValue.
    if (useDefault)
      return getDefaultValue();
    else
      return attachmentFormat;
  }

  public int getDefaultValue() {
    // Delegates to the parent's getValue, which may itself defer further up, so the first ancestor
    // with useDefault off, or the topmost one in the chain, decides. Without such a parent, the
    // local field is returned.
    DefaultCustomObject obj = getParentDefaultCustomObject();

    if (obj instanceof DefaultCustomAttachment)
      return ((DefaultCustomAttachment) obj).getValue();
    else
      return attachmentFormat;
  }

  public void setValue(int attachmentFormat) {
    this.attachmentFormat = attachmentFormat;
  }

  public static int getAttachmentFormat(boolean useMIME) {
    // if useMIME==true, return 0, if useMIME==false, return 1
    int ret = 0;
    if (!useMIME) {
      ret = 1;
    }
    return ret;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException {
    int version = in.readByteVersion();
    // Only version 1 is accepted; any other byte throws UnsupportedVersion before the superclass
    // state is read.
    if (version > VERSION || version < VERSION)
      throw new UnsupportedVersion(version);

    super.readExternal(in);

    switch (version) {
    case VERSION:
      attachmentFormat = in.readInt("attachmentFormat",
          DEFAULT_ATTACHMENT_FORMAT);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    // Written after the superclass state, matching the order in which readExternal reads it back.
    out.writeInt(attachmentFormat, "attachmentFormat",
        DEFAULT_ATTACHMENT_FORMAT);
  }

  public String getName() {
    return STR_ATTACHMENT_ENCAPSULATION_FORMAT;
  }

  @Override
  public Object getKey() {
    return getName();
  }

  /**
   * Return the default configurations which should support for this default
   * custom.
   * 
   * @return default configurations
   */
  @Override
  public Vector getApplyableConfigurations() {
    // No applyable configurations are offered; callers receive null rather than an empty Vector.
    return null;
  }

  public Component createControl(Branch parent) {
    return new DefaultCustomAttachmentControl(this, null,
        STR_ATTACHMENT_ENCAPSULATION_FORMAT, true);
  }

  /**
   * Transient and never written by writeExternal, so it is false whenever the object is read back.
   */
  private transient boolean disableMTOM = false;

  public boolean getDisableMTOM() {
    return this.disableMTOM;
  }

  public void setDisableMTOM(boolean disableMTOM) {
    this.disableMTOM = disableMTOM;
  }

  public List<ParasoftExternalizable> getExternalizables() {
    // Returns a new list holding only this object.
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }
}
