package webtool.messaging;

import org.apache.axis_mod.attachments.AttachmentPart;

import webtool.mime.MIMEType;
import webtool.tool.ObjectUsable;

/**
 * The content of one DIME attachment, with the attachment part it came from.
 */
public class DimeObjectUsable extends ObjectUsable
{
  private final transient AttachmentPart attachmentPart;

  public DimeObjectUsable(byte[] bytes, MIMEType type, String name, AttachmentPart attachmentPart)
  {
    super(bytes, type, name);
    this.attachmentPart = attachmentPart;
  }

  public AttachmentPart getAttachmentPart()
  {
    return attachmentPart;
  }
}
